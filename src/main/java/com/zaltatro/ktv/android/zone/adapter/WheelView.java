package com.zaltatro.ktv.android.zone.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items that turns to select one; its changing listeners hear the old and the new
 * index of each turn.
 */
public class WheelView extends NumberPicker {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener listener : changingListeners) {
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	/** Shows these items; the selection stays where it was when it is still in range. */
	public void setItems(String[] items) {
		int current = getValue();
		// the displayed values must never be shorter than the range, so the range goes first
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, items.length - 1));
		setDisplayedValues(items.length > 0 ? items : null);
		setValue(Math.min(current, getMaxValue()));
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
