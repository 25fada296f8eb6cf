/*
 * Checks MxImageDataConvertor's NV21-to-JPEG conversion on a 640x480 frame whose right half is
 * bright, covering the whole frame, crops given as a Rect or as four edges, a zero-size crop, and
 * crops that run past the frame.
 */
package com.gallarel.camerapreview.fr;

import static com.gallarel.camerapreview.fr.CameraHostHelper.HEIGHT;
import static com.gallarel.camerapreview.fr.CameraHostHelper.WIDTH;
import static com.gallarel.camerapreview.fr.CameraHostHelper.brightness;
import static com.gallarel.camerapreview.fr.CameraHostHelper.decode;
import static com.gallarel.camerapreview.fr.CameraHostHelper.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxImageDataConvertorTest {

    // dark left half, bright right half
    private final byte[] mFrame = frame(new Rect(WIDTH / 2, 0, WIDTH, HEIGHT));
    /**
     * A new convertor and frame are built for each test, because JUnit creates one instance per
     * test.
     */
    private final MxImageDataConvertor mConvertor = new MxImageDataConvertor(RuntimeEnvironment.getApplication());

    @Test
    public void wholeFrameBecomesAJpegOfTheFrame() {
        Bitmap jpeg = decode(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT));

        assertEquals(WIDTH, jpeg.getWidth());
        assertEquals(HEIGHT, jpeg.getHeight());
        assertTrue(brightness(jpeg, 100, 100) < 30);
        assertTrue(brightness(jpeg, 540, 100) > 225);
    }

    @Test
    public void cropsByRectAndByEdgesKeepOnlyThatRegion() {
        // This crop straddles the middle at x=320, so its pixel at x=5 (frame x 305) is dark and
        // its pixel at x=55 (frame x 355) is bright.
        Bitmap byRect = decode(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT, new Rect(300, 10, 360, 50)));
        // The four ints are left, top, right and bottom: 400-330 gives a width of 70, and 120-100
        // gives a height of 20.
        Bitmap byEdges = decode(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT, 330, 100, 400, 120));
        Bitmap noCrop = decode(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT, 0, 0, 0, 0));

        assertEquals(60, byRect.getWidth());
        assertEquals(40, byRect.getHeight());
        assertTrue(brightness(byRect, 5, 20) < 30);
        assertTrue(brightness(byRect, 55, 20) > 225);
        assertEquals(70, byEdges.getWidth());
        assertEquals(20, byEdges.getHeight());
        assertTrue(brightness(byEdges, 10, 10) > 225);
        // a zero-width crop keeps the whole frame
        assertEquals(WIDTH, noCrop.getWidth());
    }

    @Test
    public void cropOutsideTheFrameGivesNull() {
        // This Rect runs past the right edge at 640, and the edge form below runs past the bottom
        // at 480; both give null.
        assertNull(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT, new Rect(600, 10, 700, 50)));
        assertNull(mConvertor.generateJPEGFromNV21(mFrame, WIDTH, HEIGHT, 10, 400, 50, 500));
    }
}
