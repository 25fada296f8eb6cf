package com.gallarel.camerapreview.fr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.vision.face.Face;

/**
* Graphic instance for rendering a face bounding box within an associated
* graphic overlay view.
*/
class MxFaceGraphic extends MxDetectorView.Graphic {
	private static final float BOX_STROKE_WIDTH = 4.0f;
	private Paint mBoxPaint;

	/**
	 * Volatile, because updateFace runs on the detector thread while draw runs on the UI thread.
	 */
	private volatile Face mFace;
	@SuppressWarnings("unused")
	private int mFaceId;

	MxFaceGraphic(MxDetectorView detectorView) {
		super(detectorView);

		mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBoxPaint.setColor(Color.GREEN);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		// Multiplying by mDensity keeps the stroke thickness constant across screens; if mDensity
		// is 0 the stroke becomes a zero-width hairline.
		mBoxPaint.setStrokeWidth(BOX_STROKE_WIDTH*detectorView.mDensity);
	}

	void setId(int id) {
		this.mFaceId = id;
	}


	/**
	* Updates the face instance from the detection of the most recent frame.  Invalidates the relevant portions of the overlay to trigger a redraw.
	*/
	void updateFace(Face face) {
		mFace = face;
		postInvalidate();
	}

	/**
	 * Draws the face annotations for position on the supplied canvas.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Read once into a local, so a concurrent updateFace cannot swap the face in the middle of
		// a draw.
		Face face = mFace;
		if (face == null) {
			return;
		}

		// Draws a box around the detected face.
		final float x = translateX(face.getPosition().x + face.getWidth() / 2);
		final float y = translateY(face.getPosition().y + face.getHeight() / 2);
		float faceWidth = face.getWidth() / 2;
		float faceHeight = face.getHeight() / 2;

		final float x1 = x - scaleX(faceWidth);
		final float x2 = x + scaleX(faceWidth);
		final float y1 = y - scaleY(faceHeight);
		final float y2 = y + scaleY(faceHeight);

		canvas.drawRect(x1,y1,x2,y2, mBoxPaint);
	}
}
