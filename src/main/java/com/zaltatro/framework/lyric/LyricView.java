package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the lyric views: the data, the paint and the sizes and colours they draw with. A view
 * draws its rows by the play position LyricManager sets on the data (drawRow), or the message
 * when it has no lyrics (drawMessage).
 */
public abstract class LyricView extends View {
	protected LyricData lyricData;
	protected Paint paint;
	protected float textSize;
	/** Height of the text from its baseline up, for centring a row. */
	protected float fontHeight;
	/** Extra vertical offset of the rows. */
	protected float rowOffset;
	/** Space between two rows. */
	protected float rowMargin;
	protected float leftPadding;
	protected float rightPadding;
	protected float topPadding;
	protected float bottomPadding;
	/** Colour of what is sung, and of what is still to sing. */
	protected int playedColor;
	protected int unplayedColor;
	/** Drawn instead of the lyrics while there are none; null draws nothing. */
	protected String message;
	/** Makes the next refresh redraw the whole view. */
	protected boolean forceRefresh;

	public LyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float density = getResources().getDisplayMetrics().density;
		leftPadding = 10 * density;
		rightPadding = 10 * density;
		topPadding = 10 * density;
		bottomPadding = 10 * density;
		rowMargin = 10 * density;
		playedColor = 0xffffcc00;
		unplayedColor = 0xff666666;
		setTextSize(20 * density);
	}

	public void setRowMargin(float rowMargin) {
		this.rowMargin = rowMargin;
		forceRefresh = true;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		fontHeight = -metrics.ascent - metrics.descent;
		forceRefresh = true;
	}

	public void setFrontColor(int color) {
		playedColor = color;
		forceRefresh = true;
	}

	public void setLyricData(LyricData lyricData) {
		this.lyricData = lyricData;
		forceRefresh = true;
		postInvalidate();
	}

	public boolean canScroll() {
		return true;
	}

	/** Redraws by the data's current position. */
	public synchronized void refresh() {
		invalidate();
		forceRefresh = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(unplayedColor);
		if (lyricData == null || lyricData.getWords().length == 0) {
			if (message != null) {
				drawMessage(canvas);
			}
			return;
		}
		lyricData.measureMoveX(paint);
		drawRow(canvas);
	}

	protected abstract void drawRow(Canvas canvas);

	protected abstract void drawMessage(Canvas canvas);
}
