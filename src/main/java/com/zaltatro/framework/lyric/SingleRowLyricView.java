/*
 * Draws the current lyric row as one line of text: the line is drawn whole, then redrawn in
 * playedColor clipped to the sung part, so the colour boundary moves as words are sung. When the
 * line is wider than the view and the sung part passes highlightRatio of the text area, the text
 * is shifted left over a time window taken from the remaining word times. drawRow reads row, word
 * and time from lyricData and records the dirty rectangle that refresh later uses for partial
 * invalidation. Gradient, outline and shadow effects are switched by the setters.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 单行歌词View
 */
public class SingleRowLyricView extends LyricView {

	// 用来确定歌词刷新区域
	private int dirtyLeft, dirtyTop, dirtyRight, dirtyBottom;
	// 歌词滚动参数
	private float highlightRatio = 0.75f;// 启用滚动需要的已唱部分宽度占歌词区域宽度的比例
	private float durationRatio = 0.3f;// 滚动时长占剩余歌词时间的比例
	/**
	 * scrollStartTime, scrollDuration and scrollDistance are captured only while scrollOffset is
	 * 0, so they stay fixed for the rest of a row until a row change resets scrollOffset.
	 */
	private float scrollStartTime;
	private float scrollDuration;
	private float scrollDistance;
	private float scrollOffset;
	private boolean highLight = false;
	private boolean textBorder = false;// 是否显示描边
	/**
	 * Lets refresh issue one more full invalidate after a change before it falls back to the dirty
	 * rectangle.
	 */
	private boolean invalidated = false;

	public SingleRowLyricView(Context context) {
		super(context, null);
	}

	public SingleRowLyricView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public SingleRowLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Synchronized with refresh so the dirty rectangle is not read while it is being rewritten.
	 */
	protected synchronized void drawRow(Canvas canvas) {
		if (lyricData == null || canvas == null) {
			return;
		}
		try {
			int w = getWidth();
			int h = getHeight();

			float textWidth = w - leftPadding - rightPadding;
			float x = 0;
			// The baseline centres fontHeight vertically, then moves down by rowOffset plus 2
			// pixels.
			float y = h / 2.0f + fontHeight / 2.0f;
			y += 1 * rowOffset + 2;

			int[] colors = new int[] { playedColor, unplayedColor };
			int[] colors1 = new int[2];
			// -1 is 0xffffffff (opaque white), so the sung-text gradient runs from white to
			// playedColor.
			colors1[0] = -1;
			colors1[1] = playedColor;
			int[] colors2 = new int[] { 0xffffffff, unplayedColor };

			// 根据歌曲的播放情况，取得当前播放行的歌词信息
			long sungTimeMs = lyricData.getCurrentTime();
			int totalRows = lyricData.getWords().length;
			int onRow = lyricData.getRowIndex();
			int onWord = lyricData.getWordIndex();
			float moveLocX = lyricData.getMoveX();

			// Clearing scrollOffset on a row change makes the block below recompute the scroll
			// start, duration and distance for the new row.
			boolean reset = lyricData.isRowChanged();
			if (reset) {
				scrollOffset = 0.0f;
			}

			StringBuilder sb = new StringBuilder();
			String[] words = lyricData.getWords()[onRow];
			int numOfWords = words.length;
			int highlightEnd = 0;
			// highlightEnd counts characters of words 0 through onWord inclusive, so the current
			// word is measured as sung; getMoveX() is later subtracted from that width to place
			// the clip edge.
			for (int i = 0; i < numOfWords; i++) {
				String word = words[i];
				sb.append(word);
				if (i <= onWord) {
					highlightEnd += word.length();
				}
			}
			String line = sb.toString();

			float allLen = paint.measureText(line);
			float widthOfHighlight = paint.measureText(sb.substring(0, highlightEnd));

			x = leftPadding;
			// Compares against the full width w; initView sets both paddings to 0, so this equals
			// textWidth.
			if (allLen > w) {
				if (widthOfHighlight / textWidth > highlightRatio) {
					long lineStartTime = lyricData.getRowBeginTimes()[onRow];
					long[] wordBeginTimes = lyricData.getWordBeginTimes()[onRow];

					// 计算当前字到行末字的剩余时间
					long durationMillis = wordBeginTimes[wordBeginTimes.length - 1] - wordBeginTimes[onWord];

					if (scrollOffset == 0.0f) {
						scrollStartTime = wordBeginTimes[onWord] + lineStartTime;
						scrollDuration = durationMillis * durationRatio;
						scrollDistance = allLen - w;
					}
					float delta = sungTimeMs - scrollStartTime;
					// Example: allLen 900 and w 600 give a distance of 300; 2000 ms left in the
					// row gives a duration of 600 ms; 300 ms after the start the offset is 150.
					// Before the start time (delta <= 0) the else branch jumps straight to the
					// full distance.
					if (delta > 0 && delta < scrollDuration) {
						scrollOffset = (delta / scrollDuration) * scrollDistance;
					} else {
						scrollOffset = scrollDistance;
					}
					if (scrollOffset > scrollDistance) {
						scrollOffset = scrollDistance;
					}

					x = leftPadding - scrollOffset;
				}
			} else {
				// Short lines are centred only when leftPadding is not positive, which initView
				// guarantees.
				if (leftPadding <= 0) {
					x = (w - allLen) / 2;
				}
			}

			float top = y - textSize;
			float cx = x + widthOfHighlight - moveLocX;
			float bottom = y;
			// The dirty region spans the full width and reaches 10 pixels above the text top and
			// 10 below the baseline.
			dirtyLeft = 0;
			dirtyTop = (int) (top - 10);
			dirtyRight = getWidth();
			dirtyBottom = (int) (bottom + 10);

			// 画歌词
			paint.setShader(null);
			canvas.drawText(line, x, y, paint);

			if (highLight) {
				Shader shader = new LinearGradient(x, top, x, bottom, colors2, null, Shader.TileMode.MIRROR);
				paint.setShader(shader);
				canvas.drawText(line, x, y, paint);
			}
			if (textBorder) {
				drawOutline(canvas, x, y, line);
			}

			// The clip runs from x to cx, so only the sung part is redrawn over the first pass;
			// restore removes the clip before later drawing.
			canvas.save();
			canvas.clipRect(x, top, cx, (bottom + textSize / 2.0f));

			paint.setShader(null);
			paint.setColor(playedColor);
			canvas.drawText(line, x, y, paint);
			if (highLight) {
				paint.setShader(null);
				canvas.drawText(line, x, y, paint);
				Shader shader1 = new LinearGradient(x, top, x, bottom, colors1, null, Shader.TileMode.MIRROR);
				paint.setShader(shader1);
				canvas.drawText(line, x, y, paint);
			}
			if (textBorder) {
				drawOutline(canvas, x, y, line);
			}
			canvas.restore();
			// Leaves the paint at unplayedColor, the colour the next frame's first pass draws
			// with.
			paint.setColor(unplayedColor);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		leftPadding = 0f;
		rightPadding = 0f;
	}

	public boolean canScroll() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int mode = MeasureSpec.getMode(heightMeasureSpec);
		// Without an exact height, the view asks for two text heights plus padding: textSize 30
		// and paddings of 10 each give 80.
		if (mode != MeasureSpec.EXACTLY) {
			height = (int) (2.0f * textSize + topPadding + bottomPadding);
		}
		setMeasuredDimension(width, height);
	}

