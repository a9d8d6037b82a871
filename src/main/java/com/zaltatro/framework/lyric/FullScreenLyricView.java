package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Lyric view of many rows: the row being sung in the middle, sung word by word in the front
 * colour, the rows before and after it above and below, as many as fit.
 */
public class FullScreenLyricView extends LyricView {
	/** Vertical shift of all rows, in pixels (a slide in progress). */
	protected float slideOffset;

	public FullScreenLyricView(Context context) {
		super(context, null);
	}

	public FullScreenLyricView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public FullScreenLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Distance from one row's baseline to the next. */
	protected float getLineHeight() {
		return textSize + rowMargin;
	}

	@Override
	protected synchronized void drawRow(Canvas canvas) {
		String[][] words = lyricData.getWords();
		int onRow = lyricData.getRowIndex();
		int onWord = lyricData.getWordIndex();
		float lineHeight = getLineHeight();
		float centerY = getHeight() / 2.0f + fontHeight / 2.0f + rowOffset + slideOffset;
		for (int i = 0; i < words.length; i++) {
			float y = centerY + (i - onRow) * lineHeight;
			if (y < topPadding || y - fontHeight > getHeight() - bottomPadding) {
				continue;
			}
			String line = join(words[i], words[i].length - 1);
			float x = Math.max(leftPadding, (getWidth() - paint.measureText(line)) / 2);
			paint.setColor(unplayedColor);
			canvas.drawText(line, x, y, paint);
			if (i == onRow && onWord >= 0) {
				float sung = paint.measureText(join(words[i], onWord)) - lyricData.getMoveX();
				canvas.save();
				canvas.clipRect(x, y - textSize, x + sung, y + textSize / 2.0f);
				paint.setColor(playedColor);
				canvas.drawText(line, x, y, paint);
				canvas.restore();
				paint.setColor(unplayedColor);
			}
		}
	}

	@Override
	protected void drawMessage(Canvas canvas) {
		paint.setColor(playedColor);
		float x = (getWidth() - paint.measureText(message)) / 2;
		float y = getHeight() / 2.0f + fontHeight / 2.0f + rowOffset;
		canvas.drawText(message, x, y, paint);
	}

	/** The row's words up to and including the last index. */
	private static String join(String[] words, int last) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= last && i < words.length; i++) {
			sb.append(words[i]);
		}
		return sb.toString();
	}
}
