/*
 * Robolectric tests drive PreviewExampleActivity on the camera2 path against two shadow cameras: a
 * back camera "0" at 90 degrees and a front camera "1" at 270, each with an active array twice the
 * frame size. Frames and faces are pushed through StandInCamera2.deliverFrame, then the main
 * looper is idled so the handler-posted callbacks run. The tests check the camera choice, frame
 * and face payloads, format switching, unregistering, closing and switching to the Vision API.
 */
package com.gallarel.camerapreview.fr;

import static com.gallarel.camerapreview.fr.CameraHostHelper.HEIGHT;
import static com.gallarel.camerapreview.fr.CameraHostHelper.WIDTH;
import static com.gallarel.camerapreview.fr.CameraHostHelper.brightness;
import static com.gallarel.camerapreview.fr.CameraHostHelper.createSurface;
import static com.gallarel.camerapreview.fr.CameraHostHelper.decode;
import static com.gallarel.camerapreview.fr.CameraHostHelper.destroySurface;
import static com.gallarel.camerapreview.fr.CameraHostHelper.frame;
import static com.gallarel.camerapreview.fr.CameraHostHelper.startExample;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.Face;

import com.gallarel.camerapreview.stubs.StandInCamera2;
import com.google.android.gms.vision.CameraSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MxCamera2APIPackageTest {

    // the sensor's active array is twice the frame in each direction
    private static final Rect ACTIVE_ARRAY = new Rect(0, 0, 2 * WIDTH, 2 * HEIGHT);

    /**
     * Runs before each test so that every activity sees both cameras in the shadow CameraManager.
     */
    @Before
    public void declareCameras() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    }

    /**
     * Each camera reports only the facing, the sensor orientation and the active array size that
     * openCamera reads.
     */
    private static void addCamera(String id, int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, ACTIVE_ARRAY);
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera(id, characteristics);
    }

    /**
     * Idling the looper is required because the image listener and the capture callback are posted
     * to the main handler.
     */
    private static void deliver(byte[] nv21, int width, int height, Face... faces) {
        StandInCamera2.deliverFrame(nv21, width, height, faces);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the private field by reflection; it stays null until onOpened has run.
     */
    private static CameraDevice device(PreviewExampleActivity example) {
        return ReflectionHelpers.getField(example.mCameraPreview.mCamera2APIPackage, "mCameraDevice");
    }

    /**
     * A closed CameraDevice throws IllegalStateException on createCaptureRequest, so a successful
     * request means the device is still open.
     */
    private static void assertClosed(CameraDevice device) throws Exception {
        try {
            device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fail("the camera is still open");
        } catch (IllegalStateException expected) {
            // a closed camera takes no requests
        }
    }

    @Test
    public void backCameraOpensOnceTheSurfaceExistsAndFramesReachTheCallback() throws Exception {
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, false);
        // Nothing opens until the surface exists.
        assertNull(device(example));

        createSurface(example.mCameraPreview);
        CameraDevice device = device(example);
        assertEquals("0", device.getId());
        // createSurface idles the looper, so opening and session configuration have both finished
        // by this line.
        assertTrue(example.mCameraPreview.mCamera2APIPackage.isSessionStarted());

        // The rectangle covers the right half of the frame, so the left half stays dark.
        byte[] nv21 = frame(new Rect(WIDTH / 2, 0, WIDTH, HEIGHT));
        deliver(nv21, WIDTH, HEIGHT);
        Bitmap jpeg = decode(example.mFrames.get(0));
        assertEquals(WIDTH, jpeg.getWidth());
        assertTrue(brightness(jpeg, 100, 100) < 30);
        assertTrue(brightness(jpeg, 540, 100) > 225);
        // Holds width, height, orientation, format and a front flag, which is 0 here and 1 in the
        // front-camera test.
        assertArrayEquals(new int[]{WIDTH, HEIGHT, 90, MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG, 0},
                example.mFrameInfo.get(0));

        // the planes' strides are undone into NV21 bytes
        example.mCameraPreview.setOutputImageFormat(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21);
        // Distinct values in the first V and U bytes make any swap of chroma order fail the
        // byte-for-byte comparison below.
        nv21[WIDTH * HEIGHT] = 100;
        nv21[WIDTH * HEIGHT + 1] = (byte) 200;
        deliver(nv21, WIDTH, HEIGHT);
        assertArrayEquals(nv21, example.mFrames.get(1));

        example.mCameraPreview.unregisterCallback();
        deliver(nv21, WIDTH, HEIGHT);
        // After unregistering, frames still arrive but no longer reach the host, so the count
        // stays at two.
        assertEquals(2, example.mFrames.size());

        example.mCameraPreview.stopCameraPreview();
        assertFalse(example.mCameraPreview.mCamera2APIPackage.isSessionStarted());
        assertClosed(device);
    }

    @Test
    public void frontCameraIsOpenedWhenAskedForAndClosedWithTheSurface() throws Exception {
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, true);
        createSurface(example.mCameraPreview);
        CameraDevice device = device(example);
        // The front id is picked because front was asked for and a front camera is declared.
        assertEquals("1", device.getId());

        deliver(frame(null), WIDTH, HEIGHT);
        // The orientation is 270 and the front flag is 1.
        assertArrayEquals(new int[]{WIDTH, HEIGHT, 270, MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG, 1},
                example.mFrameInfo.get(0));

        // Destroying the surface closes the device as well as stopping the preview.
        destroySurface(example.mCameraPreview);
        assertClosed(device);
    }

    @Test
    public void changingTheCameraAPITypeClosesTheRunningCameraAndStartsTheNewOne() throws Exception {
        // Gives the Vision path a Camera1 entry to open once the type is switched.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, false);
        createSurface(example.mCameraPreview);
        CameraDevice device = device(example);

        example.mCameraPreview.setCameraAPIType(MxFRCameraPreview.CAMERA_API_TYPE_VISION);
        assertClosed(device);
        CameraSource vision = ReflectionHelpers.getField(example.mCameraPreview.mVisionAPIPackage, "mCameraSource");
        // A non-null preview size shows that the Vision camera source actually started.
        assertNotNull("the Vision preview did not start", vision.getPreviewSize());
        example.mCameraPreview.stopCameraPreview();
    }

    @Test
    public void facesReachOnFaceDetectAsACroppedJpegOrTheFullFrame() {
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, false);
        createSurface(example.mCameraPreview);
        Rect faceInFrame = new Rect(200, 100, 360, 340);
        byte[] nv21 = frame(faceInFrame);
        // Face bounds are in active-array coordinates. Halved, they give faceInFrame,
        // (200,100,360,340).
        Face face = new Face(new Rect(400, 200, 720, 680), 100);

        deliver(nv21, WIDTH, HEIGHT);
        // A result with no faces makes no face callback.
        assertEquals(0, example.mFaces.size());

        deliver(nv21, WIDTH, HEIGHT, face);
        Bitmap crop = decode(example.mFaces.get(0));
        assertEquals(160, crop.getWidth());
        assertEquals(240, crop.getHeight());
        // Bright pixels near two opposite corners show that the crop lies inside the bright
        // rectangle.
        assertTrue(brightness(crop, 2, 2) > 225);
        assertTrue(brightness(crop, 157, 237) > 225);
        // The first four values are the x, y, width and height that the scaling produced, and the
        // fifth is the face data type.
        assertArrayEquals(new int[]{200, 100, 160, 240, MxFRCameraPreview.OUTPUT_FACE_DATA_CROPPED_JPEG, 0, 0, 0, 0},
                example.mFaceInfo.get(0));

        example.mCameraPreview.setOutputFaceDataType(MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21);
        deliver(nv21, WIDTH, HEIGHT, face);
        // In full-NV21 mode the face data equals the whole frame.
        assertArrayEquals(nv21, example.mFaces.get(1));
        assertArrayEquals(new int[]{200, 100, 160, 240, MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21, 0, 0, 0, 0},
                example.mFaceInfo.get(1));

        example.mCameraPreview.unregisterFDCallback();
        deliver(nv21, WIDTH, HEIGHT, face);
        // Once the FD callback is unregistered, a face in the result adds nothing.
        assertEquals(2, example.mFaces.size());
    }
}
