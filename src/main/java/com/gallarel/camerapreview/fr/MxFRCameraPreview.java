/*
 * Hosts a camera preview surface with a transparent detector overlay on top, sizes itself to the
 * preview's aspect ratio, and forwards preview frames and face-detection results from a camera
 * backend to client callbacks. The backend is one of three package objects: a Camera2 type choice
 * picks the Camera2 package on Lollipop and later or the Camera1 package below that, and any other
 * type uses the Vision package. A single MxCameraHelper is shared with whichever package is built
 * and holds preview size, output formats, detection options and callback-registration flags. The
 * camera actually starts only when a client has asked for preview and the surface exists, so start
 * requests and surface callbacks both funnel into startCamera. A package must first be built, from
 * the cameraAPIType attribute or setCameraAPIType, before start requests have any effect; until
 * then dispatch errors are caught and logged.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.gallarel.camerapreview.R;

/**
 * This class contains implementation of processing the raw camera frames and detecting the faces.
 *
 * @see MxFRCameraPreview#registerCallback(MxCallback)
 * @see MxFRCameraPreview#unregisterCallback()
 * @see MxFRCameraPreview#registerFDCallback(MxFDCallback)
 * @see MxFRCameraPreview#unregisterFDCallback()
 */

public class MxFRCameraPreview extends ViewGroup {

    /**
     * Tag that printLog writes every message under.
     */
    private static final String TAG = "MxFRCameraPreview";

    // Major, Minor, Revision versions.
    public static final String CODE_VERSION = "1.2.2";

    /**
     * Preview size used when no layout attributes are given or they lack previewWidth and
     * previewHeight.
     */
    private final int DefaultPreviewWidth = 640;
    private final int DefaultPreviewHeight = 480;
    private int mPreviewRatioX = 4;
    private int mPreviewRatioY = 3;

    // when true, the Camera1 API is used even where Camera2 is available
    private final boolean UseCamera1APIAbove5 = false;


    // image formats
    public static final int OUTPUT_IMAGE_FORMAT_JPEG = -11;
    /**
     * setOutputImageFormat accepts JPEG and NV21 only; passing the YUV420_888 value throws
     * IllegalArgumentException.
     */
    public static final int OUTPUT_IMAGE_FORMAT_NV21 = -12;
    public static final int OUTPUT_IMAGE_FORMAT_YUV420_888 = -13;

    // FD Output data type
    public static final int OUTPUT_FACE_DATA_CROPPED_JPEG = 20;
    /**
     * Reported back as outputFaceDataType in MxFDCallback.onFaceDetect, read from the helper at
     * delivery time.
     */
    public static final int OUTPUT_FACE_DATA_FULL_NV21 = 21;

    /**
     * Client listeners; null means frames or faces are dropped, since every package callback
     * checks for null before forwarding.
     */
    private MxCallback mFrCameraPreviewCallback;
    private MxFDCallback mFDCallback;
    /**
     * Records that the client asked for preview; set by startCameraPreview and cleared only by
     * stopCameraPreview, so a surface that appears later can start the camera.
     */
    private boolean mShouldStartCamera;
    /**
     * Facing passed to the package's openCamera on every (re)open.
     */
    private boolean mShouldUseFrontCamera;
    /**
     * Starts as -1 when no attribute is given, meaning no package; in every dispatch method a
     * value other than CAMERA_API_TYPE_CAMERA2 takes the Vision branch.
     */
    private int mCameraAPIType;
    /**
     * True between surface creation and destruction; startCamera does nothing while it is false.
     */
    private boolean mIsSurfaceAvailable;
    /**
     * Set after a package is built; setCameraAPIType uses it to decide whether a rebuild and a
     * stop are needed.
     */
    private boolean mIsCamPakInit;

    private Context mContext;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private TextureView mTextureView;
    private MxDetectorView mDetectorView;

    private MxCameraHelper mCameraHelper;
    /**
     * Preview width divided by preview height, e.g. 640 / 480 = 1.333; onMeasure scales the view
     * with it.
     */
    private double mPreviewResolutionRatio;

    public final static int CAMERA_API_TYPE_CAMERA2 = 0;
    public final static int CAMERA_API_TYPE_VISION = 1;

