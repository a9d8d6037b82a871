package com.zaltatro.framework.lyric;

import android.graphics.Paint;

/**
 * A song's lyrics, row by row and word by word, with the place of the play position in them.
 * Row times are absolute (ms from the song's start); word begin times are offsets from their
 * row's begin time. setCurrentTime places the position: the row is the last one begun (the first
 * before any), the word the last one begun in it (-1 before the first).
 */
public class LyricData {
	private final String[][] words;
	private final long[] rowBeginTimes;
	private final long[] rowTimes;
	private final long[][] wordBeginTimes;
	private final long[][] wordTimes;

	private long currentTime = 0;
	private int rowIndex = 0;
	private int wordIndex = -1;
	/** How much of the current word is sung, 0 to 1. */
	private float wordProgress = 0f;
	private float moveX = 0f;

	private boolean rowChanged = false;
	private boolean lyricChanged = true;
	private boolean positionChanged = false;
	/** True until the first setCurrentTime after making or reset. */
	private boolean firstSet = true;

	public LyricData(String[][] words, long[] rowBeginTimes, long[] rowTimes, long[][] wordBeginTimes, long[][] wordTimes) {
		this.words = words;
		this.rowBeginTimes = rowBeginTimes;
		this.rowTimes = rowTimes;
		this.wordBeginTimes = wordBeginTimes;
		this.wordTimes = wordTimes;
	}

	public String[][] getWords() {
		return words;
	}

	public long[] getRowBeginTimes() {
		return rowBeginTimes;
	}

	public long[] getRowTimes() {
		return rowTimes;
	}

	public long[][] getWordBeginTimes() {
		return wordBeginTimes;
	}

	public long[][] getWordTimes() {
		return wordTimes;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getWordIndex() {
		return wordIndex;
	}

	/**
	 * The width, in pixels of the last measuring paint, of the current word's part still to be
	 * sung.
	 */
	public float getMoveX() {
		return moveX;
	}

	/** Whether the last setCurrentTime moved to another row. */
	public boolean isRowChanged() {
		return rowChanged;
	}

	/** Whether the last setCurrentTime was the first one since the data was made or reset. */
	public boolean isLyricChanged() {
		return lyricChanged;
	}

	/** Whether the last setCurrentTime went back in time (a seek or a restart). */
	public boolean isPositionChanged() {
		return positionChanged;
	}

	public synchronized void setCurrentTime(long time) {
		int row = 0;
		for (int i = 0; i < rowBeginTimes.length; i++) {
			if (rowBeginTimes[i] <= time) {
				row = i;
			}
		}
		int word = -1;
		float progress = 0f;
		if (rowBeginTimes.length > 0 && rowBeginTimes[row] <= time) {
			long inRow = time - rowBeginTimes[row];
			for (int i = 0; i < wordBeginTimes[row].length; i++) {
				if (wordBeginTimes[row][i] <= inRow) {
					word = i;
				}
			}
			if (word >= 0) {
				long duration = wordTimes[row][word];
				long sung = inRow - wordBeginTimes[row][word];
				progress = duration <= 0 || sung >= duration ? 1f : (float) sung / duration;
			}
		}
		lyricChanged = firstSet;
		firstSet = false;
		rowChanged = row != rowIndex;
		positionChanged = time < currentTime;
		currentTime = time;
		rowIndex = row;
		wordIndex = word;
		wordProgress = progress;
	}

	/** Back to the start, as if no position had been set. */
	public synchronized void reset() {
		currentTime = 0;
		rowIndex = 0;
		wordIndex = -1;
		wordProgress = 0f;
		moveX = 0f;
		firstSet = true;
		lyricChanged = true;
	}

	/** Measures getMoveX with the paint a view draws with. */
	synchronized void measureMoveX(Paint paint) {
		if (wordIndex < 0 || rowIndex >= words.length) {
			moveX = 0f;
		} else {
			moveX = paint.measureText(words[rowIndex][wordIndex]) * (1f - wordProgress);
		}
	}
}
