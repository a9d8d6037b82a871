package com.zaltatro.framework.lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the lyrics with the play position: the screen sets the time on the data and asks the
 * views it was given to redraw.
 */
public class LyricManager {
	private final List<LyricView> views = new ArrayList<LyricView>();
	private LyricData lyricData;

	public void addLyricView(LyricView view) {
		if (view != null && !views.contains(view)) {
			views.add(view);
		}
	}

	public void setLyricData(LyricData lyricData) {
		this.lyricData = lyricData;
	}

	/** The play position, in ms from the song's start. */
	public void setCurrentTime(long time) {
		if (lyricData != null) {
			lyricData.setCurrentTime(time);
		}
	}

	public void refresh() {
		for (LyricView view : views) {
			view.refresh();
		}
	}

	/** Back to the start of the lyrics. */
	public void reset() {
		if (lyricData != null) {
			lyricData.reset();
		}
	}

	/** Lets go of the views and the data. */
	public void release() {
		views.clear();
		lyricData = null;
	}
}
