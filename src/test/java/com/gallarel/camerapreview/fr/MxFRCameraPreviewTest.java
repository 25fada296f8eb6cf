/*
 * Builds MxFRCameraPreview from XML attributes or in code, and checks which camera package each
 * API type creates. It also checks that measuring keeps the preview's aspect in portrait and
 * landscape, and that setters take in-range values and throw IllegalArgumentException on the rest,
 * keeping the old value.
 */
package com.gallarel.camerapreview.fr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.gallarel.camerapreview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MxFRCameraPreviewTest {

    /**
     * A plain activity that only hosts the views; no camera is opened by these tests.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * All three attributes are passed as strings, as they would appear in layout XML.
     */
    private MxFRCameraPreview inflate(String width, String height, String cameraAPIType) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.previewWidth, width)
                .addAttribute(R.attr.previewHeight, height)
                .addAttribute(R.attr.cameraAPIType, cameraAPIType)
                .build();
        return new MxFRCameraPreview(mActivity, attrs);
    }

    /**
     * AT_MOST lets the view choose any size up to these bounds, which is where aspect fitting
     * shows.
     */
    private static void measure(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Test
    public void xmlAttributesBuildThePackageAndSetTheAspectOfTheLayout() {
        MxFRCameraPreview preview = inflate("320", "240", "1");

        // Type "1" gives the Vision package and no camera2 package.
        assertEquals(MxFRCameraPreview.CAMERA_API_TYPE_VISION, preview.getCameraAPIType());
        assertNotNull(preview.mVisionAPIPackage);
        assertNull(preview.mCamera2APIPackage);
        MxCameraHelper helper = ReflectionHelpers.getField(preview, "mCameraHelper");
        assertEquals(320, helper.getPreviewWidth());
        assertEquals(240, helper.getPreviewHeight());

        // portrait: the height follows the width, or the width shrinks when that height does not fit
        measure(preview, 900, 2000);
        // A 320x240 preview in portrait gives a height of 900*320/240 = 1200.
        assertEquals(1200, preview.getMeasuredHeight());
        // A width of 1080 would need a height of 1440, which exceeds 1200, so the width drops to
        // 1200*240/320 = 900.
        measure(preview, 1080, 1200);
        assertEquals(900, preview.getMeasuredWidth());
        assertEquals(1200, preview.getMeasuredHeight());

        preview.setPreviewResolution(640, 360);
        measure(preview, 900, 2000);
        // At 640x360, the height becomes 900*640/360 = 1600.
        assertEquals(1600, preview.getMeasuredHeight());

        // the surface and the overlay fill the view
        preview.layout(0, 0, 900, 1600);
        assertEquals(2, preview.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(900, preview.getChildAt(i).getWidth());
            assertEquals(1600, preview.getChildAt(i).getHeight());
        }
    }

    @Test
    public void landscapeMeasuresTheWidthFromTheHeight() {
        // Landscape works the other way: the width follows the height.
        RuntimeEnvironment.setQualifiers("+land");
        MxFRCameraPreview preview = inflate("640", "480", "0");

        assertNotNull(preview.mCamera2APIPackage);
        measure(preview, 2000, 720);
        // 720*640/480 = 960.
        assertEquals(960, preview.getMeasuredWidth());
        measure(preview, 800, 720);
        // With 800 as the cap, the height becomes 800*480/640 = 600.
        assertEquals(800, preview.getMeasuredWidth());
        assertEquals(600, preview.getMeasuredHeight());
    }

    @Test
    public void settingsTakeGoodValuesAndRejectBadOnes() {
        MxFRCameraPreview preview = new MxFRCameraPreview(mActivity);
        // The plain constructor creates no camera2 package.
        assertNull(preview.mCamera2APIPackage);

        preview.setCameraAPIType(MxFRCameraPreview.CAMERA_API_TYPE_VISION);
        MxVisionAPIPackage vision = preview.mVisionAPIPackage;
        // Setting the current type again keeps the same package instance.
        preview.setCameraAPIType(MxFRCameraPreview.CAMERA_API_TYPE_VISION);
        assertSame(vision, preview.mVisionAPIPackage);
        // Switching types drops the old package and builds the new one.
        preview.setCameraAPIType(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2);
        assertNull(preview.mVisionAPIPackage);
        assertNotNull(preview.mCamera2APIPackage);

        preview.setOutputImageFormat(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21);
        assertEquals(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21, preview.getOutputImageFormat());
        preview.setOutputFaceDataType(MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21);
        assertEquals(MxFRCameraPreview.OUTPUT_FACE_DATA_FULL_NV21, preview.getOutputFaceDataType());
        // The values 0.0 and 1.0 are accepted, so the area range includes both of its ends.
        preview.setMinHorizontalAllowedArea(0.0f);
        preview.setFaceDetectionSize(1.0f);
        preview.allowOnlyProminentFace(true);
        MxCameraHelper helper = ReflectionHelpers.getField(preview, "mCameraHelper");
        assertEquals(0.0f, helper.getMinHorizontalAllowedArea(), 0f);
        assertEquals(1.0f, helper.getMinFaceSize(), 0f);
        assertTrue(helper.isAllowProminentFaceOnly());

        // The rejected values are an unknown API type, YUV_420_888 as the image output, an image
        // format passed as a face data type, an area outside 0 to 1, and a negative face size.
        Runnable[] bad = {
                () -> preview.setCameraAPIType(2),
                () -> preview.setOutputImageFormat(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_YUV420_888),
                () -> preview.setOutputFaceDataType(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG),
                () -> preview.setMinHorizontalAllowedArea(1.01f),
                () -> preview.setMinHorizontalAllowedArea(-0.01f),
                () -> preview.setFaceDetectionSize(-0.5f),
        };
        for (Runnable setting : bad) {
            try {
                setting.run();
                fail("a bad value was taken");
            } catch (IllegalArgumentException expected) {
                // the setting keeps its earlier value
            }
        }
        // Values from before the rejected calls are still in place.
        assertEquals(MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21, preview.getOutputImageFormat());
        assertEquals(MxFRCameraPreview.CAMERA_API_TYPE_CAMERA2, preview.getCameraAPIType());
    }
}
