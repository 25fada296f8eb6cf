package com.gallarel.camerapreview.fr;

import static com.gallarel.camerapreview.fr.CameraHostHelper.HEIGHT;
import static com.gallarel.camerapreview.fr.CameraHostHelper.WIDTH;
import static com.gallarel.camerapreview.fr.CameraHostHelper.brightness;
import static com.gallarel.camerapreview.fr.CameraHostHelper.createSurface;
import static com.gallarel.camerapreview.fr.CameraHostHelper.decode;
import static com.gallarel.camerapreview.fr.CameraHostHelper.frame;
import static com.gallarel.camerapreview.fr.CameraHostHelper.startExample;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;

import com.gallarel.camerapreview.stubs.StandInFaceModel;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.face.FaceDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The Vision path: Play services' CameraSource runs on ShadowCamera, and the face model is the
 * stand-in in stubs/, which takes the bright region of a frame as its face.
 */
@RunWith(RobolectricTestRunner.class)
public class MxVisionAPIPackageTest {

    /**
     * A region 160 wide and 240 high. The steady-face test expects these exact figures as the crop
     * size and as the bounds.
     */
    private static final Rect FACE = new Rect(240, 120, 400, 360);

    private PreviewExampleActivity mExample;
    private MxFRCameraPreview mPreview;

    @Before
    public void startTheExampleWithVision() {
        // Registers camera ids 0 and 1 with facing equal to the id, which gives a back camera and
        // a front camera. The camera-change test expects id 1 to be opened for the front camera.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        mExample = startExample(MxFRCameraPreview.CAMERA_API_TYPE_VISION, false);
        mPreview = mExample.mCameraPreview;
    }

    @After
    public void stopThePreview() {
        mPreview.stopCameraPreview();
    }

    private CameraSource cameraSource() {
        // Reads the private mCameraSource field of the Vision package by name.
        return ReflectionHelpers.getField(mPreview.mVisionAPIPackage, "mCameraSource");
    }

