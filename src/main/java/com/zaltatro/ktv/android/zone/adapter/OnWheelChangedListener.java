/*
 * Callback contract that receives a WheelView and two int values.
 */
package com.zaltatro.ktv.android.zone.adapter;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheelview, int i, int j);
}
