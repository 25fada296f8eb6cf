/*
 * Stand-in for the face model of Google Play services, for tests under Robolectric only.
 * Play services Vision's FaceDetector hands every frame to a face model that lives in the Play
 * services app of the device, which cannot be had here. These Robolectric shadows of FaceDetector
 * and its Builder (registered in robolectric.properties) take its place: the bright region of the
 * frame's luma plane is the one face. The rest of Play services Vision runs for real.
 */
package com.gallarel.camerapreview.stubs;

import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;

public class StandInFaceModel {

    /** Luma above this belongs to the face. */
    static final int FACE_LUMA_THRESHOLD = 128;

    @Implements(FaceDetector.Builder.class)
    public static class ShadowBuilder {
        @RealObject FaceDetector.Builder mRealBuilder;
        private float mMinFaceSize = 0.1f;
        private boolean mTrackingEnabled;

        @Implementation
        protected FaceDetector.Builder setMinFaceSize(float minFaceSize) {
            mMinFaceSize = minFaceSize;
            return mRealBuilder;
        }

        @Implementation
        protected FaceDetector.Builder setTrackingEnabled(boolean trackingEnabled) {
            mTrackingEnabled = trackingEnabled;
            return mRealBuilder;
        }

        @Implementation
        protected FaceDetector build() {
            FaceDetector detector = Shadow.newInstanceOf(FaceDetector.class);
            ShadowFaceDetector shadow = Shadow.extract(detector);
            shadow.mMinFaceSize = mMinFaceSize;
            shadow.mTrackingEnabled = mTrackingEnabled;
            return detector;
        }
    }

    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        float mMinFaceSize;
        boolean mTrackingEnabled;
        private boolean mHadFace;
        private int mFaceId;
        private int mNextId = 1;
        private boolean mReleased;

        /** The detector is made here, without the client of the Play services face model. */
        @Implementation
        protected void __constructor__() {
        }

        /** The stand-in model is always at hand, as a downloaded one is. */
        @Implementation
        protected boolean isOperational() {
            return true;
        }

        /** Lets the model go, as the real detector frees its native one. */
        @Implementation
        protected void release() {
            mReleased = true;
        }

        public boolean isReleased() {
            return mReleased;
        }

        @Implementation
        protected SparseArray<Face> detect(Frame frame) {
            int width = frame.getMetadata().getWidth();
            int height = frame.getMetadata().getHeight();
            ByteBuffer luma = frame.getGrayscaleImageData();
            // As Play services does, faces are found in the upright image: the frame turned
            // clockwise by its rotation, in quarter turns.
            int rotation = frame.getMetadata().getRotation();
            int uprightWidth = (rotation % 2 == 0) ? width : height;
            int uprightHeight = (rotation % 2 == 0) ? height : width;
            long n = 0, sumX = 0, sumY = 0, sumXX = 0, sumYY = 0, sumXY = 0;
            int minX = uprightWidth, minY = uprightHeight, maxX = -1, maxY = -1;
            for (int frameY = 0; frameY < height; frameY++) {
                for (int frameX = 0; frameX < width; frameX++) {
                    int x = frameX, y = frameY;
                    if (rotation == Frame.ROTATION_90) {
                        x = height - 1 - frameY;
                        y = frameX;
                    } else if (rotation == Frame.ROTATION_180) {
                        x = width - 1 - frameX;
                        y = height - 1 - frameY;
                    } else if (rotation == Frame.ROTATION_270) {
                        x = frameY;
                        y = width - 1 - frameX;
                    }
                    if ((luma.get(frameY * width + frameX) & 0xFF) > FACE_LUMA_THRESHOLD) {
                        n++;
                        sumX += x;
                        sumY += y;
                        sumXX += (long) x * x;
                        sumYY += (long) y * y;
                        sumXY += (long) x * y;
                        minX = Math.min(minX, x);
                        maxX = Math.max(maxX, x);
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
            }
            SparseArray<Face> faces = new SparseArray<>();
            int faceWidth = maxX - minX + 1;
            // At most one face per frame, unlike the real model, which finds several.
            if (n == 0 || faceWidth < mMinFaceSize * uprightWidth) {
                mHadFace = false;
                return faces;
            }
            // A tracked face keeps its id while it stays in view.
            if (!(mTrackingEnabled && mHadFace)) {
                mFaceId = mNextId++;
            }
            mHadFace = true;
            // The tilt of the region's long axis from the vertical, from its second moments.
            double meanX = (double) sumX / n, meanY = (double) sumY / n;
            double mu20 = (double) sumXX / n - meanX * meanX;
            double mu02 = (double) sumYY / n - meanY * meanY;
            double mu11 = (double) sumXY / n - meanX * meanY;
            float eulerZ = (float) Math.toDegrees(0.5 * Math.atan2(2 * mu11, mu02 - mu20));
            int faceHeight = maxY - minY + 1;
            // Face takes the centre of the face as its position.
            PointF centre = new PointF(minX + faceWidth / 2f, minY + faceHeight / 2f);
            // Euler Y is always 0, landmarks and contours empty and probabilities uncomputed
            // whatever was asked of the builder, unlike the real detector with landmarks or
            // classification turned on.
            faces.append(mFaceId, new Face(mFaceId, centre, faceWidth, faceHeight, 0f, eulerZ, 0f,
                    new Landmark[0], new Contour[0], Face.UNCOMPUTED_PROBABILITY,
                    Face.UNCOMPUTED_PROBABILITY, Face.UNCOMPUTED_PROBABILITY, 1f));
            return faces;
        }
    }
}
