package com.gallarel.camerapreview.fr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Overlay view which draws graphics that identify the positions of detected faces.
 */
class MxDetectorView extends View {
	/**
	 * Guards the preview size, facing and graphic set, which are written from non-UI threads and
	 * read in onDraw.
	 */
	private final Object mLock = new Object();

	private static final String TAG = "MxDetectorView";
	public float mDensity;

	private int mPreviewWidth;
	private float mWidthScaleFactor = 1.0f;
	private int mPreviewHeight;
	private float mHeightScaleFactor = 1.0f;
	// 0 = back-facing, 1 = front-facing
	private int mFacing = 0;

	/**
	 * HashSet gives no draw order, and adding the same Graphic instance twice keeps a single
	 * entry.
	 */
	private Set<Graphic> mGraphics = new HashSet<>();
	private Context mContext;

	public MxDetectorView(Context context) {
		super(context);

		initDetectorView(context);
	}

	public MxDetectorView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initDetectorView(context);
	}

	public MxDetectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initDetectorView(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		synchronized (mLock) {
			// Scale factors are recomputed only when both preview dimensions are non-zero, which
			// avoids division by zero; otherwise the previous factors, initially 1.0, are kept.
			// For example, a 1080 px wide view over a 480 px preview gives 2.25.
			if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
				mWidthScaleFactor = (float) getWidth() / mPreviewWidth;
				mHeightScaleFactor = (float) getHeight() / mPreviewHeight;
			}
			for (Graphic graphic : mGraphics) {
				graphic.draw(canvas);
			}
		}
	}

	private void initDetectorView(Context context) {
		try {
			mContext = context;
			// scaledDensity includes the user's font scale, so stroke widths derived from it grow
			// with the font setting. If this fails, mDensity stays 0.
			mDensity = context.getResources().getDisplayMetrics().scaledDensity;
		} catch (Exception e) {
			e.printStackTrace();
			printLog(e.getMessage());
		}
	}

	/**
	 * Sets the camera attributes for size and facing direction, which informs how to transform image coordinates later.
	 */
	public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
		synchronized (mLock) {
			mPreviewWidth = previewWidth;
			mPreviewHeight = previewHeight;
			mFacing = facing;
		}
		// postInvalidate is used so these setters can be called from any thread.
		postInvalidate();
	}

	/**
	 * Removes all graphics from the overlay.
	 */
	public void clear() {
		synchronized (mLock) {
			mGraphics.clear();
		}
		postInvalidate();
	}

	/**
	 * Adds a graphic to the overlay.
	 */
	public void add(Graphic graphic) {
		synchronized (mLock) {
			mGraphics.add(graphic);
		}
		postInvalidate();
	}

	/**
	 * Removes a graphic from the overlay.
	 */
	public void remove(Graphic graphic) {
		synchronized (mLock) {
			mGraphics.remove(graphic);
		}
		postInvalidate();
	}

	/**
	 * Adjusts a horizontal value from the preview scale to the view scale.
	 */
	public float scaleX(float horizontal) {
		// This reads the factor outside mLock and uses the value from the last onDraw, not from
		// the latest setCameraInfo.
		return horizontal * mWidthScaleFactor;
	}

	/**
	 * Adjusts a vertical value from the preview scale to the view scale.
	 */
	public float scaleY(float vertical) {
		return vertical * mHeightScaleFactor;
	}

	/**
	 * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
	 * system, mirroring it for the front-facing camera.
	 */
	public float translateX(float x) {
		if (mFacing == 1) {
			// Mirrors around the view width for the front camera, so x = 0 in the preview maps to
			// the right edge.
			return getWidth() - scaleX(x);
		}
		return scaleX(x);
	}

	/**
	 * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
	 * system.
	 */
	public float translateY(float y) {
		return scaleY(y);
	}

	/**
	 * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
	 * this and implement the {@link Graphic#draw(Canvas)} method to define the
	 * graphics element.  Add instances to the overlay using {@link MxDetectorView#add(Graphic)}.
	 */
	public static abstract class Graphic {
		private MxDetectorView mDetectorView;

		public Graphic(MxDetectorView detectorView) {
			this.mDetectorView = detectorView;
		}

		/**
		 * Draw the graphic on the supplied canvas.  Drawing should use the following methods to
		 * convert to view coordinates for the graphics that are drawn:
		 * <ol>
		 * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of
		 * the supplied value from the preview scale to the view scale.</li>
		 * <li>{@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} adjust the
		 * coordinate from the preview's coordinate system to the view coordinate system.</li>
		 * </ol>
		 *
		 * @param canvas drawing canvas
		 */
		public abstract void draw(Canvas canvas);

		/**
		 * Adjusts a horizontal value of the supplied value from the preview scale to the view
		 * scale.
		 */
		public float scaleX(float horizontal) {
			// These duplicate the outer view's methods so subclasses can convert coordinates
			// without reaching into the view.
			return horizontal * mDetectorView.mWidthScaleFactor;
		}

		/**
		 * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
		 */
		public float scaleY(float vertical) {
			return vertical * mDetectorView.mHeightScaleFactor;
		}

		/**
		 * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
		 * system.
		 */
		public float translateX(float x) {
			if (mDetectorView.mFacing == 1) {
				return mDetectorView.getWidth() - scaleX(x);
			} else {
				return scaleX(x);
			}
		}

		/**
		 * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
		 * system.
		 */
		public float translateY(float y) {
			return scaleY(y);
		}

		public void postInvalidate() {
			mDetectorView.postInvalidate();
		}
	}

	static void printLog(String message) {
		Log.d(TAG, "message: " + message);
	}
}