	protected void drawMessage(Canvas canvas) {
		paint.setColor(playedColor);
		int w = getWidth();
		int h = getHeight();
		float textWidth = paint.measureText(message);
		float x = (w - textWidth) / 2;
		// Uses the same baseline formula as drawRow, so messages and lyrics sit at the same
		// height.
		float y1 = h / 2.0f + fontHeight / 2.0f;
		y1 += rowOffset + 2;
		paint.setShader(null);
		canvas.drawText(message, x, y1, paint);
		if (textBorder)
			drawOutline(canvas, x, y1, message);
	}

	/**
	 * 是否显示渐变高亮，默认不显示
	 */
	public void setHightLight(boolean isHightLight) {
		this.highLight = isHightLight;
	}

	/**
	 * 是否显示文字描边，默认不显示
	 */
	public void setTextBorder(boolean isTextBorder) {
		this.textBorder = isTextBorder;
	}

	/**
	 * 设置歌词效果是否需要阴影
	 */
	public void setShadowLayer(boolean showShadowLayer) {
		// A blur radius of 0 turns the shadow off.
		if (showShadowLayer)
			paint.setShadowLayer(1, 1, 1, Color.BLACK);
		else
			paint.setShadowLayer(0, 1, 1, Color.BLACK);
	}

	public synchronized void refresh() {
		if (lyricData == null)
			return;
		// After a lyric or position change, or a forced refresh, the view is fully invalidated and
		// invalidated is cleared. The next unchanged refresh is then also full, and later ones
		// repaint only the dirty rectangle.
		if (lyricData.isLyricChanged() || lyricData.isPositionChanged() || forceRefresh) {
			invalidate();
			invalidated = false;
			forceRefresh = false;
		} else {
			if (!invalidated) {
				invalidate();
				invalidated = true;
			} else {
				invalidate(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
			}
		}
	}

	// 绘制描边
	private void drawOutline(final Canvas canvas, float x, float y, String text) {
		// Saves the paint state, draws a stroked fake-bold copy as the outline, restores the
		// state, then redraws the fill on top so the stroke only shows around the glyph edges.
		Shader butState = paint.getShader();
		int colorState = paint.getColor();
		Paint.Style styleState = paint.getStyle();
		float strokeWidthState = paint.getStrokeWidth();
		boolean isFakeBoldTextState = paint.isFakeBoldText();
		paint.setShader(null);
		paint.setColor(Color.parseColor(""));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setFakeBoldText(true);
		canvas.drawText(text, x, y, paint);
		paint.setShader(butState);
		paint.setColor(colorState);
		paint.setStyle(styleState);
		paint.setStrokeWidth(strokeWidthState);
		paint.setFakeBoldText(isFakeBoldTextState);
		canvas.drawText(text, x, y, paint);
	}

}