    /**
     * After setCameraAPIType at most one of these is non-null, the one matching the current type
     * and SDK level.
     */
    MxCameraAPIPackage mCameraAPIPackage;
    MxCamera2APIPackage mCamera2APIPackage;
    MxVisionAPIPackage mVisionAPIPackage;

    /**
     * Public Callback Interface
     */
    public interface MxCallback {
        void onPreview(byte[] data, int width, int height, int orientation, int format, boolean isFront);
    }

    /**
     * Face Detection Callback Interface
     */
    public interface MxFDCallback {
        void onFaceDetect(byte[] faceData, int x, int y, int w, int h, int outputFaceDataType, int faceRotX, int faceRotY, int faceRotZ, int faceBlinkProb);
    }

    /**
     * Each constructor funnels into initCameraPreview and catches its exceptions, so creating or
     * inflating the view never throws.
     */
    public MxFRCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initCameraPreview(context, attrs);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public MxFRCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initCameraPreview(context, attrs);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public MxFRCameraPreview(Context context) {
        super(context);
        try {
            initCameraPreview(context, null);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Fits the preview ratio inside the offered size: in portrait the height is width times ratio,
     * in landscape the width is height times ratio, and the other side shrinks when that
     * overflows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            final int orientation = this.getResources().getConfiguration().orientation;

            // Portrait with ratio 1.333: for 1080x1920 the height is 1440, which fits, giving
            // 1080x1440; for 1080x1200 the 1440 overflows, so the width becomes 1200 / 1.333 =
            // 900, giving 900x1200.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int calculatedHeight = (int) (width * mPreviewResolutionRatio);
                if (calculatedHeight > height) {
                    int adjustedWidth = (int) (height / mPreviewResolutionRatio);
                    setMeasuredDimension(adjustedWidth, height);
                } else {
                    setMeasuredDimension(width, calculatedHeight);
                }
            } else {


                // Landscape with ratio 1.333: for 1920x1080 the width is 1440, which fits, giving
                // 1440x1080; for 1200x1080 the width overflows, so the height becomes 1200 / 1.333
                // = 900.
                int calculatedWidth = (int) (height * mPreviewResolutionRatio);
                if (calculatedWidth > width) {
                    int adjustedHeight = (int) (width / mPreviewResolutionRatio);
                    setMeasuredDimension(width, adjustedHeight);
                } else {
                    setMeasuredDimension(calculatedWidth, height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Every child fills the whole view; for a child that is itself a ViewGroup, its own children
     * are laid out to the full size instead of the child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        try {
            for (int i = 0; i < getChildCount(); ++i) {
                final View child = getChildAt(i);
                if (child instanceof ViewGroup) {
                    final ViewGroup parent = (ViewGroup) child;

                    for (int j = 0; j < parent.getChildCount(); ++j) {
                        final View subChild = parent.getChildAt(j);
                        subChild.layout(0, 0, width, height);
                    }
                } else {
                    child.layout(0, 0, width, height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Callback Settings...
     */
    public void registerCallback(MxCallback callback) {
        // The helper is told a preview listener exists alongside storing it, so the shared helper
        // that the package holds sees the same registration state.
        try {
            this.mFrCameraPreviewCallback = callback;
            mCameraHelper.setIsPreviewCallbackRegistered(true);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public void unregisterCallback() {
        // Clearing the field stops forwarding at once, because the package callbacks check it
        // before each delivery.
        try {
            this.mFrCameraPreviewCallback = null;
            mCameraHelper.setIsPreviewCallbackRegistered(false);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Same pairing as registerCallback, for face-detection results.
     */
    public void registerFDCallback(MxFDCallback fdCallback) {
        try {
            this.mFDCallback = fdCallback;
            mCameraHelper.setIsFDCallbackRegistered(true);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public void unregisterFDCallback() {
        try {
            this.mFDCallback = null;
            mCameraHelper.setIsFDCallbackRegistered(false);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Switches the camera facing during preview. Only the Vision package supports this.
     */
    public void changeCamera(boolean shouldUseFrontCamera) {
        // Errors from a missing or closed Vision package are logged rather than thrown.
        try {
            changeCameraFacing(shouldUseFrontCamera);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Camera preview can be started / stopped using these functions once the app is up and running.
     *
     * @see MxFRCameraPreview#stopCameraPreview()
     */
    public void startCameraPreview(boolean shouldUseFrontCamera) {
        // Records the request first; if no surface exists yet, startCamera returns without effect
        // and surfaceCreated starts the camera once the surface arrives.
        try {
            mShouldStartCamera = true;
            mShouldUseFrontCamera = shouldUseFrontCamera;
            startCamera();
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public void stopCameraPreview() {
        // Cleared before stopping, so a surface recreated later does not restart the camera.
        mShouldStartCamera = false;
        try {
            stopCamera();
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Other Settings...
     */
    public void setPreviewResolution(int previewWidth, int previewHeight) {
        // Updates the helper and ratio, then requestLayout makes onMeasure reapply the new ratio;
        // the running camera is not reopened here.
        try {
            updatePreviewResolutionSize(previewWidth, previewHeight);
            invalidate();
            requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * @param camApiType (CAMERA_API_TYPE_CAMERA2 / CAMERA_API_TYPE_VISION) only
     */
    public void setCameraAPIType(int camApiType) {
        // Only the two type constants pass; anything else throws before any state changes.
        if (camApiType == CAMERA_API_TYPE_CAMERA2 || camApiType == CAMERA_API_TYPE_VISION) {
            try {
                // A call with the current type on an already built package does nothing; e.g.
                // switching from Vision to CAMERA2 stops Vision, builds the Camera2 or Camera1
                // package and restarts if preview was requested.
                if (!mIsCamPakInit || mCameraAPIType != camApiType) {
                    // The old package's camera is stopped and closed before the package is
                    // dropped, then all three packages are cleared, so only the one built by
                    // initCameraAPIPackage stays reachable.
                    if (mIsCamPakInit) stopCamera();
                    mCameraAPIPackage = null;
                    mCamera2APIPackage = null;
                    mVisionAPIPackage = null;

                    mCameraAPIType = camApiType;
                    initCameraAPIPackage();
                    // A preview that was asked for goes on with the new package.
                    if (mShouldStartCamera) startCamera();
                }

            } catch (Exception e) {
                // Unlike the other methods, errors here are printed but not passed to printLog.
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException("MxFRCameraPreview : setCameraAPIType - This Camera API type is not valid.");
        }
    }

    public int getCameraAPIType() {
        return mCameraAPIType;
    }

    public void showFaceDetection(boolean shouldShow) {
        try {
            mCameraHelper.setShowFaceDetection(shouldShow);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Get FaceDetection rendering state
     */
    public boolean isShowFaceDetection() {
        // Reads straight from the helper without a try block, so helper exceptions reach the
        // caller.
        return mCameraHelper.isShowFaceDetection();
    }

    public void setMinHorizontalAllowedArea(float area) {
        // The range check sits outside the try, so an out-of-range value throws to the caller
        // while helper errors are only logged; the same split applies to the other validated
        // setters.
        if (area >= 0.0f && area <= 1.0f) {
            try {
                mCameraHelper.setMinHorizontalAllowedArea(area);
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("MxFRCameraPreview : setMinHorizontalAllowedArea : Invalid proportional area. Area must be in the range of 0.0 to 1.0");
        }
    }

    public void setOutputImageFormat(int outImgFormat) {
        if (outImgFormat == OUTPUT_IMAGE_FORMAT_JPEG || outImgFormat == OUTPUT_IMAGE_FORMAT_NV21) {
            try {
                mCameraHelper.setOutImgFormat(outImgFormat);
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("MxFRCameraPreview : setImageFormat - This output format is not supported or valid");
        }
    }

    public int getOutputImageFormat() {
        return mCameraHelper.getOutImgFormat();
    }

    public void setOutputFaceDataType(int faceDataType) {
        if (faceDataType == OUTPUT_FACE_DATA_CROPPED_JPEG || faceDataType == OUTPUT_FACE_DATA_FULL_NV21) {
            try {
                mCameraHelper.setOutFaceDataType(faceDataType);
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("MxFRCameraPreview : setOutputFaceDataType - This output data type is not valid");
        }
    }

    public int getOutputFaceDataType() {
        return mCameraHelper.getOutFaceDataType();
    }

    public void setFaceAngleAccuracy(boolean enable) {
        try {
            mCameraHelper.applyAngleAccuracy(enable);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public void setFaceMotionAccuracy(boolean enable) {
        try {
            mCameraHelper.applyMotionAccuracy(enable);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * No range check is applied; the count goes to the helper as given.
     */
    public void setSuccessiveFDCount(int fdCount) {
        try {
            mCameraHelper.setMinSuccessiveFDCount(fdCount);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    public void setFaceDetectionSize(float faceSize) {
        // Face size is a proportion between 0.0 and 1.0 inclusive.
        if (faceSize >= 0.0f && faceSize <= 1.0f) {
            try {
                mCameraHelper.setMinFaceSize(faceSize);
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        } else {
            throw new IllegalArgumentException("MxFRCameraPreview : setFaceDetectionSize : Invalid proportional face size. Size must be in the range of 0.0 to 1.0");
        }
    }

    public void allowOnlyProminentFace(boolean setProminentFace) {
        try {
            mCameraHelper.setAllowProminentFaceOnly(setProminentFace);
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Internal Methods
     */
    private void initCameraPreview(Context context, AttributeSet attrs) throws Exception {
        // The helper is created first because updatePreviewResolutionSize and the setters below
        // all write into it.
        try {
            this.mContext = context;

            this.mCameraHelper = new MxCameraHelper();

            int previewWidth = DefaultPreviewWidth;
            int previewHeight = DefaultPreviewHeight;
            // -1 means no package is built here; one is built later by setCameraAPIType.
            int camApiType = -1;

            if (attrs != null) {
                TypedArray a = mContext.getTheme().obtainStyledAttributes(attrs, R.styleable.MxFRCameraPreview, 0, 0);
                try {
                    previewWidth = a.getInteger(R.styleable.MxFRCameraPreview_previewWidth, DefaultPreviewWidth);
                    previewHeight = a.getInteger(R.styleable.MxFRCameraPreview_previewHeight, DefaultPreviewHeight);
                    camApiType = a.getInteger(R.styleable.MxFRCameraPreview_cameraAPIType, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                    printLog(e.getMessage());
                } finally {
                    // The styled attribute array is recycled whether or not reading succeeded.
                    a.recycle();
                }
            }

            mCameraAPIType = camApiType;

            updatePreviewResolutionSize(previewWidth, previewHeight);

            mShouldStartCamera = false;
            mIsSurfaceAvailable = false;

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // a SurfaceView is used for every camera API
            mSurfaceView = new SurfaceView(mContext);

            // The surface is added before the detector view, so the overlay is drawn on top of the
            // preview.
            addView(mSurfaceView, params);

            mDetectorView = new MxDetectorView(mContext);
            mDetectorView.setBackgroundColor(Color.TRANSPARENT);
            addView(mDetectorView, params);

            if (mSurfaceView != null) {
                // The holder callback is how this view learns the surface exists, which gates
                // every camera start.
                mSurfaceHolder = mSurfaceView.getHolder();
                mSurfaceHolder.addCallback(mSurfaceHolderCallback);
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            } else if (mTextureView != null) {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }

            // Default settings: the full horizontal area allowed, JPEG frames and cropped JPEG
            // faces.
            setMinHorizontalAllowedArea(1.0f);

            setOutputImageFormat(OUTPUT_IMAGE_FORMAT_JPEG);
            setOutputFaceDataType(OUTPUT_FACE_DATA_CROPPED_JPEG);

            // Built only when the layout named an API type; otherwise the client must call
            // setCameraAPIType.
            if (mCameraAPIType != -1) initCameraAPIPackage();

        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Builds one package and hands it the shared helper; mIsCamPakInit is set only if construction
     * got that far without an exception.
     */
    private void initCameraAPIPackage() throws Exception {
        try {
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                // On Lollipop and later the Camera2 package is used, otherwise the Camera1
                // package, both under the same CAMERA2 type value.
                if (shouldUseCamera2API()) {
                    printLog("Camera2 Package Init");
                    if (mTextureView != null)
                        mCamera2APIPackage = new MxCamera2APIPackage(mContext, mTextureView, mCamera2APICallback);
                    else if (mSurfaceView != null)
                        mCamera2APIPackage = new MxCamera2APIPackage(mContext, mSurfaceHolder, mCamera2APICallback);
                    mCamera2APIPackage.setCameraHelper(mCameraHelper);
                } else {
                    printLog("Camera Package Init");
                    mCameraAPIPackage = new MxCameraAPIPackage(mContext, mSurfaceView, mSurfaceHolder, mCameraAPICallback);
                    mCameraAPIPackage.setCameraHelper(mCameraHelper);
                }
            } else {
                printLog("Vision Package Init");
                mVisionAPIPackage = new MxVisionAPIPackage(mContext, mSurfaceView, mSurfaceHolder, mVisionAPICallback);
                mVisionAPIPackage.setCameraHelper(mCameraHelper);
                // Only the Vision package receives the overlay view.
                mVisionAPIPackage.mDetectorView = mDetectorView;
            }
            mIsCamPakInit = true;
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Writes both dimensions to the helper and derives the ratio; e.g. 1280 x 720 gives 1.777.
     */
    private void updatePreviewResolutionSize(int previewWidth, int previewHeight) {
        try {
            mCameraHelper.setPreviewWidth(previewWidth);
            mCameraHelper.setPreviewHeight(previewHeight);
            // A height of 0 gives an infinite or NaN ratio, which then skews onMeasure.
            mPreviewResolutionRatio = (double) previewWidth / previewHeight;
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Closes first so reopening, for example with a different facing, does not hold the previous
     * camera.
     */
    private void openCamera() throws Exception {
        try {
            closeCamera();
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                if (shouldUseCamera2API()) {
                    mCamera2APIPackage.openCamera(mShouldUseFrontCamera);
                } else {
                    mCameraAPIPackage.openCamera(mShouldUseFrontCamera);
                }
            } else {
                mVisionAPIPackage.openCamera(mShouldUseFrontCamera);
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Same type and SDK dispatch as openCamera; an exception from an absent package is logged and
     * swallowed.
     */
    private void closeCamera() throws Exception {
        try {
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                if (shouldUseCamera2API()) {
                    mCamera2APIPackage.closeCamera();
                } else {
                    mCameraAPIPackage.closeCamera();
                }
            } else {
                mVisionAPIPackage.closeCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Dispatches to the same package that openCamera used, chosen by the same checks.
     */
    private void startPreview() throws Exception {
        try {
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                if (shouldUseCamera2API()) {
                    mCamera2APIPackage.startPreview();
                } else {
                    mCameraAPIPackage.startPreview();
                }
            } else {
                mVisionAPIPackage.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Same dispatch again; stopCamera calls this before closing.
     */
    private void stopPreview() throws Exception {
        try {
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                if (shouldUseCamera2API()) {
                    mCamera2APIPackage.stopPreview();
                } else {
                    mCameraAPIPackage.stopPreview();
                }
            } else {
                mVisionAPIPackage.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    private void setUpCamera() throws Exception {
        try {
            // only the Camera1 package needs an explicit setup step
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2 && !shouldUseCamera2API()) {
                mCameraAPIPackage.setUpCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Runs only with a surface; the full cycle stops any running preview, opens, lets Camera1 set
     * up, then starts, and setUpCamera must sit between open and start.
     */
    private void startCamera() throws Exception {
        try {
            if (mIsSurfaceAvailable) {
                stopCamera();
                openCamera();
                setUpCamera();
                startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * The preview is stopped before the camera is closed.
     */
    private void stopCamera() throws Exception {
        try {
            stopPreview();
            closeCamera();
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * Any failure, such as no Vision package, is logged and the facing stays unchanged.
     */
    private void changeCameraFacing(boolean shouldUseFrontCamera) throws Exception {
        try {
            // switching facing is only supported by the Vision package
            if (mCameraAPIType != CAMERA_API_TYPE_CAMERA2) {
                mVisionAPIPackage.changeCameraFacing(shouldUseFrontCamera);
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
    }

    /**
     * For Camera2 a session that has not started falls through to the final false; any exception
     * also yields false.
     */
    private boolean isCameraPreviewing() throws Exception {
        try {
            if (mCameraAPIType == CAMERA_API_TYPE_CAMERA2) {
                if (shouldUseCamera2API()) {
                    if (mCamera2APIPackage.isSessionStarted())
                        return true;
                } else {
                    return mCameraAPIPackage.isCameraStarted();
                }
            } else {
                return mVisionAPIPackage.isCameraStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            printLog(e.getMessage());
        }
        return false;
    }

    /**
     * SURFACE HOLDER INTERFACE IMPLEMENTATION
     */
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag is set before startCamera because startCamera checks it.
            mIsSurfaceAvailable = true;
            if (mShouldStartCamera) {
                try {
                    startCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    printLog(e.getMessage());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Only a running preview is restarted, with setup repeated for the new size; the
            // camera is not reopened.
            try {
                if (!isCameraPreviewing()) return;
                stopPreview();
                setUpCamera();
                startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // mShouldStartCamera is left as is, so a recreated surface restarts the camera
            // automatically.
            mIsSurfaceAvailable = false;
            try {
                stopCamera();
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        }
    };

    /**
     * TEXTURE VIEW INTERFACE IMPLEMENTATION
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Mirrors surfaceCreated for a texture-based surface.
            mIsSurfaceAvailable = true;
            if (mShouldStartCamera) {
                try {
                    startCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    printLog(e.getMessage());
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            try {
                if (!isCameraPreviewing()) return;
                stopPreview();
                setUpCamera();
                startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells the TextureView it may release the SurfaceTexture once the
            // camera is stopped.
            mIsSurfaceAvailable = false;
            try {
                stopCamera();
            } catch (Exception e) {
                e.printStackTrace();
                printLog(e.getMessage());
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    /**
     * FOR CAMERA API
     */
    private MxCameraAPIPackage.MxCallback mCameraAPICallback = new MxCameraAPIPackage.MxCallback() {
        @Override
        public void onCameraPreview(byte[] data, int w, int h, int orientation, int camId, boolean isFront) {
            // Camera1 frames are forwarded unchanged to the client listener.
            if (mFrCameraPreviewCallback != null)
                mFrCameraPreviewCallback.onPreview(data, w, h, orientation, camId, isFront);
        }
    };

    /**
     * FOR CAMERA2 API
     */
    private MxCamera2APIPackage.MxCallback mCamera2APICallback = new MxCamera2APIPackage.MxCallback() {
        @Override
        public void onCamera2Preview(byte[] data, int w, int h, int orientation, int camId, boolean isFront) {
            if (mFrCameraPreviewCallback != null)
                mFrCameraPreviewCallback.onPreview(data, w, h, orientation, camId, isFront);
        }

        @Override
        public void onCamera2FaceDetect(byte[] faceData, int x, int y, int w, int h) {
            // Camera2 supplies no rotation or blink values, so zeros are passed for all four.
            if (mFDCallback != null)
                mFDCallback.onFaceDetect(faceData, x, y, w, h, mCameraHelper.getOutFaceDataType(), 0, 0, 0, 0);
        }
    };


    /**
     * FOR VISION API
     */
    private MxVisionAPIPackage.MxCallback mVisionAPICallback = new MxVisionAPIPackage.MxCallback() {
        @Override
        public void onVisionPreview(byte[] data, int w, int h, int orientation, int camId, boolean isFront) {
            if (mFrCameraPreviewCallback != null)
                mFrCameraPreviewCallback.onPreview(data, w, h, orientation, camId, isFront);
        }

        @Override
        public void onVisionFaceDetect(byte[] faceData, int x, int y, int w, int h, int faceRotX, int faceRotY, int faceRotZ, int faceBlinkProb) {
            // Vision results carry rotation and blink values, which are passed through along with
            // the helper's face data type.
            if (mFDCallback != null)
                mFDCallback.onFaceDetect(faceData, x, y, w, h, mCameraHelper.getOutFaceDataType(),
                        faceRotX, faceRotY, faceRotZ, faceBlinkProb);
        }
    };


    private boolean shouldUseCamera2API() throws Exception {
        // With the Camera1 override flag false, the Camera1 package is chosen only below Lollipop.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !UseCamera1APIAbove5;
    }

    /**
     * Static so the constructors' and helpers' catch blocks can log; a null message is written as
     * the text null.
     */
    static void printLog(String msg) {
        Log.d(TAG, "message: " + (msg != null ? msg : "null"));
    }
}
