/*
 * Runs face detection from the Google Play services Vision library over a live camera preview and
 * reports preview frames and steady, centred faces through MxCallback. openCamera builds a
 * FaceDetector, wraps it in MxFaceDetector and builds a CameraSource that feeds it; startPreview
 * then starts that source on the surface holder and sizes the optional MxDetectorView. For each
 * frame, MxFaceDetector.detect stores the frame in mLastPreviewDetail and sends the preview
 * callback before the wrapped detector runs. A multiprocessor then hands each tracked face to its
 * own MxGraphicFaceTracker, which reads that stored frame, keeps per-face MxFaceMovement history
 * in mFaceMovementArray and reports through onVisionFaceDetect. openCamera must run before
 * startPreview, and changeCameraFacing repeats the whole stop, close, open and start sequence.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * mContext, mCameraHelper and getImageDataConvertor are not declared here and come from
 * MxBaseCameraPackage.
 */
class MxVisionAPIPackage extends MxBaseCameraPackage {

	private final static String TAG = "MxVisionAPIPackage";
	
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MxCallback mCameraAPICallback;
	/**
	 * Null whenever the camera is closed or openCamera failed; isCameraStarted only tests this
	 * field, so it is already true after openCamera and before startPreview.
	 */
	private CameraSource mCameraSource;
	/**
	 * Movement history keyed by the tracker face id; an entry is only created once that face
	 * overlaps the central band, and onMissing clears the whole map when a frame has no faces.
	 */
	private SparseArray<MxFaceMovement> mFaceMovementArray;
	/**
	 * mIsFaceDetected is written under mFDLock by the tracker callbacks and read without the lock
	 * in detect to flag preview frames.
	 */
	private boolean mIsFrontCameraInUse, mIsFaceDetected;
	
	/**
	 * Frame captured by detect and read by onUpdate; every onUpdate path sets it back to null, so
	 * when several faces are tracked in one frame only the first tracker called sees the frame
	 * data.
	 */
	private MxPreviewDetail mLastPreviewDetail;
	/**
	 * Converts the 0 to 3 rotation index in frame metadata into degrees for the callbacks.
	 */
	private static final SparseIntArray ROTATIONS = new SparseIntArray();
	/**
	 * Set from outside; when null, no face graphics are drawn and trackers made while it is null
	 * never get a graphic.
	 */
	public MxDetectorView mDetectorView;

	private final Lock mFDLock = new ReentrantLock();
	/**
	 * Angle limits are compared with the absolute Euler angles, and movement limits with the
	 * absolute change in face position between two successive samples of MxFaceMovement.
	 */
	private final int mMaxYAngleAllow = 15;
	private final int mMaxZAngleAllow = 15;
	private final int mMaxXMovementAllow = 10;
	private final int mMaxYMovementAllow = 10;

	/*
	 * Add the device orientation to rotation mapping into the list
	 */
	static {
		ROTATIONS.append(Surface.ROTATION_0, 0);
		ROTATIONS.append(Surface.ROTATION_90, 90);
		ROTATIONS.append(Surface.ROTATION_180, 180);
		ROTATIONS.append(Surface.ROTATION_270, 270);
	}

