/*
 * Forces SDK_INT to KitKat so that a CAMERA2 request falls back to the Camera1 package, with back
 * camera 0 at 90 degrees and front camera 1 at 270 declared on ShadowCamera. The tests check which
 * camera opens, its preview size, display orientation and focus mode, the surface aspect, frame
 * pass-through and release.
 */
package com.gallarel.camerapreview.fr;

import static com.gallarel.camerapreview.fr.CameraHostHelper.createSurface;
import static com.gallarel.camerapreview.fr.CameraHostHelper.startExample;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The Camera1 path, which MxFRCameraPreview takes below API 21.
 */
@RunWith(RobolectricTestRunner.class)
public class MxCameraAPIPackageTest {

    private final int mSdk = Build.VERSION.SDK_INT;

    @Before
    public void declareCamerasOfAnOldDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Must run before startExample, because the package choice reads SDK_INT when the preview
        // is built.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", mSdk);
    }

    @Test
    public void frontCameraPreviewReachesTheCallback() {
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, true);
        // Below API 21 no camera2 package is built even though CAMERA2 was requested.
        assertNull(example.mCameraPreview.mCamera2APIPackage);
        createSurface(example.mCameraPreview);

        Camera camera = ReflectionHelpers.getField(example.mCameraPreview.mCameraAPIPackage, "mCamera");
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // the supported size nearest 640x480 (the camera offers 320x240 and 640x480)
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertEquals(480, camera.getParameters().getPreviewSize().height);
        // a front sensor at 270 degrees is shown at 90, the mirror of its orientation
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        View surface = example.mCameraPreview.getChildAt(0);
        // In portrait, a 640x480 preview gives a surface height of width*640/480, or 4/3 of the
        // width.
        assertEquals(surface.getWidth() * 4 / 3, surface.getLayoutParams().height);

        byte[] data = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(data);
        // On this path the callback gets the very same array the camera filled, with no copy.
        assertSame(data, example.mFrames.get(0));
        // The frame info reports the sensor's 270 even though the display orientation is 90.
        assertArrayEquals(new int[]{640, 480, 270, ImageFormat.NV21}, Arrays.copyOf(example.mFrameInfo.get(0), 4));

        example.mCameraPreview.stopCameraPreview();
        // stopCameraPreview releases the Camera1 device, not just the preview.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void backCameraKeepsTheSensorOrientation() {
        PreviewExampleActivity example = startExample(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, false);
        createSurface(example.mCameraPreview);

        Camera camera = ReflectionHelpers.getField(example.mCameraPreview.mCameraAPIPackage, "mCamera");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // For a back camera the display orientation equals the sensor's 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());
    }
}
