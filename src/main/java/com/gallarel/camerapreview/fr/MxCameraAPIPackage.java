/*
 * Wraps the legacy android.hardware.Camera API to open the front or back camera, configure its
 * preview, and resize a SurfaceView to the preview's aspect. Each preview frame is forwarded to an
 * MxCallback together with the preview size, orientation and format captured during setup. Calls
 * must run in order: openCamera fills mCamera and mCameraInfo, setUpCamera reads both, and
 * startPreview then attaches the surface and frame callback. stopPreview detaches the callback
 * before stopping, and closeCamera releases everything. A face-detection listener keeps a
 * debounced flag whose writes go through mFDLock.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class MxCameraAPIPackage extends MxBaseCameraPackage {
	private static final String TAG = "MxCameraAPIPackage";

	public interface MxCallback {
		void onCameraPreview(byte[] data, int width, int height, int orientation,
				int imgFormat, boolean isCallbackBuffer);
	}

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private MxCallback mCameraAPICallback;

	private Camera mCamera;
	private Camera.CameraInfo mCameraInfo;

	private int mOrientation;
	private int mImageFormat;
	private int mPreviewWidth;
	private int mPreviewHeight;

	private boolean mIsFaceDetected;

	private int mFDCounter = 0;
	private final int MAX_FD_COUNTER = 5;
	private final Lock mFDLock = new ReentrantLock();

	MxCameraAPIPackage(Context context, SurfaceView surfaceView,
	                   SurfaceHolder surfaceHolder, MxCallback callback) {
		this.mContext = context;
		this.mSurfaceView = surfaceView;
		this.mSurfaceHolder = surfaceHolder;
		this.mCameraAPICallback = callback;
	}

	@Override
	public void openCamera(boolean front) {
		mCameraInfo = new Camera.CameraInfo();
		// The front camera is used only when more than one camera exists. In every other case the
		// back camera is opened.
		if (Camera.getNumberOfCameras() > 1 && front) {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
			// Info is read for the same facing, so later orientation math matches the opened
			// camera.
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraInfo);
		} else {
			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, mCameraInfo);
		}
	}

	@Override
	public void closeCamera() {
		if (mCamera != null) {
			mCamera.release();
			// Nulling the reference makes isCameraStarted report false.
			mCamera = null;
		}

		if (mCameraInfo != null) {
			mCameraInfo = null;
		}
	}

	@Override
	public boolean isCameraStarted() {
		return mCamera != null;
	}

	@Override
	public void setUpCamera() {
		// Parameters are applied first so that getPreviewSize returns the chosen size rather than
		// the default.
		setCameraParameters();

		Camera.Size size = mCamera.getParameters().getPreviewSize();

		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		// Yields height divided by width, for example 480/640 = 0.75 for a 640x480 preview.
		float aspectRatio = 1.0f / (1.0f * mPreviewWidth / mPreviewHeight);

		makeResizeForCameraAspect(aspectRatio);
	}

	@Override
	public void startPreview() {
		if (mCamera != null) {
			try {
				// The display must be attached before starting. If it throws, startPreview is
				// skipped and the error is only printed.
				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				// Each frame reaches mCameraAPICallback with isCallbackBuffer always passed as
				// true.
				mCamera.setPreviewCallback(mCameraPreviewCallback);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void stopPreview() {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame arrives during teardown.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
		}
	}

	private Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (mCameraAPICallback != null) {
				mCameraAPICallback.onCameraPreview(data, mPreviewWidth, mPreviewHeight,
						mOrientation, mImageFormat, true);
			}
		}
	};

	private Camera.FaceDetectionListener mFaceDetectionListener = new Camera.FaceDetectionListener() {
		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			if (faces.length > 0) {
				// The flag turns true on the sixth consecutive callback with faces, since the
				// counter must exceed 5. One empty callback resets the count and clears the flag.
				mFDCounter++;
				// A face counts as detected only after several successive detections
				if (mFDCounter > MAX_FD_COUNTER) {
					mFDLock.lock();
					mIsFaceDetected = true;
					mFDLock.unlock();
				}
			} else {
				mFDCounter = 0;
				if (mIsFaceDetected) {
					mFDLock.lock();
					mIsFaceDetected = false;
					mFDLock.unlock();
				}
			}
		}
	};


	/**
	 * Resize given view to proportions of preview aspect ration while keeping width
	 */
	private void makeResizeForCameraAspect(float cameraAspectRatio) {
		ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
		final int currentWidth = mSurfaceView.getWidth();
		// Because the ratio is height/width, this gives width × previewWidth / previewHeight. For
		// example, width 1080 with ratio 0.75 gives 1440. A width of 0 before layout gives 0.
		final int newHeight = (int) (currentWidth / cameraAspectRatio);
		// Layout is only requested when the height actually changes.
		if (newHeight != layoutParams.height) {
			layoutParams.height = newHeight;
			layoutParams.width = currentWidth;
			mSurfaceView.setLayoutParams(layoutParams);
			mSurfaceView.invalidate();
		}
	}

	private void setCameraParameters() {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			mImageFormat = parameters.getPreviewFormat();

			mOrientation = MxSDKUtils.calculateCameraOrientation(mContext,
					mCameraInfo.orientation, (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT));
			mCamera.setDisplayOrientation(getCorrectCameraOrientation());
			int desiredWidth = 640;
			int desiredHeight = 480;
			int bestWidth = 0;
			int bestHeight = 0;

			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			for (Camera.Size psize : previewSizes) {
				// Squared distance from 640x480. The starting best of 0x0 scores 640000, so any
				// closer size wins. For example, 800x600 scores 40000.
				int delta = ((bestWidth - desiredWidth) * (bestWidth - desiredWidth)) +
						((bestHeight - desiredHeight) * (bestHeight - desiredHeight));
				int newDelta = ((psize.width - desiredWidth) * (psize.width - desiredWidth)) +
						((psize.height - desiredHeight) * (psize.height - desiredHeight));
				if (newDelta < delta) {
					bestWidth = psize.width;
					bestHeight = psize.height;
				}
			}

			// The product stays 0 when no supported size beat 0x0, which leaves the camera's
			// default size.
			if (bestWidth * bestHeight > 0) {
				parameters.setPreviewSize(bestWidth, bestHeight);
			}

			List<String> sceneModes = parameters.getSupportedSceneModes();
			if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_PORTRAIT)) {
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_PORTRAIT);
			}
			// Preview size and scene mode are committed before focus mode. A failure applying
			// focus therefore keeps them.
			mCamera.setParameters(parameters);

			if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				mCamera.setParameters(parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	/**
	 * Method fixes inverted camera orientation for front camera
	 *
	 * @return Fixed orientation that should be used for Camera
	 */
	private int getCorrectCameraOrientation() {
		if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front-camera orientation is mirrored, for example 90 becomes 270 while 0 stays 0.
			return (360 - mOrientation) % 360;
		}
		return mOrientation;
	}

	/**
	 * Gets the optimal camera preview size
	 *
	 * @param w      width of the surface
	 * @param h      height of the surface
	 * @param params camera parameters
	 * @return optimal camera preview size
	 */
	private Camera.Size getBestPreviewSize(final int w, final int h,
	                                       final Camera.Parameters params) {

		final List<Camera.Size> sizes = params.getSupportedPreviewSizes();
		Camera.Size result = null;

		if (sizes == null)
			return null;

		final double ASPECT_TOLERANCE = 0.1;
		// The target is h/w but is compared with each size's width/height. For example, a
		// 1080x1920 surface gives about 1.78, which matches a 1920x1080 size.
		final double targetRatio = (double) h / w;

		double minDiff = Double.MAX_VALUE;

		for (final Camera.Size size : sizes) {
			final double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if (Math.abs(size.height - h) < minDiff) {
				result = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// If no size is within the aspect tolerance, the size with the nearest height is chosen
		// regardless of shape. Null is returned only when the size list itself is null.
		if (result == null) {
			minDiff = Double.MAX_VALUE;
			for (final Camera.Size size : sizes) {
				if (Math.abs(size.height - h) < minDiff) {
					result = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}

		return result;
	}

	static void printLog(String message) {
		// Logs at debug level under TAG.
		Log.d(TAG, "message: " + message);
	}
}