	/**
	 * Only stores references; no camera or detector exists until openCamera is called.
	 */
	MxVisionAPIPackage(Context mContext, SurfaceView mSurfaceView,
			SurfaceHolder mSurfaceHolder, MxCallback mFDCallback) {
		try {
			this.mContext = mContext;
			this.mSurfaceView = mSurfaceView;
			this.mSurfaceHolder = mSurfaceHolder;
			this.mCameraAPICallback = mFDCallback;
			mFaceMovementArray = new SparseArray<MxFaceMovement>();

		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	@Override
	public void setUpCamera() {
		
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void openCamera(boolean isFrontCamera) {
		try {
			// A size outside the range 0 to 1, for example 0 or 1.5, is skipped, and the detector
			// keeps its own default.
			float minFaceSize = mCameraHelper.getMinFaceSize();

			FaceDetector.Builder mBuilder = new FaceDetector.Builder(
					this.mContext);
			mBuilder.setClassificationType(FaceDetector.NO_CLASSIFICATIONS);
			mBuilder.setLandmarkType(FaceDetector.NO_LANDMARKS);
			mBuilder.setMode(FaceDetector.FAST_MODE);
			// Tracking keeps face ids stable across frames, which is what keys both the per-face
			// trackers and mFaceMovementArray.
			mBuilder.setTrackingEnabled(true);
			mBuilder.setProminentFaceOnly(mCameraHelper
					.isAllowProminentFaceOnly());

			if ((minFaceSize > 0.0f) && (minFaceSize <= 1.0f)) {
				mBuilder.setMinFaceSize(minFaceSize);
			}

			FaceDetector mFaceDetector = mBuilder.build();

			// The wrapper makes every frame pass through MxFaceDetector.detect first, and the
			// multiprocessor creates one MxGraphicFaceTracker for each new face id.
			MxFaceDetector mDetector = new MxFaceDetector(mFaceDetector);
			mDetector
					.setProcessor(new MultiProcessor.Builder(
							new MxGraphicFaceTrackerFactory()).build());

			// A detector that is not yet operational is only logged, and the camera source is
			// still built around it.
			if (!mDetector.isOperational()) {
				printLog("Face detector dependencies are not yet available.");
			}

			mIsFrontCameraInUse = isFrontCamera;
			int mPrevWidth = this.mCameraHelper.getPreviewWidth();
			int mPrevHeight = this.mCameraHelper.getPreviewHeight();

			printLog("Camera Preview Size - " + mPrevWidth + " X " + mPrevHeight);

			// The preview size and frame rate are requests; startPreview reads back the size the
			// source actually chose.
			mCameraSource = new CameraSource.Builder(mContext, mDetector)
					.setRequestedPreviewSize(mPrevWidth, mPrevHeight)
					.setAutoFocusEnabled(true)
					.setFacing((isFrontCamera) ? CameraSource.CAMERA_FACING_FRONT
							: CameraSource.CAMERA_FACING_BACK)
					.setRequestedFps(30.0f).build();
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	@Override
	public void closeCamera() {
		try {
			// The null check lets closeCamera be called twice, and clearing the field makes
			// isCameraStarted return false.
			if (this.mCameraSource != null) {
				this.mCameraSource.release();
				mCameraSource = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	@Override
	public void startPreview() {
		try {
			if (this.mCameraSource != null) {
				// Only IOException is caught here, so any other exception thrown by start reaches
				// the caller.
				this.mCameraSource.start(this.mSurfaceHolder);
				if (mDetectorView != null) {

					Size mSize = this.mCameraSource.getPreviewSize();
					// Example: a 1280 by 720 preview is passed to the view as 720 by 1280 in
					// portrait and as 1280 by 720 in landscape.
					int mMinSize = Math.min(mSize.getWidth(), mSize.getHeight());
					int mMaxSize = Math.max(mSize.getWidth(), mSize.getHeight());

					if (isPortraitMode()) {
						mDetectorView.setCameraInfo(mMinSize, mMaxSize, this.mCameraSource.getCameraFacing());
					} else {
						mDetectorView.setCameraInfo(mMaxSize, mMinSize, this.mCameraSource.getCameraFacing());
					}
					// Removes graphics left from an earlier preview.
					mDetectorView.clear();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	@Override
	public void stopPreview() {
		try {
			if (this.mCameraSource != null) {
				this.mCameraSource.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	@Override
	public boolean isCameraStarted() {
		return (this.mCameraSource != null);
	}

	@Override
	public void changeCameraFacing(boolean isFrontCamera) {
		// The order matters: the source is stopped before release, and openCamera must rebuild
		// mCameraSource with the new facing before startPreview can start it.
		this.stopPreview();
		this.closeCamera();
		this.openCamera(isFrontCamera);
		this.startPreview();
	}

	private boolean isPortraitMode() {
		// Any orientation other than portrait, including an undefined one, is treated as
		// landscape.
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return false;
		}
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		}

		return false;
	}

	/**
	 * Static, so the nested classes and the other methods all log under the same tag.
	 */
	static void printLog(String message) {
		Log.d(TAG, "message: " + ((message == null) ? "null" : message));
	}

	/**
	 * Maps a surface rotation index (0-3) to degrees; other values are returned unchanged.
	 */
	private int getRotationValue(int rotation) {
		int angle = rotation;
		switch (rotation) {
		case Surface.ROTATION_0: {
			angle = 0;
			break;
		}
		case Surface.ROTATION_90: {
			angle = 90;
			break;
		}
		case Surface.ROTATION_180: {
			angle = 180;
			break;
		}
		case Surface.ROTATION_270: {
			angle = 270;
			break;
		}
		}
		return angle;
	}

	/**
	 * Wraps the face detector to capture the frame data for the callbacks before detection.
	 */
	private class MxFaceDetector extends Detector {

		boolean bool = true;
		FaceDetector mDetector;

		MxFaceDetector(FaceDetector aDetector) {
			mDetector = aDetector;
		}

		@Override
		public SparseArray detect(Frame aFrame) {
			try {
				
				if (mCameraAPICallback != null) {

					// SparseIntArray returns 0 for a key it does not hold, so an unknown rotation
					// is reported as 0 degrees; index 1 becomes 90.
					int rotationNo = ROTATIONS.get(aFrame.getMetadata()
							.getRotation());

					if (mCameraHelper.isFDCallbackRegistered()) {
						// When no FD callback is registered, nothing is captured,
						// mLastPreviewDetail stays null and onUpdate never reaches the path that
						// reports faces.
						mLastPreviewDetail = null;

						mLastPreviewDetail = new MxPreviewDetail(aFrame.getGrayscaleImageData()
							.array(), aFrame.getMetadata().getWidth(), aFrame.getMetadata()
							.getHeight(), rotationNo, aFrame.getMetadata()
							.getFormat(), aFrame.getMetadata().getTimestampMillis());
					}

					if (mCameraHelper.isPreviewCallbackRegistered()) {
						// The JPEG format asks for the frame converted to JPEG, and NV21 for the raw
						// frame bytes. Any other value sends no preview callback at all.
						if (mCameraHelper.getOutImgFormat() == MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG) {
							// mIsFaceDetected still reflects earlier frames here, because the
							// trackers for this frame only run after detect returns.
							byte[] mData = getImageDataConvertor().generateJPEGFromNV21(
									aFrame.getGrayscaleImageData().array(),
									aFrame.getMetadata().getWidth(), aFrame
									.getMetadata().getHeight());
							mCameraAPICallback.onVisionPreview(mData, aFrame
									.getMetadata().getWidth(), aFrame
									.getMetadata().getHeight(), rotationNo,
									MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG, mIsFaceDetected);
						} else if (mCameraHelper.getOutImgFormat() == MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21) {
							mCameraAPICallback.onVisionPreview(aFrame
									.getGrayscaleImageData().array(), aFrame
									.getMetadata().getWidth(), aFrame
									.getMetadata().getHeight(), rotationNo,
									MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21, mIsFaceDetected);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
			
			// These detections go on to the multiprocessor set up in openCamera and so to the
			// trackers.
			return mDetector.detect(aFrame);
		}

		@Override
		public boolean isOperational() {
			return mDetector.isOperational();
		}

		// The wrapped detector holds the face model, so it is released with the wrapper.
		@Override
		public void release() {
			super.release();
			mDetector.release();
		}

	}

	/**
	 * Called once for each new face id, giving each tracked face its own tracker and graphic.
	 */
	private class MxGraphicFaceTrackerFactory implements
			MultiProcessor.Factory<Face> {
		public Tracker<Face> create(Face face) {
			return new MxGraphicFaceTracker();
		}
	}

	private class MxGraphicFaceTracker extends Tracker<Face> {

		private MxFaceGraphic mFaceGraphic;

		MxGraphicFaceTracker() {
			if (mDetectorView != null) {
				mFaceGraphic = new MxFaceGraphic(mDetectorView);
			}
		}

		@Override
		public void onNewItem(int faceId, Face item) {
			try {
				synchronized (mFDLock) {
					// Shares the lock with onMissing, which clears the flag.
					mIsFaceDetected = true;
				}
				if (mFaceGraphic != null) {
					mFaceGraphic.setId(faceId);
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}

		@Override
		public void onUpdate(Detector.Detections<Face> detectionResults,
				Face face) {
			try {

				// Null until this face has once overlapped the central band.
				MxFaceMovement mMovement = mFaceMovementArray.get(face.getId());
				// A matching timestamp ensures the stored frame is the one these detections came
				// from; otherwise the face history is reset in the else branch below.
				if (mLastPreviewDetail != null
						&& mLastPreviewDetail.timeStamp == detectionResults
								.getFrameMetadata().getTimestampMillis()) {

					//generating center bounding box FaceSize Adjustment
					Rect mBoundingBox = null;
					// For 0 or 180 degrees the band is centred on the width; for 90 or 270 the
					// height and width swap roles. Example: width 640 and an allowed area of 0.5
					// give midWidth 320, offset 160 and a band from 160 to 480 over the full
					// height.
					if (((mLastPreviewDetail.orientation / 90) % 2) == 0) {
						int midWidth = (mLastPreviewDetail.previewWidth / 2);
						int offsetW = (int) (midWidth * mCameraHelper.getMinHorizontalAllowedArea());
						mBoundingBox = new Rect((midWidth - offsetW), 0, (midWidth + offsetW), mLastPreviewDetail.previewHeight);
					} else {

						int midHeight = (mLastPreviewDetail.previewHeight / 2);
						int offsetH = (int) (midHeight * mCameraHelper.getMinHorizontalAllowedArea());
						mBoundingBox = new Rect((midHeight - offsetH), 0, (midHeight + offsetH), mLastPreviewDetail.previewWidth);
					}

					//generate realtime faceBounbdingBox.
					//left, top, right,bottom
					int l, t, r, b;
					int margin = 0;
					// With margin 0 this rebuilds the face rectangle from its position and size,
					// with coordinates truncated to int.
					float faceMidPointX = face.getPosition().x + face.getWidth() / 2;
					float faceMidPointY = face.getPosition().y + face.getHeight() / 2;

					float bbW = face.getWidth() / 2;
					float bbH = face.getHeight() / 2;
					l = (int) (faceMidPointX - bbW - margin);
					t = (int) (faceMidPointY - bbH - margin);
					r = (int) (faceMidPointX + bbW + margin);
					b = (int) (faceMidPointY + bbH + margin);
					Rect mFaceBoundingBox = new Rect(l, t, r, b);

					// Any overlap with the band counts, so a face only partly inside still passes;
					// Rect.intersect also shrinks mBoundingBox to the overlap.
					boolean mContainPoint = mBoundingBox.intersect(mFaceBoundingBox);

					if (mContainPoint) {
						if (mDetectorView != null && mFaceGraphic != null
								&& mCameraHelper.isShowFaceDetection()) {
							mDetectorView.add(mFaceGraphic);
							mFaceGraphic.updateFace(face);
						}

						if (mMovement == null) {
							mMovement = new MxFaceMovement();
							mFaceMovementArray.append(face.getId(), mMovement);
						}

						// Only frames that match by timestamp and overlap the band are fed, so
						// steadiness is built from an unbroken run of such frames.
						mMovement.feedMovement(face);
						
						boolean mIsValid = mMovement.isSteady();
						if (mIsValid) {
							if (mCameraAPICallback != null) {

								// The rectangle comes from the stored frame size and the face
								// geometry; a null result sends null data with only the face size.
								Rect mFaceRect = generateFaceRect(mLastPreviewDetail,
										face.getPosition().x,
										face.getPosition().y,
										face.getWidth(),
										face.getHeight());
								if (mFaceRect != null) {
									
									// The cropped JPEG type sends a JPEG cropped to the face
									// rectangle, without its coordinates. Any other type sends the
									// whole captured frame together with the rectangle.
									if (mCameraHelper.getOutFaceDataType() == MxFRCameraPreview.OUTPUT_FACE_DATA_CROPPED_JPEG) {
										byte[] mFaceJPEG = getImageDataConvertor().generateJPEGFromNV21(
											mLastPreviewDetail.imageData,
											mLastPreviewDetail.previewWidth,
											mLastPreviewDetail.previewHeight, mFaceRect);
										mCameraAPICallback.onVisionFaceDetect(mFaceJPEG,
											(int) face.getWidth(), (int) face.getHeight(),
											mLastPreviewDetail.orientation,
											face.getId(),
											0,0,0,0);
									} else {
										mCameraAPICallback.onVisionFaceDetect(
											mLastPreviewDetail.imageData,
											mLastPreviewDetail.previewWidth,
											mLastPreviewDetail.previewHeight,
											mLastPreviewDetail.orientation,
											face.getId(),
											mFaceRect.left, mFaceRect.top,
											mFaceRect.right,
											mFaceRect.bottom);
									}

								} else {
									mCameraAPICallback.onVisionFaceDetect(null,
										(int) face.getWidth(),
										(int) face.getHeight(),
										mLastPreviewDetail.orientation,
										face.getId(),
										0	, 0, 0, 0);
								}
							}
							 // Cleared so that other faces tracked in the same frame do not reuse
							 // this frame.
							 mLastPreviewDetail = null;
						} else {
							//Also clear last preview detail as the face is not steady yet in this callback frame
							mLastPreviewDetail = null;
							// A face that is in the band but not yet steady sends null data with
							// its real face id, unlike the -1 id sent when a face leaves the band
							// or is lost.
							if (mCameraAPICallback != null) {
								mCameraAPICallback.onVisionFaceDetect(null, 0,
									0,	0,
									face.getId(), 0,0,0,0);
							}
						}
					} else {

						// The face has left the band, so its graphic is removed, its history
						// restarts, and a -1 notice is sent only if history had been collected.
						if (mDetectorView != null) {
							mDetectorView.remove(mFaceGraphic);
						}
						// When valid face were not able to find in bounding
						// box. this means that we want to face should
						// move
						// towards face detection box in the preview and
						// re-start the alignment process.
						mLastPreviewDetail = null;
						if (mMovement != null) {
							mMovement.clearMovement();

							if (mCameraAPICallback != null) {
								mCameraAPICallback.onVisionFaceDetect(null, 0,
									0	, 0, -1, 0,0	, 0,0	);
							}
						}
					}
				} else {
					
					// When no frame was captured the face is still drawn, but a frame whose
					// timestamp does not match draws nothing.
					if (mLastPreviewDetail == null) {
						if (mDetectorView != null && mFaceGraphic != null
								&& mCameraHelper.isShowFaceDetection()) {
							mDetectorView.add(mFaceGraphic);
							mFaceGraphic.updateFace(face);
						}
					}

					mLastPreviewDetail = null;

					// Any mismatched frame resets this face's history, so steadiness needs
					// successive matched frames.
					if (mMovement != null) {
						mMovement.clearMovement();
						if (mCameraAPICallback != null) {
							mCameraAPICallback.onVisionFaceDetect(null, 0,
									0,
									0, -1, 0,
									0, 0,
									0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}

		@Override
		public void onMissing(Detector.Detections<Face> detectionResults) {
			try {
				if (mDetectorView != null) {
					mDetectorView.remove(mFaceGraphic);
				}

				// The global flag, map and stored frame are reset only when the frame holds no
				// faces at all; the -1 notice below is sent for every missing face.
				if (detectionResults.getDetectedItems() == null
						|| detectionResults.getDetectedItems().size() == 0) {
					mFDLock.lock();
					mIsFaceDetected = false;
					mFDLock.unlock();
					mFaceMovementArray.clear();
					mLastPreviewDetail = null;
				}

				if (mCameraAPICallback != null) {
					mCameraAPICallback.onVisionFaceDetect(null, 0, 0,
							0, -1, 0, 0,
							0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}

		@Override
		public void onDone() {
			// The face's entry in mFaceMovementArray stays until a frame with no faces clears the
			// map.
			if (mDetectorView != null) {
				mDetectorView.remove(mFaceGraphic);
			}
		}
	}

	/**
	 * Tracks recent angle and position samples of a face to decide whether it is steady.
	 */
	private class MxFaceMovement {

		final int MIN_FEED_COUNT = 5;

		int mFeedCount = 0;

		/**
		 * Position from the previous fed sample, used to measure the next movement.
		 */
		float mLastLeftPoint = 0.0f;

		float mLastTopPoint = 0.0f;

		/**
		 * Each list holds pass or fail flags for the most recent samples, at most three after
		 * trimming.
		 */
		ArrayList<Boolean> mEulerYData;

		ArrayList<Boolean> mEulerZData;

		ArrayList<Boolean> mLeftPointData;

		ArrayList<Boolean> mTopPointData;

		MxFaceMovement() {
			mEulerYData = new ArrayList<Boolean>();
			mEulerZData = new ArrayList<Boolean>();
			mLeftPointData = new ArrayList<Boolean>();
			mTopPointData = new ArrayList<Boolean>();
		}

		/**
		 * Same as the default constructor, but records the first sample immediately.
		 */
		MxFaceMovement(Face aFace) {
			mEulerYData = new ArrayList<Boolean>();
			mEulerZData = new ArrayList<Boolean>();
			mLeftPointData = new ArrayList<Boolean>();
			mTopPointData = new ArrayList<Boolean>();
			feedMovement(aFace);
		}

		/**
		 * Angle flags are added on every feed and movement flags from the second feed on, and the
		 * trimming below keeps at most three of each. Example: after five feeds both angle and
		 * movement lists hold the flags of feeds three to five, while after three feeds the
		 * movement list holds only two.
		 */
		public void feedMovement(Face mFace) {
			try {
				mFeedCount++;
				mEulerYData.add(
						(Math.abs(mFace.getEulerY()) < mMaxYAngleAllow));
				mEulerZData.add(
						(Math.abs(mFace.getEulerZ()) < mMaxZAngleAllow));
				
				if (mFeedCount > 1) {
					
					mLeftPointData.add((Math.abs(
							mLastLeftPoint - mFace.getPosition().x) < mMaxXMovementAllow));
					mTopPointData.add((Math.abs(
							mLastTopPoint - mFace.getPosition().y) < mMaxYMovementAllow));
				}
				
				mLastLeftPoint = mFace.getPosition().x;
				mLastTopPoint = mFace.getPosition().y;
				
				// keep only the last 3 samples of each kind
				if (mFeedCount > 3) {

					if (mEulerYData.size() > 3) {
						mEulerYData.remove(0);
					}
					if (mEulerZData.size() > 3) {
						mEulerZData.remove(0);
					}
					if (mLeftPointData.size() > 3) {
						mLeftPointData.remove(0);
					}
					if (mTopPointData.size() > 3) {
						mTopPointData.remove(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}

		/**
		 * Steady means at least the configured number of feeds, and then no false flag in the
		 * windows of each enabled check; an exception counts as not steady.
		 */
		public boolean isSteady() {
			try {
				// Example: with a minimum of 1 and motion checking on, the first feed is already
				// steady, because the movement lists are still empty and contain no false.
				if (mFeedCount >= mCameraHelper.getMinSuccessiveFDCount()) {
					// In below secondary check, we make sure all recent
					// detection results have angles and points less
					// then Max allowed values.
					if (mCameraHelper.isAngleAccuracyApplied()) {
						if (mEulerYData.contains(false) || mEulerZData.contains(false)) {
							return false;
						}
					}
					if (mCameraHelper.isMotionAccuracyApplied()) {
						if (mLeftPointData.contains(false) || mTopPointData.contains(false)) {
							return false;
						}
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
			return false;
		}

		/**
		 * Resets the history but leaves this object in mFaceMovementArray, so the face starts
		 * counting again from zero.
		 */
		public void clearMovement() {
			try {
				mFeedCount = 0;
				mLastLeftPoint = 0.0f;
				mLastTopPoint = 0.0f;
				mEulerYData.clear();
				mEulerZData.clear();
				mLeftPointData.clear();
				mTopPointData.clear();
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}

		/**
		 * Builds a single log line with the feed count, last position and the four flag windows.
		 */
		public void printData(String title) {
			try {
				String str = "CFO30A : CLIB : Movement : " + title;
				str += " | FeedCount= " + this.mFeedCount;
				str += " | L= " + this.mLastLeftPoint;
				str += " | T= " + this.mLastTopPoint;

				String eData = "";
				if (this.mEulerYData != null) {
					for (int i = 0; i < this.mEulerYData.size(); i++) {
						eData += String.valueOf(this.mEulerYData.get(i)) + ", ";
					}
				}
				str += " | EY{ " + eData + "}";

				String ezData = "";
				if (this.mEulerZData != null) {
					for (int i = 0; i < this.mEulerZData.size(); i++) {
						ezData += String.valueOf(this.mEulerZData.get(i)) + ", ";
					}
				}
				str += " | EZ{ " + ezData + "}";

				String lData = "";
				if (this.mLeftPointData != null) {
					for (int i = 0; i < this.mLeftPointData.size(); i++) {
						lData += String.valueOf(this.mLeftPointData.get(i)) + ", ";
					}
				}
				str += " | L{ " + lData + "}";

				String tData = "";
				if (this.mTopPointData != null) {
					for (int i = 0; i < this.mTopPointData.size(); i++) {
						tData += String.valueOf(this.mTopPointData.get(i)) + ", ";
					}
				}
				str += " | T{ " + tData + "}";

				printLog(str);
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}
	}

	/**
	 * onVisionPreview is sent for each frame in the selected format. onVisionFaceDetect is sent
	 * with face data for a steady face, with null data and the real id while the face is not
	 * steady, and with null data and id -1 when the face leaves the band or is lost.
	 */
	public static interface MxCallback {

		public void onVisionPreview(byte[] aData, int aPrevWidth,
				int aPrevHeight, int orientation, int aFormat,
				boolean aIsFaceDetected);
		
		public void onVisionFaceDetect(byte[] aFaceData,
									int aDataWidth, 
									int aDataHeight,
									int orientation,
									int aFaceId, 
									int left, 
									int top, 
									int right, 
									int bottom);
	}
	
}
