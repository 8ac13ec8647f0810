/*
 * Zooms and pans by editing one Matrix that is applied as the image matrix, which only works with
 * the MATRIX scale type the constructor sets. Every touch goes first to a ScaleGestureDetector,
 * which scales about the pinch's focus. One-finger moves outside a pinch translate by the change
 * since the last event.
 */
package com.lordarel.lzwy.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch and pans with a drag; the zoom is capped by setMaxZoom.
 */
public class TouchImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mMaxZoom = 3f;
	/**
	 * The total scale applied so far, kept between 1 and mMaxZoom; the matrix itself holds no
	 * limit.
	 */
	private float mZoom = 1f;
	private float mLastX, mLastY;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// With mZoom 3.5, mMaxZoom 4 and a gesture factor of 1.5, the result 5.25
						// is clamped to 4, so the matrix is scaled by 4/3.5, about 1.14.
						float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
						float factor = zoom / mZoom;
						mZoom = zoom;
						mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						setImageMatrix(mMatrix);
						return true;
					}
				});
	}

	/**
	 * A new cap takes effect at the next pinch step; a zoom already past it is not undone here.
	 */
	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Skipping moves during a pinch, or with more than one finger, keeps a pinch from also
			// panning.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			// Updated even when no pan happened, so the first pan after a pinch starts from the
			// finger's current point.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		// Returning true keeps the moves after ACTION_DOWN coming to this view.
		return true;
	}
}
