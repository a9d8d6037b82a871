package com.zaltatro.framework.lyric;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * FullScreenLyricView that the finger can drag up and down: on release the row that has come to
 * the middle gives the position to seek to (its begin time, at most the duration), which goes to
 * the SlidingListener.
 */
public class SlideLyricView extends FullScreenLyricView {

	public interface SlidingListener {
		void onSlideStart();

		/** The position, in ms, of the row the slide ended on. */
		void onSlideEnd(long position);

		long getCurrentPosition();

		long getDuration();
	}

	private SlidingListener slidingListener;
	private float downY;
	private boolean sliding;

	public SlideLyricView(Context context) {
		super(context);
	}

	public SlideLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSlidingListener(SlidingListener listener) {
		slidingListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lyricData == null || lyricData.getWords().length == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!sliding && Math.abs(event.getY() - downY) > textSize / 2) {
				sliding = true;
				if (slidingListener != null) {
					slidingListener.onSlideStart();
				}
			}
			if (sliding) {
				slideOffset = event.getY() - downY;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (sliding) {
				sliding = false;
				long position = positionOfMiddleRow();
				slideOffset = 0;
				invalidate();
				if (slidingListener != null) {
					slidingListener.onSlideEnd(position);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private long positionOfMiddleRow() {
		long[] rowBeginTimes = lyricData.getRowBeginTimes();
		int row = lyricData.getRowIndex() - Math.round(slideOffset / getLineHeight());
		row = Math.max(0, Math.min(rowBeginTimes.length - 1, row));
		long position = rowBeginTimes[row];
		if (slidingListener != null && slidingListener.getDuration() > 0) {
			position = Math.min(position, slidingListener.getDuration());
		}
		return position;
	}
}
