/*
 * Callback contract that receives a WheelView and one int value.
 */
package com.zaltatro.ktv.android.zone.adapter;

public interface OnWheelClickedListener {
	void onClicked(WheelView wheelview, int i);
}
