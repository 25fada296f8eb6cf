/*
 * Runs a camera2 preview for the MxCallback host. openCamera picks a camera id, records its active
 * array and display orientation, and opens the device; startPreview only raises
 * mShouldStartPreview, so the capture session is built by whichever of onOpened or startPreview
 * happens second. The session repeats one preview request into the display surface and a YUV
 * ImageReader. Each image is repacked as NV21, kept in mLastPreviewDetail and sent on as JPEG or
 * NV21. Faces from each capture result are scaled onto that kept frame. The mIsCameraRequested and
 * mShouldStartPreview flags let a late device or session callback be dropped after closeCamera or
 * stopPreview.
 */
package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Wraps the android.hardware.camera2 API (API 21 and later). The device opens asynchronously, so
 * startPreview only asks for the session, which starts as soon as the device is open. Every
 * callback runs on the main thread.
 */
class MxCamera2APIPackage extends MxBaseCameraPackage {
	private static final String TAG = "MxCamera2APIPackage";

	/**
	 * Host-side receiver. onCamera2Preview gets JPEG or NV21 bytes as the format argument says.
	 * onCamera2FaceDetect gets a face box in frame pixels as left, top, width and height.
	 */
	public interface MxCallback {
		void onCamera2Preview(byte[] data, int w, int h, int orientation, int format, boolean isFront);

		/**
		 * faceData is either a JPEG cropped to the box or the whole NV21 frame, chosen by
		 * mCameraHelper.getOutFaceDataType().
		 */
		void onCamera2FaceDetect(byte[] faceData, int x, int y, int w, int h);
	}

	/**
	 * Each constructor sets only one of these two. createSession draws onto the TextureView when
	 * it is set, and otherwise onto the holder's surface.
	 */
	private TextureView mTextureView;
	private SurfaceHolder mSurfaceHolder;
	private MxCallback mCamera2APICallback;
	/**
	 * Device, session, image and capture callbacks on the handler overloads are all posted here,
	 * so the fields below are touched from one thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private CameraDevice mCameraDevice;
	private CameraCaptureSession mCaptureSession;
	private ImageReader mImageReader;
	/**
	 * Sensor rectangle that face bounds are expressed in; set in openCamera and needed by
	 * mCaptureCallback to scale faces.
	 */
	private Rect mActiveArraySize;
	/**
	 * Display rotation from MxSDKUtils.calculateCameraOrientation, passed unchanged with every
	 * frame. In the tests, a back sensor at 90 gives 90 and a front sensor at 270 gives 270.
	 */
	private int mOrientation;
	private boolean mIsFrontCamera;
	/**
	 * Cleared by closeCamera, so an open that completes afterwards closes the device instead of
	 * keeping it.
	 */
	private boolean mIsCameraRequested;
	/**
	 * Cleared by stopPreview, so a session configured afterwards is never used.
	 */
	private boolean mShouldStartPreview;
	/**
	 * True only after setRepeatingRequest has succeeded.
	 */
	private boolean mIsSessionStarted;

	/**
	 * The latest frame as NV21; capture results scale their faces to it.
	 */
	private MxPreviewDetail mLastPreviewDetail;

	/**
	 * Only stores its arguments; nothing is opened until openCamera.
	 */
	MxCamera2APIPackage(Context context, TextureView textureView, MxCallback callback) {
		this.mContext = context;
		this.mTextureView = textureView;
		this.mCamera2APICallback = callback;
	}

	MxCamera2APIPackage(Context context, SurfaceHolder surfaceHolder, MxCallback callback) {
		this.mContext = context;
		this.mSurfaceHolder = surfaceHolder;
		this.mCamera2APICallback = callback;
	}

	/**
	 * Opening finishes later in mStateCallback.onOpened. Any exception here is printed and logged,
	 * and mCameraDevice stays null.
	 */
	@Override
	public void openCamera(boolean front) {
		try {
			CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
			String frontId = null;
			String backId = null;
			for (String id : manager.getCameraIdList()) {
				Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
				// A camera with no LENS_FACING value is treated as a back camera. For each side,
				// the first id in list order wins.
				if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
					if (frontId == null) frontId = id;
				} else if (backId == null) {
					backId = id;
				}
			}
			// The front camera is used only when it is asked for and present.
			mIsFrontCamera = front && frontId != null;
			// If a front camera was asked for but none exists, mIsFrontCamera is false and the
			// back id is used.
			String cameraId = mIsFrontCamera ? frontId : backId;
			CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
			mActiveArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			mOrientation = MxSDKUtils.calculateCameraOrientation(mContext,
					characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION), mIsFrontCamera);

