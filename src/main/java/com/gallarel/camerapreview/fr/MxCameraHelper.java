package com.gallarel.camerapreview.fr;

/**
 * Plain holder for preview and face-detection options. It has no validation; all fields start at
 * zero or false until they are set.
 */
class MxCameraHelper {
	/**
	 * Camera Preview width
	 */
	private int mPreviewWidth;

	/**
	 * Camera Preview height
	 */
	private int mPreviewHeight;

	/**
	 * Image format which the callback receives
	 */
	private int mOutImgFormat;

	/**
	 * Face data type which should be shared
	 */
	private int mOutFaceDataType;

	/**
	 * This boolean variable indicates that onPreviewFrame instance should sending data or not
	 */
	private boolean mIsPreviewCallbackRegistered;

	/**
	 * This boolean variable indicates that The Face Detection's onFaceDetection instance should sending data or not
	 */
	private boolean mIsFDCallbackRegistered;

	/**
	 * This boolean variable indicates whether the face detection can be shown or not
	 */
	private boolean mShouldShowFaceDetection;

    /*
    * Face detection accuracy specs
    * */

	/**
	 * Face detection accuracy flag
	 */
	private boolean mApplyFDAccuracy;

	/**
	 * Face angle accuracy flag
	 */
	private boolean mApplyFaceAngleAccuracy;

	/**
	 * Face motion accuracy flag
	 */
	private boolean mApplyFaceMotionAccuracy;

	/**
	 * Minimum number of successive face detections
	 */
	private int mMinSuccessiveFDCount;

	/**
	 * Minimum face size
	 */
	private float mMinFaceSize;

	/**
	 * Whether only the prominent face is allowed
	 */
	private boolean mAllowProminentFaceOnly;

	/**
	 * Minimum horizontal allowed area
	 */
	private float mMinHorizontalAllowedArea;

	/**
	 * No defaults are applied, so a caller that never sets mMinSuccessiveFDCount or mMinFaceSize
	 * leaves them at 0.
	 */
	public MxCameraHelper() { }

	public int getPreviewWidth() {
		return mPreviewWidth;
	}

	/**
	 * Accepts any value; a zero preview size is left for readers of this class to handle.
	 */
	public void setPreviewWidth(int mPreviewWidth) {
		this.mPreviewWidth = mPreviewWidth;
	}

	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	public void setPreviewHeight(int mPreviewHeight) {
		this.mPreviewHeight = mPreviewHeight;
	}

	public int getOutImgFormat() {
		return mOutImgFormat;
	}

	public void setOutImgFormat(int mOutImgFormat) {
		this.mOutImgFormat = mOutImgFormat;
	}

	public int getOutFaceDataType() {
		return mOutFaceDataType;
	}

	public void setOutFaceDataType(int mOutFaceDataType) {
		this.mOutFaceDataType = mOutFaceDataType;
	}

	/**
	 * These flags only record a registration state; setting them does not register or unregister
	 * any callback.
	 */
	public boolean isPreviewCallbackRegistered() {
		return mIsPreviewCallbackRegistered;
	}

	public void setIsPreviewCallbackRegistered(boolean mIsPreviewCallbackRegistered) {
		this.mIsPreviewCallbackRegistered = mIsPreviewCallbackRegistered;
	}

	public boolean isFDCallbackRegistered() {
		return mIsFDCallbackRegistered;
	}

	public void setIsFDCallbackRegistered(boolean mIsFDCallbackRegistered) {
		this.mIsFDCallbackRegistered = mIsFDCallbackRegistered;
	}

	public boolean isShowFaceDetection() {
		return mShouldShowFaceDetection;
	}

	public void setShowFaceDetection(boolean mShouldShowFaceDetection) {
		this.mShouldShowFaceDetection = mShouldShowFaceDetection;
	}

	/**
	 * The accuracy flags are independent of each other, and setting one does not change the
	 * others.
	 */
	public boolean isFDAccuracyApplied() {
		return mApplyFDAccuracy;
	}

	public void applyFDAccuracy(boolean mApplyFDAccuracy) {
		this.mApplyFDAccuracy = mApplyFDAccuracy;
	}

	public boolean isAngleAccuracyApplied() {
		return mApplyFaceAngleAccuracy;
	}

	public void applyAngleAccuracy(boolean mApplyFaceAngleAccuracy) {
		this.mApplyFaceAngleAccuracy = mApplyFaceAngleAccuracy;
	}

	public boolean isMotionAccuracyApplied() {
		return mApplyFaceMotionAccuracy;
	}

	public void applyMotionAccuracy(boolean mApplyFaceMotionAccuracy) {
		this.mApplyFaceMotionAccuracy = mApplyFaceMotionAccuracy;
	}

	public int getMinSuccessiveFDCount() {
		return mMinSuccessiveFDCount;
	}

	/**
	 * Negative or zero counts are stored unchanged.
	 */
	public void setMinSuccessiveFDCount(int mMinSuccessiveFDCount) {
		this.mMinSuccessiveFDCount = mMinSuccessiveFDCount;
	}

	public float getMinFaceSize() {
		return mMinFaceSize;
	}

	public void setMinFaceSize(float mMinFaceSize) {
		this.mMinFaceSize = mMinFaceSize;
	}

	public boolean isAllowProminentFaceOnly() {
		return mAllowProminentFaceOnly;
	}

	public void setAllowProminentFaceOnly(boolean mAllowProminentFaceOnly) {
		this.mAllowProminentFaceOnly = mAllowProminentFaceOnly;
	}

	public float getMinHorizontalAllowedArea() {
		return mMinHorizontalAllowedArea;
	}

	public void setMinHorizontalAllowedArea(float mMinHorizontalAllowedArea) {
		this.mMinHorizontalAllowedArea = mMinHorizontalAllowedArea;
	}
}
