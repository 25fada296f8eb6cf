/*
 * Maps a face box from camera-image coordinates into preview coordinates for the current
 * orientation, and supplies do-nothing camera lifecycle hooks plus a lazily built image converter.
 * generateFaceRect keeps its state in fields. An orientation change picks which corner of the
 * image plane acts as the new top-left. A change of size or orientation rebuilds the plane's
 * corner arrays. The face's distances from that chosen corner become the returned left and top.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

class MxBaseCameraPackage {

    private static final String TAG = "MxBaseCameraPackage";

    //Corner coordinates of the image plane: left-top, left-bottom, right-bottom, right-top
    private int[] mImgPlanArrayX = new int[4];
    private int[] mImgPlanArrayY = new int[4];
    //corner indexes in accordance with mImgPlanArrayX & mImgPlanArrayY
    private int[] mFaceIndexes = new int[]{0,1,2,3};
    //topLeftIndex
    private int mLTPointIndex;
    /**
     * All three start at -123, so for any non-negative orientation and size the first
     * generateFaceRect call rebuilds all cached state.
     */
    private int mOrientationComparator = -123;
    private int mWidthComparator = -123;
    private int mHeightComparator = -123;
    //true for rotations of 0 and 180 degrees
    private boolean mShouldSwapWidthHeight;

    protected Context mContext;
    protected MxCameraHelper mCameraHelper;
    private MxImageDataConvertor mImageDataConvertor;
    private Rect mRectImgPlan;

    public MxBaseCameraPackage() {
    }

    public MxCameraHelper getCameraHelper() {
        return mCameraHelper;
    }

    public void setCameraHelper(MxCameraHelper helper) {
        this.mCameraHelper = helper;
    }

    /**
     * These defaults do nothing, and isCameraStarted always reports false; subclasses can override
     * them.
     */
    public void openCamera(boolean front) { }

    public void closeCamera() { }

    public boolean isCameraStarted() { return false; }

    public void setUpCamera() { }

    public void startPreview() { }

    public void stopPreview() { }

    public void changeCameraFacing(boolean front) { }

    /**
     * Built once from whatever mContext holds at first call. If the constructor throws, the error
     * is logged, null is returned, and the next call tries again.
     */
    protected MxImageDataConvertor getImageDataConvertor() {
        try {
            if (mImageDataConvertor == null) {
                mImageDataConvertor = new MxImageDataConvertor(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
        return mImageDataConvertor;
    }

    /**
     * Moves element i to index (i + offset) % length, so {0,1,2,3} shifted by 1 gives {3,0,1,2}; a
     * negative offset would index out of range.
     */
    private int[] rightShiftArray(int[] sourceArray, int offset) {
        int length = sourceArray.length;
        int[] targetArray = new int[length];
        for (int ori = 0;ori < length;ori++){
            int pos = ori + offset;
            if (pos < length) {
                targetArray[pos] = sourceArray[ori];
            } else {
                targetArray[pos % length] = sourceArray[ori];
            }
        }
        return targetArray;
    }

    /**
     * Sets target[i] = source[(i + offset) % length], so {0,1,2,3} shifted by 1 gives {1,2,3,0}.
     */
    private int[] leftShiftArray(int[] sourceArray, int offset) {
        int length = sourceArray.length;
        int[] targetArray = new int[length];
        for (int ori = 0; ori < length; ori++){
            int pos = ori + offset;
            if (pos < length) {
                targetArray[ori] = sourceArray[pos];
            } else {
                targetArray[ori] = sourceArray[pos % length];
            }
        }
        return targetArray;
    }

    protected Rect generateFaceRect(MxPreviewDetail previewDetail,float left,float top,float w,float h){
        try {
            boolean shouldUpdate = false;
            //update the top-left corner index when the orientation changes
            if (previewDetail.orientation != mOrientationComparator) {
                //update everything on rotate
                shouldUpdate = true;
                // Example: 90 gives gear 1 and offset -1, so a right shift by 1 makes index 3
                // (right-top) the top-left; 180 gives 2 (right-bottom), 270 gives 1 (left-bottom),
                // 0 keeps 0. Only a negative orientation reaches leftShiftArray.
                int gear = previewDetail.orientation / 90;
                mShouldSwapWidthHeight = (gear % 2 == 0);
                //update corner indexes
                int[] shiftFaceIndexes = mFaceIndexes;
                int offsetIndex = gear % 4 * -1;
                if (offsetIndex > 0) {
                    shiftFaceIndexes = leftShiftArray(shiftFaceIndexes,offsetIndex);
                } else if (offsetIndex < 0){
                    shiftFaceIndexes = rightShiftArray(shiftFaceIndexes,offsetIndex * -1);
                }
                mLTPointIndex = shiftFaceIndexes[0];
                mOrientationComparator = previewDetail.orientation;
            }

            // Also runs when the orientation alone changed, because the swap flag decides how the
            // plane is laid out.
            if (previewDetail.previewWidth != mWidthComparator
                    || previewDetail.previewHeight != mHeightComparator
                    || shouldUpdate) {
                //generate rect of preview image
                if(mShouldSwapWidthHeight) {
                    mRectImgPlan = new Rect(0, 0, previewDetail.previewWidth, previewDetail.previewHeight);
                } else {
                    // At 90 or 270 degrees the image plane is turned, so its width is the preview
                    // height.
                    mRectImgPlan = new Rect(0, 0, previewDetail.previewHeight, previewDetail.previewWidth);
                }
                //generate each corner x
                mImgPlanArrayX[0] = mRectImgPlan.left;
                mImgPlanArrayX[1] = mRectImgPlan.left;
                mImgPlanArrayX[2] = mRectImgPlan.right;
                mImgPlanArrayX[3] = mRectImgPlan.right;
                //generate each corner y
                mImgPlanArrayY[0] = mRectImgPlan.top;
                mImgPlanArrayY[1] = mRectImgPlan.bottom;
                mImgPlanArrayY[2] = mRectImgPlan.bottom;
                mImgPlanArrayY[3] = mRectImgPlan.top;
                mWidthComparator = previewDetail.previewWidth;
                mHeightComparator = previewDetail.previewHeight;
            }

            //calculate face rect in newest plan after rotation
            float halfOfFaceWidth = w / 2;
            float centerX = left + halfOfFaceWidth;
            float halfOfFaceHeight = h / 2;
            float centerY = top + halfOfFaceHeight;
            Rect rectFace = new Rect((int)(centerX - halfOfFaceWidth),(int)(centerY - halfOfFaceHeight),(int)(centerX + halfOfFaceWidth),(int)(centerY + halfOfFaceHeight));
            int[] faceArrayX = new int[4];
            int[] faceArrayY = new int[4];
            //generate each corner x
            faceArrayX[0] = rectFace.left;
            faceArrayX[1] = rectFace.left;
            faceArrayX[2] = rectFace.right;
            faceArrayX[3] = rectFace.right;
            //generate each corner y
            faceArrayY[0] = rectFace.top;
            faceArrayY[1] = rectFace.bottom;
            faceArrayY[2] = rectFace.bottom;
            faceArrayY[3] = rectFace.top;


            //generate left, top, right and bottom
            int faceTop;
            int faceLeft;
            //right and bottom after rotation
            int faceW;
            int faceH;
            // Example: preview 640x480, orientation 90 and face (100,50,180,110). The corner is 3
            // at (480,0), so faceLeft = |0-50| = 50 and faceTop = |480-180| = 300. The rect is
            // then (50,300,110,380). faceW and faceH hold right and bottom, not sizes.
            if (mShouldSwapWidthHeight) {
                faceLeft = Math.abs(mImgPlanArrayX[mLTPointIndex] - faceArrayX[mLTPointIndex]);
                faceTop = Math.abs(mImgPlanArrayY[mLTPointIndex] - faceArrayY[mLTPointIndex]);
                faceW = rectFace.width() + faceLeft;
                faceH = rectFace.height() + faceTop;
            } else {
                faceLeft = Math.abs(mImgPlanArrayY[mLTPointIndex] - faceArrayY[mLTPointIndex]);
                faceTop = Math.abs(mImgPlanArrayX[mLTPointIndex] - faceArrayX[mLTPointIndex]);
                faceW = rectFace.height() + faceLeft;
                faceH = rectFace.width() + faceTop;
            }

            //Only return the face if it lies inside the preview
            if (faceLeft > 0
                    && faceTop > 0
                    && faceW < previewDetail.previewWidth
                    && faceH < previewDetail.previewHeight) {
                return new Rect(faceLeft, faceTop, faceW, faceH);
            }
        }catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
        return null;
    }

    /**
     * A null message is logged as the text "null", at debug level under TAG.
     */
    static void printLog(String message) {
        Log.d(TAG, "message: " + ((message == null) ? "null" : message));
    }
}
