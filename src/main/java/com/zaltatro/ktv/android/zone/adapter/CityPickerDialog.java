/*
 * Chooses a city on two wheels, first the province and then a city in it, built from the list
 * returned by ZoneInfoUtils.getCities. The province list is derived once from that list in
 * first-seen order. Every province change rebuilds shownCities, and getSelectedCityId indexes into
 * shownCities by the city wheel's position, so shownCities must always match what the city wheel
 * shows. The third wheel of the shared picker layout is hidden.
 */
package com.zaltatro.ktv.android.zone.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.ktv.R;
import com.zaltatro.ktv.android.zone.utils.ZoneInfoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a home town on two wheels, the province and one of its cities, from the city list of
 * {@link ZoneInfoUtils}.
 */
public class CityPickerDialog extends Dialog {

	private final WheelView provinceWheel;
	private final WheelView cityWheel;
	private final View okButton;
	/**
	 * Province names without duplicates, in the order each first appears in allCities; the
	 * province wheel indexes into this list.
	 */
	private final List<String> provinces = new ArrayList<String>();
	private final List<ZoneInfoUtils.City> allCities;
	/**
	 * The cities of the selected province, in allCities order; city wheel index i is
	 * shownCities.get(i).
	 */
	private List<ZoneInfoUtils.City> shownCities = new ArrayList<ZoneInfoUtils.City>();

	public CityPickerDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ktv_zone_picker_dialog);
		((TextView) findViewById(R.id.ktv_zone_picker_title)).setText(R.string.ktv_zone_picker_city_title);
		provinceWheel = (WheelView) findViewById(R.id.ktv_zone_picker_wheel1);
		cityWheel = (WheelView) findViewById(R.id.ktv_zone_picker_wheel2);
		// The picker layout is shared with the birthday picker, which uses three wheels; only two
		// are needed here.
		findViewById(R.id.ktv_zone_picker_wheel3).setVisibility(View.GONE);
		okButton = findViewById(R.id.ktv_zone_picker_ok);
		findViewById(R.id.ktv_zone_picker_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPicker();
			}
		});
		allCities = ZoneInfoUtils.getCities(context);
		for (ZoneInfoUtils.City city : allCities) {
			if (!provinces.contains(city.province)) {
				provinces.add(city.province);
			}
		}
		provinceWheel.setItems(provinces.toArray(new String[provinces.size()]));
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheelview, int i, int j) {
				updateCities();
			}
		});
		updateCities();
	}

	/**
	 * Replaces shownCities with a new list rather than clearing it, then gives the city wheel the
	 * names; setItems keeps the old city index, clamped to the new count.
	 */
	private void updateCities() {
		String province = provinces.get(provinceWheel.getCurrentItem());
		shownCities = new ArrayList<ZoneInfoUtils.City>();
		for (ZoneInfoUtils.City city : allCities) {
			if (city.province.equals(province)) {
				shownCities.add(city);
			}
		}
		String[] names = new String[shownCities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = shownCities.get(i).name;
		}
		cityWheel.setItems(names);
	}

	/** Turns the wheels to the city; an unknown id leaves them as they are. */
	public void setCityId(int cityId) {
		for (ZoneInfoUtils.City city : allCities) {
			if (city.id == cityId) {
				// Setting the wheel value does not fire the change listener, so updateCities is
				// called directly before the city wheel is set.
				provinceWheel.setCurrentItem(provinces.indexOf(city.province));
				updateCities();
				// shownCities holds the same City objects as allCities, so the city found in the
				// loop is located in it.
				cityWheel.setCurrentItem(shownCities.indexOf(city));
				return;
			}
		}
	}

	public int getSelectedCityId() {
		// Reads the city through shownCities, so it relies on updateCities having run for the
		// current province.
		return shownCities.get(cityWheel.getCurrentItem()).id;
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
