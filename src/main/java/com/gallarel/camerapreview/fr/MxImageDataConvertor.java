/*
 * Converts NV21 camera frames to JPEG bytes through a RenderScript YUV-to-RGB intrinsic,
 * optionally cropping the decoded image before compression. The three generateJPEGFromNV21
 * overloads share lazily built state: the RenderScript context and intrinsic are created on the
 * first call, and the input and output allocations are rebuilt only when the requested width or
 * height differs from the previous call. Each call copies the bytes into the input allocation,
 * converts them into an RGBA allocation, copies that into a new ARGB_8888 bitmap, compresses it at
 * quality 100 and recycles the bitmap. Any exception is logged through printLog and the method
 * returns null.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class MxImageDataConvertor {

    private static final String TAG = "MxImageDataConvertor";

    /**
     * Used only to create the RenderScript context on the first conversion.
     */
    private Context mContext;
    private RenderScript mRenderScript;
    private ScriptIntrinsicYuvToRGB mYuvToRgbIntrinsic;
    private Type.Builder mTypeYuv, mTypeRgba;
    /**
     * The input allocation is sized by the yuvData length of the call that last rebuilt it, and
     * the output allocation by that call's width and height.
     */
    private Allocation mAllocationIn, mAllocationOut;
    /**
     * Frame size the allocations were last built for, compared on every call to decide whether to
     * rebuild them.
     */
    private int mRenderedW, mRenderedH;

    public MxImageDataConvertor(Context context) {
        mContext = context;
    }

    /**
     * Converts the whole frame with no cropping.
     */
    public byte[] generateJPEGFromNV21(byte[] yuvData, int width, int height) {
        try {
            // The context and intrinsic are created together, so checking mRenderScript alone
            // covers both, and later calls reuse them.
            if (mRenderScript == null) {
                mRenderScript = RenderScript.create(mContext);
                mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
            }

            // The null check forces a build on the first call even though mRenderedW and
            // mRenderedH start at zero. After that, a 640x480 frame followed by another 640x480
            // frame reuses the allocations, while a switch to 1280x720 rebuilds them.
            if (mTypeYuv == null || mRenderedW != width || mRenderedH != height) {
                mTypeYuv = null;
                // One-dimensional byte array the size of the raw buffer; a 640x480 NV21 frame
                // holds 640*480*3/2 = 460800 bytes.
                mTypeYuv = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(yuvData.length);
                mAllocationIn = null;
                mAllocationIn = Allocation.createTyped(mRenderScript,
                        mTypeYuv.create(), Allocation.USAGE_SCRIPT);
                mTypeRgba = null;
                // Two-dimensional RGBA output with one 4-byte cell per pixel, so 640x480 gives
                // 307200 cells.
                mTypeRgba = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript))
                        .setX(width).setY(height);
                mAllocationOut = null;
                mAllocationOut = Allocation.createTyped(mRenderScript,
                        mTypeRgba.create(), Allocation.USAGE_SCRIPT);
                mRenderedW = width;
                mRenderedH = height;
            }
            mAllocationIn.copyFrom(yuvData);
            mYuvToRgbIntrinsic.setInput(mAllocationIn);
            // Runs the conversion over every cell of the output allocation, reading from the input
            // set on the line above; setInput must be called first.
            mYuvToRgbIntrinsic.forEach(mAllocationOut);

            // A new bitmap is made on each call because it is recycled before returning.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mAllocationOut.copyTo(bitmap);
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            // The bytes are taken before the stream is closed. The returned array is separate from
            // the bitmap, so recycling it below does not affect the result.
            byte[] jpegData = outstr.toByteArray();
            try {
                outstr.flush();
                outstr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Outstream Flush " + ex.getMessage());
            }
            try {
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Bitmap Recycle " + ex.getMessage());
            }
            return jpegData;
        } catch (Exception ex) {
            ex.printStackTrace();
            printLog(ex.getMessage());
        }
        // Reached only when an exception was caught, so callers must handle a null result.
        return null;
    }

    /**
     * Crops using edge coordinates in the converted frame. With left 100, top 50, right 300 and
     * bottom 250, the JPEG covers a 200x200 region.
     */
    public byte[] generateJPEGFromNV21(byte[] yuvData, int width, int height, int left, int top, int right, int bottom) {
        try {
            if (mRenderScript == null) {
                mRenderScript = RenderScript.create(mContext);
                mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
            }

            if (mTypeYuv == null || mRenderedW != width || mRenderedH != height) {
                mTypeYuv = null;
                mTypeYuv = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(yuvData.length);
                mAllocationIn = null;
                mAllocationIn = Allocation.createTyped(mRenderScript,
                        mTypeYuv.create(), Allocation.USAGE_SCRIPT);
                mTypeRgba = null;
                mTypeRgba = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript))
                        .setX(width).setY(height);
                mAllocationOut = null;
                mAllocationOut = Allocation.createTyped(mRenderScript,
                        mTypeRgba.create(), Allocation.USAGE_SCRIPT);
                mRenderedW = width;
                mRenderedH = height;
            }
            mAllocationIn.copyFrom(yuvData);
            mYuvToRgbIntrinsic.setInput(mAllocationIn);
            mYuvToRgbIntrinsic.forEach(mAllocationOut);

            int cropWidth = right - left;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mAllocationOut.copyTo(bitmap);
            // A zero-width crop region means no cropping
            if (cropWidth != 0) {
                // createBitmap throws when the region falls outside the frame or has a
                // non-positive width or height. That exception lands in the outer catch, and the
                // method returns null.
                bitmap = Bitmap.createBitmap(bitmap, left, top, cropWidth, (bottom - top));
            }
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            byte[] jpegData = outstr.toByteArray();
            try {
                outstr.flush();
                outstr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Outstream Flush " + ex.getMessage());
            }
            try {
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Bitmap Recycle " + ex.getMessage());
            }
            return jpegData;
        } catch (Exception ex) {
            ex.printStackTrace();
            printLog(ex.getMessage());
        }
        return null;
    }

    /**
     * Same conversion as the other overloads, cropped by a Rect. A null Rect keeps the full frame.
     * Rect(100, 50, 300, 250) yields a 200x200 JPEG, because width() is right minus left and
     * height() is bottom minus top.
     */
    public byte[] generateJPEGFromNV21(byte[] yuvData, int width, int height, Rect rectToCrop) {
        try {
            if (mRenderScript == null) {
                mRenderScript = RenderScript.create(mContext);
                mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
            }

            if (mTypeYuv == null || mRenderedW != width || mRenderedH != height) {
                mTypeYuv = null;
                mTypeYuv = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(yuvData.length);
                mAllocationIn = null;
                mAllocationIn = Allocation.createTyped(mRenderScript,
                        mTypeYuv.create(), Allocation.USAGE_SCRIPT);
                mTypeRgba = null;
                mTypeRgba = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript))
                        .setX(width).setY(height);
                mAllocationOut = null;
                mAllocationOut = Allocation.createTyped(mRenderScript,
                        mTypeRgba.create(), Allocation.USAGE_SCRIPT);
                mRenderedW = width;
                mRenderedH = height;
            }
            mAllocationIn.copyFrom(yuvData);
            mYuvToRgbIntrinsic.setInput(mAllocationIn);
            mYuvToRgbIntrinsic.forEach(mAllocationOut);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mAllocationOut.copyTo(bitmap);

            if (rectToCrop != null) {
                bitmap = Bitmap.createBitmap(bitmap, rectToCrop.left,
                        rectToCrop.top, rectToCrop.width(), rectToCrop.height());
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstr);
            byte[] jpegData = outstr.toByteArray();
            try {
                outstr.flush();
                outstr.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Outstream Flush " + ex.getMessage());
            }
            try {
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
                printLog(" Bitmap Recycle " + ex.getMessage());
            }
            return jpegData;
        } catch (Exception ex) {
            ex.printStackTrace();
            printLog(ex.getMessage());
        }
        return null;
    }

    /**
     * Writes a debug-level log line under the class tag, substituting the text "null" when the
     * exception had no message.
     */
    static void printLog(String msg) {
        if (msg == null)
            msg = "null";
        Log.d(TAG, "message: " + msg);
    }
}