			// This is set before the open call so that onOpened can tell a wanted open from one
			// that closeCamera has since cancelled.
			mIsCameraRequested = true;
			// API 28 and later take the Executor overload. Older releases deliver mStateCallback
			// through mMainHandler.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				manager.openCamera(cameraId, MxMainThreadExecutor.getInstance(), mStateCallback);
			} else {
				manager.openCamera(cameraId, mStateCallback, mMainHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	/**
	 * Only the device is closed here; stopPreview is what tears down the session and the
	 * ImageReader. While opening is still pending, clearing the flag makes onOpened close the
	 * device.
	 */
	@Override
	public void closeCamera() {
		mIsCameraRequested = false;
		if (mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
	}

	/**
	 * Before the device is open, only the flag is recorded, and onOpened calls createSession
	 * later.
	 */
	@Override
	public void startPreview() {
		mShouldStartPreview = true;
		if (mCameraDevice != null) {
			createSession();
		}
	}

	/**
	 * The flags are cleared first so that an onConfigured still in flight is ignored. Failures in
	 * stopRepeating or close are logged, and the fields are reset and the reader closed
	 * regardless.
	 */
	@Override
	public void stopPreview() {
		mShouldStartPreview = false;
		mIsSessionStarted = false;
		try {
			if (mCaptureSession != null) {
				mCaptureSession.stopRepeating();
				mCaptureSession.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
		mCaptureSession = null;
		if (mImageReader != null) {
			mImageReader.close();
			mImageReader = null;
		}
	}

	public boolean isSessionStarted() {
		return mIsSessionStarted;
	}

	/**
	 * Builds the request before the session because onConfigured reuses it for the repeating
	 * request. Face detection is switched on only if the FD callback is registered at this moment;
	 * registering it later takes effect only with a new session. Failures are logged and leave
	 * mIsSessionStarted false.
	 */
	private void createSession() {
		try {
			// The reader has the helper's preview size, in YUV_420_888, and holds up to two
			// images, so acquireLatestImage can drop an older image while a newer one is waiting.
			mImageReader = ImageReader.newInstance(mCameraHelper.getPreviewWidth(),
					mCameraHelper.getPreviewHeight(), ImageFormat.YUV_420_888, 2);
			mImageReader.setOnImageAvailableListener(mImageAvailableListener, mMainHandler);

			// The TextureView's SurfaceTexture must already exist at this point.
			Surface previewSurface = (mTextureView != null)
					? new Surface(mTextureView.getSurfaceTexture()) : mSurfaceHolder.getSurface();
			CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			builder.addTarget(previewSurface);
			builder.addTarget(mImageReader.getSurface());
			if (mCameraHelper.isFDCallbackRegistered()) {
				builder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
						CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE);
			}
			final CaptureRequest request = builder.build();

			mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()),
					new CameraCaptureSession.StateCallback() {
						@Override
						public void onConfigured(CameraCaptureSession session) {
							try {
								// A session that configures after the preview was stopped is not used.
								if (!mShouldStartPreview) return;
								mCaptureSession = session;
								session.setRepeatingRequest(request, mCaptureCallback, mMainHandler);
								mIsSessionStarted = true;
							} catch (Exception e) {
								e.printStackTrace();
								printLog(e.getMessage());
							}
						}

						@Override
						public void onConfigureFailed(CameraCaptureSession session) {
							// Nothing is retried; mCaptureSession stays null and mIsSessionStarted
							// stays false.
							printLog("Capture session configuration failed");
						}
					}, mMainHandler);
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	/**
	 * Events are delivered on the main thread (by handler before API 28, by MxMainThreadExecutor
	 * from API 28).
	 */
	private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
		@Override
		public void onOpened(CameraDevice camera) {
			// A camera closed before it finished opening is not kept.
			if (!mIsCameraRequested) {
				camera.close();
				return;
			}
			mCameraDevice = camera;
			if (mShouldStartPreview) {
				createSession();
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
			camera.close();
			mCameraDevice = null;
		}

		@Override
		public void onError(CameraDevice camera, int error) {
			printLog("Camera error " + error);
			camera.close();
			mCameraDevice = null;
		}
	};

	/**
	 * Runs once per preview image: it copies the image, closes it, stores the frame, and then
	 * calls the host.
	 */
	private final ImageReader.OnImageAvailableListener mImageAvailableListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			try {
				// This takes the newest image and discards older ones; it returns null when none
				// is queued.
				Image image = reader.acquireLatestImage();
				if (image == null) return;
				int width = image.getWidth();
				int height = image.getHeight();
				// For 640x480 this is 307200 Y bytes plus 153600 chroma bytes, 460800 in all.
				byte[] nv21 = new byte[width * height * 3 / 2];
				Image.Plane[] planes = image.getPlanes();
				// NV21 is the Y plane followed by V and U interleaved, V first.
				copyPlane(planes[0], width, height, nv21, 0, 1);
				copyPlane(planes[2], width / 2, height / 2, nv21, width * height, 2);
				copyPlane(planes[1], width / 2, height / 2, nv21, width * height + 1, 2);
				long timeStamp = image.getTimestamp();
				// The image is closed as soon as its bytes are copied, so the reader's two slots
				// are free before the callbacks run.
				image.close();

				// Kept for mCaptureCallback, which pairs faces with whatever frame arrived last
				// rather than matching timestamps.
				mLastPreviewDetail = new MxPreviewDetail(nv21, width, height, mOrientation, ImageFormat.NV21, timeStamp);

				// If the output format is neither JPEG nor NV21, the frame is stored but not
				// delivered.
				if (mCamera2APICallback != null && mCameraHelper.isPreviewCallbackRegistered()) {
					int format = mCameraHelper.getOutImgFormat();
					if (format == MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_JPEG) {
						mCamera2APICallback.onCamera2Preview(getImageDataConvertor().generateJPEGFromNV21(nv21, width, height),
								width, height, mOrientation, format, mIsFrontCamera);
					} else if (format == MxFRCameraPreview.OUTPUT_IMAGE_FORMAT_NV21) {
						mCamera2APICallback.onCamera2Preview(nv21, width, height, mOrientation, format, mIsFrontCamera);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}
	};

	/**
	 * Does nothing until an FD callback is registered, a frame has arrived and the result carries
	 * a face array. After that, it makes one onCamera2FaceDetect call per face.
	 */
	private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			try {
				MxPreviewDetail frame = mLastPreviewDetail;
				Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
				if (mCamera2APICallback == null || !mCameraHelper.isFDCallbackRegistered()
						|| frame == null || faces == null) return;

				// Face bounds are in sensor active array coordinates; they are scaled to the frame.
				float scaleX = (float) frame.previewWidth / mActiveArraySize.width();
				float scaleY = (float) frame.previewHeight / mActiveArraySize.height();
				for (Face face : faces) {
					Rect bounds = face.getBounds();
					Rect faceRect = new Rect(
							(int) ((bounds.left - mActiveArraySize.left) * scaleX),
							(int) ((bounds.top - mActiveArraySize.top) * scaleY),
							(int) ((bounds.right - mActiveArraySize.left) * scaleX),
							(int) ((bounds.bottom - mActiveArraySize.top) * scaleY));
					// By default the whole NV21 frame is passed; only the cropped-JPEG type
					// replaces it with a crop to faceRect.
					byte[] faceData = frame.imageData;
					if (mCameraHelper.getOutFaceDataType() == MxFRCameraPreview.OUTPUT_FACE_DATA_CROPPED_JPEG) {
						faceData = getImageDataConvertor().generateJPEGFromNV21(frame.imageData,
								frame.previewWidth, frame.previewHeight, faceRect);
					}
					mCamera2APICallback.onCamera2FaceDetect(faceData, faceRect.left, faceRect.top,
							faceRect.width(), faceRect.height());
				}
			} catch (Exception e) {
				e.printStackTrace();
				printLog(e.getMessage());
			}
		}
	};

	/**
	 * Copies a w x h plane, honouring its row and pixel strides, into out from offset with
	 * outStride bytes between samples.
	 */
	private static void copyPlane(Image.Plane plane, int w, int h, byte[] out, int offset, int outStride) {
		// Absolute ByteBuffer.get leaves the buffer position untouched. For the out index, sample
		// (row, col) lands at offset + (row*w + col)*outStride, so with outStride 2 the samples
		// interleave with another plane's.
		ByteBuffer buffer = plane.getBuffer();
		int rowStride = plane.getRowStride();
		int pixelStride = plane.getPixelStride();
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				out[offset + (row * w + col) * outStride] = buffer.get(row * rowStride + col * pixelStride);
			}
		}
	}

	/**
	 * A null message, as exceptions may give, is logged as the text "null".
	 */
	static void printLog(String message) {
		Log.d(TAG, "message: " + ((message == null) ? "null" : message));
	}
}
