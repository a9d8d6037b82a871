/*
 * Lets the user choose a date on year, month and day wheels, years running from 1900 to the
 * current year. Changing the year or month rebuilds the day wheel for that month's length.
 * setBirthday turns the wheels to a given date, and getBirthday, getAge and getConstellation read
 * the date back from the current positions. The caller attaches its own OK handler and reads the
 * values inside it.
 */
package com.zaltatro.ktv.android.zone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.zone.utils.ZoneInfoUtils;

import java.util.Calendar;

/**
 * Picks a birthday on three wheels (year, month, day) and gives it as "yyyy-m-d", with the age
 * and the constellation that follow from it.
 */
public class BirthdayPickerDialog extends Dialog {

	/**
	 * Year index 0 on the year wheel stands for this year, so the year is FIRST_YEAR plus the
	 * wheel index.
	 */
	private static final int FIRST_YEAR = 1900;

	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private final View okButton;

	public BirthdayPickerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ktv_zone_picker_dialog);
		((TextView) findViewById(R.id.ktv_zone_picker_title)).setText(R.string.ktv_zone_picker_birthday_title);
		yearWheel = (WheelView) findViewById(R.id.ktv_zone_picker_wheel1);
		monthWheel = (WheelView) findViewById(R.id.ktv_zone_picker_wheel2);
		dayWheel = (WheelView) findViewById(R.id.ktv_zone_picker_wheel3);
		okButton = findViewById(R.id.ktv_zone_picker_ok);
		findViewById(R.id.ktv_zone_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPicker();
			}
		});
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		yearWheel.setItems(numbers(FIRST_YEAR, thisYear));
		monthWheel.setItems(numbers(1, 12));
		OnWheelChangedListener daysFollow = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelview, int i, int j) {
				updateDays();
			}
		};
		yearWheel.addChangingListener(daysFollow);
		monthWheel.addChangingListener(daysFollow);
		// Runs once at start so the day wheel has items before any wheel is turned.
		updateDays();
	}

	/**
	 * Inclusive range as strings: numbers(1, 12) gives twelve items, "1" to "12".
	 */
	private static String[] numbers(int from, int to) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		return items;
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() removes the current time fields, so only the year and month set next count;
		// Calendar months are 0-based, hence getMonth() - 1.
		c.clear();
		c.set(getYear(), getMonth() - 1, 1);
		// For year 2001 and month 2 this yields 28 days; a selected day 31 is clamped to 28 by
		// setItems.
		dayWheel.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	private int getYear() {
		return FIRST_YEAR + yearWheel.getCurrentItem();
	}

	private int getMonth() {
		return monthWheel.getCurrentItem() + 1;
	}

	private int getDay() {
		return dayWheel.getCurrentItem() + 1;
	}

	/** Turns the wheels to a "yyyy-m-d" date; text that is not one leaves them as they are. */
	public void setBirthday(String birthday) {
		// All three parts are parsed before any wheel moves, so a short or non-numeric string
		// changes nothing.
		String[] parts = birthday.trim().split("-");
		try {
			int year = Integer.parseInt(parts[0]);
			int month = Integer.parseInt(parts[1]);
			int day = Integer.parseInt(parts[2]);
			yearWheel.setCurrentItem(year - FIRST_YEAR);
			monthWheel.setCurrentItem(month - 1);
			// NumberPicker's setValue does not notify listeners, so the day wheel is rebuilt here
			// before the day is set; otherwise a 29th of February in a leap year could not be
			// selected.
			updateDays();
			dayWheel.setCurrentItem(day - 1);
		} catch (RuntimeException e) {
			// not a date
		}
	}

	public String getBirthday() {
		// No zero padding: month 3 and day 7 come out as "3" and "7".
		return getYear() + "-" + getMonth() + "-" + getDay();
	}

	/** Full years from the birthday to today. */
	public String getAge() {
		Calendar now = Calendar.getInstance();
		// One year is taken off when this year's birthday has not come yet: born in month 5 on day
		// 10 and checked on month 5, day 9, twenty-four years later, the age is 23.
		int age = now.get(Calendar.YEAR) - getYear();
		int month = now.get(Calendar.MONTH) + 1;
		if (month < getMonth() || (month == getMonth() && now.get(Calendar.DAY_OF_MONTH) < getDay())) {
			age--;
		}
		// A birthday later in the current year gives -1, which is shown as 0.
		return String.valueOf(Math.max(0, age));
	}

	public String getConstellation() {
		return ZoneInfoUtils.getConstellationOf(getMonth(), getDay());
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void showPicker() {
		show();
	}

	public void dismissPicker() {
		dismiss();
	}
}