    private Camera camera() throws Exception {
        // Takes the first declared field of type Camera, matching by type rather than by name. If
        // no field matches, it fails with an AssertionError.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                return (Camera) field.get(cameraSource());
            }
        }
        throw new AssertionError("CameraSource holds no camera");
    }

    /** The face detector in MxFaceDetector, which CameraSource's frame processor holds. */
    private FaceDetector faceDetector() throws Exception {
        // Looks for a CameraSource field whose own type declares a Detector field, which is the
        // frame processor. It reads that detector and then its mDetector field, and returns on the
        // first match.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            for (Field detector : field.getType().getDeclaredFields()) {
                if (detector.getType() == Detector.class) {
                    field.setAccessible(true);
                    detector.setAccessible(true);
                    return ReflectionHelpers.getField(detector.get(field.get(cameraSource())), "mDetector");
                }
            }
        }
        throw new AssertionError("CameraSource holds no detector");
    }

    /** Hands a frame to the camera and waits until CameraSource gives its buffer back. */
    private void feed(byte[] nv21) throws Exception {
        ShadowCamera camera = shadowOf(camera());
        List<byte[]> buffers = camera.getAddedCallbackBuffers();
        int given = buffers.size();
        // Copies the frame into the first buffer CameraSource added, so the frame must be no
        // longer than that buffer.
        byte[] buffer = buffers.get(0);
        System.arraycopy(nv21, 0, buffer, 0, nv21.length);
        camera.invokePreviewCallback(buffer);
        // Polls every 10 ms, at most 500 times (about 5 s), until the buffer list grows. That
        // growth means CameraSource added a buffer back after handling the frame.
        for (int wait = 0; wait < 500 && buffers.size() == given; wait++) {
            Thread.sleep(10);
        }
        assertTrue("the frame was not processed", buffers.size() > given);
    }

    /** A face tilted by 30 degrees in the frame's centre. */
    private static byte[] tiltedFace() {
        byte[] nv21 = frame(null);
        // A pixel is in the face when its coordinates along the axes turned by 30 degrees lie
        // within 60 and 110 of the centre. This gives a 120 by 220 rectangle turned about the
        // frame's centre.
        double sin = Math.sin(Math.toRadians(30)), cos = Math.cos(Math.toRadians(30));
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int dx = x - WIDTH / 2, dy = y - HEIGHT / 2;
                if (Math.abs(dx * cos + dy * sin) < 60 && Math.abs(dy * cos - dx * sin) < 110) {
                    nv21[y * WIDTH + x] = (byte) 235;
                }
            }
        }
        return nv21;
    }

    private int[] face(int i) {
        return mExample.mFaceInfo.get(i);
    }

    @Test
    public void framesReachTheCallbackAsJpegAndNv21() throws Exception {
        createSurface(mPreview);
        // The right half of the frame is bright. The JPEG checks expect dark at x 100 and bright
        // at x 540.
        byte[] nv21 = frame(new Rect(WIDTH / 2, 0, WIDTH, HEIGHT));

        feed(nv21);
        Bitmap jpeg = decode(mExample.mFrames.get(0));
        assertEquals(WIDTH, jpeg.getWidth());
        assertEquals(HEIGHT, jpeg.getHeight());
        assertTrue(brightness(jpeg, 100, 100) < 30);
        assertTrue(brightness(jpeg, 540, 100) > 225);
        // Compares width, height, orientation 0 and the JPEG format, and leaves out the fifth
        // value (isFront).
        assertArrayEquals(new int[]{WIDTH, HEIGHT, 0, MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG},
                Arrays.copyOf(mExample.mFrameInfo.get(0), 4));

        mPreview.setOutputImageFormat(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21);
        feed(nv21);
        // Only the first nv21.length bytes are compared, so a longer buffer still passes if it
        // starts with the frame.
        assertArrayEquals(nv21, Arrays.copyOf(mExample.mFrames.get(1), nv21.length));
        assertEquals(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21, mExample.mFrameInfo.get(1)[3]);
    }

    @Test
    public void steadyFaceInTheBandReachesOnFaceDetectAsACropOrTheFullFrame() throws Exception {
        createSurface(mPreview);
        byte[] nv21 = frame(FACE);

        feed(nv21);
        // {face width, face height, orientation, face id, ...}
        assertArrayEquals(new int[]{160, 240, 0, 1, MxFRCameraPreview.OUTPUT_FACE_DATA_CROPPED_JPEG, 0, 0, 0, 0}, face(0));
        // The crop has FACE's size and lies inside the bright region, so even its corner pixel is
        // bright.
        Bitmap crop = decode(mExample.mFaces.get(0));
        assertEquals(160, crop.getWidth());
        assertEquals(240, crop.getHeight());
        assertTrue(brightness(crop, 5, 5) > 225);

        // In full NV21 mode the face info holds the frame size and FACE's bounds, and the data is
        // the whole frame.
        mPreview.setOutputFaceDataType(MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21);
        feed(nv21);
        // {frame width, frame height, orientation, face id, type, left, top, right, bottom}
        assertArrayEquals(new int[]{WIDTH, HEIGHT, 0, 1, MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21, 240, 120, 400, 360}, face(1));
        assertArrayEquals(nv21, Arrays.copyOf(mExample.mFaces.get(1), nv21.length));
    }

    @Test
    public void faceInAFrameTurnedByTheSensorIsPlacedInTheFrameAsItCame() throws Exception {
        // A back camera mounted at 90 degrees: the frame comes turned, and faces are found upright.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        // Replaces the back camera info registered in setup before the surface is created.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        mPreview.setOutputFaceDataType(MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21);
        createSurface(mPreview);

        // upright, this face is 160 wide and 240 high in the band, with its top 380 down
        feed(frame(new Rect(380, 160, 620, 320)));
        // The model finds the face in the upright image, where the frame's 240 by 160 region
        // becomes 160 by 240. The expected bounds are still the rectangle as it lies in the frame,
        // together with orientation 90.
        assertArrayEquals(new int[]{WIDTH, HEIGHT, 90, 1, MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21, 380, 160, 620, 320}, face(0));
    }

    @Test
    public void unsteadyFaceFaceOutsideTheBandAndLostFaceGiveTheirSignals() throws Exception {
        // With a count of 3, the first two frames of the same face give null data and info {0, 0,
        // 0, 1}. The third frame gives data.
        mPreview.setSuccessiveFDCount(3);
        createSurface(mPreview);

        feed(frame(FACE));
        feed(frame(FACE));
        // in the band but not yet steady: no data, orientation 0 and the face's id
        assertNull(mExample.mFaces.get(1));
        assertArrayEquals(new int[]{0, 0, 0, 1}, Arrays.copyOf(face(1), 4));
        feed(frame(FACE));
        assertNotNull(mExample.mFaces.get(2));

        // With 0.2, a face spanning x 0 to 100 is outside the allowed band. It still gets a
        // callback, with null data and -1 as the fourth value.
        mPreview.setMinHorizontalAllowedArea(0.2f);
        feed(frame(new Rect(0, 120, 100, 360)));
        assertNull(mExample.mFaces.get(3));
        assertEquals(-1, face(3)[3]);

        // A frame with no bright region still produces a fifth callback, carrying null data and
        // -1.
        feed(frame(null));
        assertEquals(5, mExample.mFaces.size());
        assertNull(mExample.mFaces.get(4));
        assertEquals(-1, face(4)[3]);
    }

    @Test
    public void tiltedFaceIsHeldBackOnlyWhileAngleAccuracyIsOn() throws Exception {
        mPreview.setFaceAngleAccuracy(true);
        createSurface(mPreview);

        // The face tilted 30 degrees is held back with null data, yet keeps 1 as its fourth value.
        // The same frame passes once angle accuracy is off.
        feed(tiltedFace());
        assertNull(mExample.mFaces.get(0));
        assertEquals(1, face(0)[3]);

        mPreview.setFaceAngleAccuracy(false);
        feed(tiltedFace());
        assertNotNull(mExample.mFaces.get(1));
    }

    @Test
    public void movingFaceIsHeldBackWhileMotionAccuracyIsOn() throws Exception {
        mPreview.setFaceMotionAccuracy(true);
        createSurface(mPreview);

        feed(frame(FACE));
        assertNotNull(mExample.mFaces.get(0));
        // Moving the same face 20 pixels right is enough to hold it back while motion accuracy is
        // on.
        feed(frame(new Rect(260, 120, 420, 360)));
        assertNull(mExample.mFaces.get(1));
        assertEquals(1, face(1)[3]);
    }

    @Test
    public void facesNarrowerThanTheMinimumSizeAreNotFound() throws Exception {
        mPreview.setFaceDetectionSize(0.3f);
        createSurface(mPreview);

        // FACE, at 160 wide, falls under the 0.3 minimum and gives no callback at all, unlike a
        // lost face. The 240-wide region passes.
        feed(frame(FACE));
        assertEquals(0, mExample.mFaces.size());
        feed(frame(new Rect(200, 120, 440, 360)));
        assertEquals(1, mExample.mFaces.size());
    }

    @Test
    public void overlayDrawsAGreenBoxOverTheFaceMirroredForTheFrontCamera() throws Exception {
        // A second example on the front camera. Putting its preview in mPreview makes the teardown
        // stop this one.
        mExample = startExample(MxFRCameraPreview.CAMERA_API_TYPE_VISION, true);
        mPreview = mExample.mCameraPreview;
        mPreview.showFaceDetection(true);
        createSurface(mPreview);
        // The overlay is the preview's second child.
        MxDetectorView overlay = (MxDetectorView) mPreview.getChildAt(1);

        feed(frame(FACE));
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);

        ShadowCanvas.RectPaintHistoryEvent box = shadowOf(canvas).getDrawnRect(0);
        assertEquals(Color.GREEN, box.paint.getColor());
        // in portrait the overlay takes the 640x480 preview as 480 wide and 640 high
        float scaleX = overlay.getWidth() / 480f, scaleY = overlay.getHeight() / 640f;
        assertEquals(overlay.getWidth() - 400 * scaleX, box.left, 0.5f);
        assertEquals(overlay.getWidth() - 240 * scaleX, box.right, 0.5f);
        assertEquals(120 * scaleY, box.top, 0.5f);
        assertEquals(360 * scaleY, box.bottom, 0.5f);
    }

    @Test
    public void changeCameraRestartsThePreviewOnTheOtherCamera() throws Exception {
        createSurface(mPreview);
        // The camera and its detector are captured before the switch, because changeCamera
        // replaces both.
        Camera back = camera();
        StandInFaceModel.ShadowFaceDetector backModel = Shadow.extract(faceDetector());
        feed(frame(null));

        mPreview.changeCamera(true);
        assertTrue(shadowOf(back).isReleased());
        assertTrue("the back camera's face detector is not released", backModel.isReleased());
        // Id 1 is the front camera registered in setup.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(CameraSource.CAMERA_FACING_FRONT, cameraSource().getCameraFacing());
        feed(frame(null));
        // The front camera's frame is the second frame the preview callback records.
        assertEquals(2, mExample.mFrames.size());
    }
}
