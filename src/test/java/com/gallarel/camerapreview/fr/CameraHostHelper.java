package com.gallarel.camerapreview.fr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The parts the host plays around the example: starting it, the window system's surface
 * callbacks, and frames as a camera would fill them.
 */
final class CameraHostHelper {

    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    static PreviewExampleActivity startExample(int cameraAPIType, boolean front) {
        Intent intent = new Intent().putExtra("cameraAPIType", cameraAPIType).putExtra("front", front);
        return Robolectric.buildActivity(PreviewExampleActivity.class, intent).setup().get();
    }

    static void createSurface(MxFRCameraPreview preview) {
        // Child 0 of the preview is its SurfaceView.
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        // Runs the camera callbacks posted to the main thread before returning.
        ShadowLooper.idleMainLooper();
    }

    static void destroySurface(MxFRCameraPreview preview) {
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surfaceView.getHolder());
        }
        ShadowLooper.idleMainLooper();
    }

    /** A dark NV21 frame with a bright, colourless rectangle (none when face is null). */
    static byte[] frame(Rect face) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Y of 16 is black and chroma of 128 is colourless in video-range YUV; 235 is white.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 16);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        for (int y = 0; face != null && y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                if (face.contains(x, y)) nv21[y * WIDTH + x] = (byte) 235;
            }
        }
        return nv21;
    }

    static Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The red channel of a decoded pixel: about 0 for the dark parts, 255 for the bright. */
    static int brightness(Bitmap bitmap, int x, int y) {
        // The frame is grey, so red stands for all channels.
        return (bitmap.getPixel(x, y) >> 16) & 0xFF;
    }

    private CameraHostHelper() {
    }
}
