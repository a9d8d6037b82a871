package com.zaltatro.ktv.android.zone.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that lays its picture out by a display type and keeps a user transform (zoom and
 * pan) on top of that base layout.
 */
public class KtvImageViewTouchBase extends ImageView {

	/** How the picture is laid out before any zoom. */
	public enum DisplayType {
		/** At its own size, centred. */
		NONE,
		/** Scaled, up or down, to fit the view. */
		FIT_TO_SCREEN,
		/** Scaled down to fit the view when bigger than it, else at its own size. */
		FIT_IF_BIGGER
	}

	protected final Matrix baseMatrix = new Matrix();
	protected final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

	public KtvImageViewTouchBase(Context context) {
		this(context, null);
	}

	public KtvImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		displayType = type;
		resetLayout();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor may set its picture before this class's fields exist
		if (baseMatrix != null) {
			resetLayout();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetLayout();
	}

	/** The user's zoom over the base layout. */
	public float getScale() {
		float[] values = new float[9];
		userMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Lays the picture out again by the display type, without zoom. */
	protected void resetLayout() {
		baseMatrix.reset();
		userMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float fit = Math.min(vw / dw, vh / dh);
			float scale = displayType == DisplayType.FIT_TO_SCREEN ? fit
					: displayType == DisplayType.FIT_IF_BIGGER ? Math.min(1f, fit) : 1f;
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		applyMatrix();
	}

	/** Shows the base layout with the user transform, kept so that the picture covers the view where it can. */
	protected void applyMatrix() {
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(userMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = center(rect.left, rect.right, getWidth());
			float dy = center(rect.top, rect.bottom, getHeight());
			userMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		} else {
			drawMatrix.reset();
		}
		setImageMatrix(drawMatrix);
	}

	/** The shift that centres a side smaller than the view, or closes a gap at an edge. */
	private static float center(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
