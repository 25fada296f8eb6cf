/*
 * Stand-in for a Camera2 camera device, for tests under Robolectric only.
 * Robolectric opens cameras and configures capture sessions, but its sessions drop their repeating
 * request, so no image and no capture result ever arrives. These Robolectric shadows of the
 * capture session and of ImageReader (registered in robolectric.properties) keep the repeating
 * request with its capture callback, and deliverFrame plays the device's part for one frame:
 * every ImageReader the request targets gets a YUV_420_888 Image of the NV21 frame, then the
 * capture callback gets a TotalCaptureResult holding the given faces.
 */
package com.gallarel.camerapreview.stubs;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class StandInCamera2 {

    private static ShadowCaptureSession sRepeatingSession;
    private static final Map<Surface, ImageReader> sReaders = new HashMap<>();
    private static long sTimestamp;

    /**
     * Delivers one NV21 frame and its faces through the running repeating request.
     */
    public static void deliverFrame(byte[] nv21, int width, int height, Face... faces) {
        final ShadowCaptureSession session = sRepeatingSession;
        if (session == null) {
            throw new IllegalStateException("No repeating request is running");
        }
        sTimestamp++;
        for (Surface target : session.mRequest.getTargets()) {
            final ImageReader reader = sReaders.get(target);
            if (reader != null) {
                ShadowFrameImageReader shadowReader = Shadow.extract(reader);
                shadowReader.mPendingImage = new FrameImage(nv21, width, height, sTimestamp);
                final ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
                Executor executor = ReflectionHelpers.getField(reader, "mListenerExecutor");
                if (listener != null) {
                    executor.execute(() -> listener.onImageAvailable(reader));
                }
            }
        }
        final TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.STATISTICS_FACES, faces).build();
        final CaptureRequest request = session.mRequest;
        Runnable completed = () -> session.mCallback.onCaptureCompleted(session.mRealSession, request, result);
        if (session.mHandler != null) {
            session.mHandler.post(completed);
        } else {
            completed.run();
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject CameraCaptureSessionImpl mRealSession;
        CaptureRequest mRequest;
        CameraCaptureSession.CaptureCallback mCallback;
        Handler mHandler;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) {
            mRequest = request;
            mCallback = callback;
            mHandler = handler;
            sRepeatingSession = this;
            // Returns a fixed sequence id of 1, whereas the real session hands out a new id for
            // each repeating request.
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
            if (sRepeatingSession == this) {
                sRepeatingSession = null;
            }
        }

        @Override
        @Implementation
        protected void close() {
            stopRepeating();
            super.close();
        }

        @Resetter
        public static void reset() {
            sRepeatingSession = null;
            sReaders.clear();
        }
    }

    @Implements(ImageReader.class)
    public static class ShadowFrameImageReader extends org.robolectric.shadows.ShadowImageReader {
        @RealObject ImageReader mRealReader;
        Image mPendingImage;

        @Override
        @Implementation
        protected Surface nativeGetSurface() {
            Surface surface = super.nativeGetSurface();
            sReaders.put(surface, mRealReader);
            return surface;
        }

        @Implementation
        protected Image acquireLatestImage() {
            Image image = mPendingImage;
            mPendingImage = null;
            return image;
        }

        @Implementation
        protected Image acquireNextImage() {
            return acquireLatestImage();
        }
    }

    /**
     * A YUV_420_888 image over an NV21 frame: the Y plane, and U and V planes that share the
     * interleaved VU bytes with a pixel stride of 2, as camera HALs that produce NV21 hand them out.
     */
    static class FrameImage extends Image {
        private final int mWidth;
        private final int mHeight;
        private final long mTimestamp;
        private final Plane[] mPlanes;

        FrameImage(byte[] nv21, int width, int height, long timestamp) {
            mWidth = width;
            mHeight = height;
            mTimestamp = timestamp;
            int ySize = width * height;
            mPlanes = new Plane[]{
                    new FramePlane(ByteBuffer.wrap(nv21, 0, ySize).slice(), width, 1),
                    new FramePlane(ByteBuffer.wrap(nv21, ySize + 1, ySize / 2 - 1).slice(), width, 2),
                    new FramePlane(ByteBuffer.wrap(nv21, ySize, ySize / 2 - 1).slice(), width, 2)};
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return mPlanes;
        }

        /**
         * Empty: the planes stay readable after close, unlike a real Image, whose accessors throw
         * IllegalStateException once it is closed.
         */
        @Override
        public void close() {
        }
    }

    static class FramePlane extends Image.Plane {
        private final ByteBuffer mBuffer;
        private final int mRowStride;
        private final int mPixelStride;

        FramePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            mBuffer = buffer;
            mRowStride = rowStride;
            mPixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return mRowStride;
        }

        @Override
        public int getPixelStride() {
            return mPixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return mBuffer;
        }
    }
}
