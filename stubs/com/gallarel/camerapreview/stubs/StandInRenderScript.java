/*
 * Stand-in for RenderScript's NV21 to RGB conversion, for tests under Robolectric only.
 * Robolectric runs no RenderScript kernels, so ScriptIntrinsicYuvToRGB would leave its output
 * black. These Robolectric shadows of Allocation and ScriptIntrinsicYuvToRGB (registered in
 * robolectric.properties) keep the bytes copied into an allocation, turn NV21 into RGBA pixels
 * (BT.601, as the intrinsic does) and copy those pixels into a bitmap.
 */
package com.gallarel.camerapreview.stubs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

public class StandInRenderScript {

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        @RealObject Allocation mRealAllocation;
        byte[] mBytes;
        int[] mPixels;

        @Implementation
        protected void copyFrom(byte[] data) {
            mBytes = data.clone();
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            int width = mRealAllocation.getType().getX();
            // mPixels is set only by ShadowYuvToRGB.forEach; before that it is null and setPixels
            // throws, where a real allocation copies whatever it holds.
            bitmap.setPixels(mPixels, 0, width, 0, 0, width, mRealAllocation.getType().getY());
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowYuvToRGB {
        private Allocation mInput;

        @Implementation
        protected void setInput(Allocation input) {
            mInput = input;
        }

        @Implementation
        protected void forEach(Allocation output) {
            byte[] nv21 = ((ShadowAllocation) Shadow.extract(mInput)).mBytes;
            int width = output.getType().getX();
            int height = output.getType().getY();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // NV21: the Y plane, then one V and U pair for each 2x2 block.
                    int uv = width * height + (y / 2) * width + (x / 2) * 2;
                    float luma = 1.164f * ((nv21[y * width + x] & 0xFF) - 16);
                    int v = (nv21[uv] & 0xFF) - 128;
                    int u = (nv21[uv + 1] & 0xFF) - 128;
                    pixels[y * width + x] = 0xFF000000
                            | clamp(luma + 1.596f * v) << 16
                            | clamp(luma - 0.813f * v - 0.391f * u) << 8
                            | clamp(luma + 2.018f * u);
                }
            }
            ((ShadowAllocation) Shadow.extract(output)).mPixels = pixels;
        }

        private static int clamp(float value) {
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
