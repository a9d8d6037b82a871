/*
 * Turns touches into zoom and pan of the picture laid out by KtvImageViewTouchBase. Every change
 * goes into its userMatrix and is followed by applyMatrix, which moves the picture back over the
 * view. A pinch and a double tap both zoom through zoomBy, which keeps the user scale between 1
 * and MAX_SCALE.
 */
package com.zaltatro.ktv.android.zone.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture the user zooms with two fingers or a double tap (between its fitted size and four
 * times that) and pans with one finger while zoomed.
 */
public class ImageViewTouch extends KtvImageViewTouchBase {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap on a zoomed picture goes back to the fitted layout, and at scale 1
				// it doubles the zoom around the tapped point.
				if (getScale() > 1f) {
					resetLayout();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// The detector gives distances as previous position minus current, so they are
					// negated to make the picture follow the finger.
					userMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		// The target is clamped first and the step is derived from it: at scale 3 with factor 2
		// the target is min(4, 6) = 4, so f = 4/3.
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * factor));
		float f = target / getScale();
		userMatrix.postScale(f, f, focusX, focusY);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector sits out a pinch, so the fingers' movement is not taken as a scroll
		// as well.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the later events of each gesture coming to this view.
		return true;
	}
}
