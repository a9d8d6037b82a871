/*
 * Callback contract for the start and the end of a WheelView scroll; each callback receives the
 * wheel.
 */
package com.zaltatro.ktv.android.zone.adapter;

public interface OnWheelScrollListener {
    /**
     * 滚动开始
     */
	void onScrollingStarted(WheelView wheelview);

	/**
     * 滚动结束
     */
	void onScrollingFinished(WheelView wheelview);
}
