package com.zaltatro.ktv.android.zone.utils;

import android.content.Context;

import com.zaltatro.ktv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the profile values the server sends as numbers: constellation, city, marital status
 * and the public/private settings. A number with no name gives the caller's default.
 */
public class ZoneInfoUtils {

	/** Constellations by index; index 0 is "not set". */
	private static final String[] CONSTELLATIONS = { "", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/** The first day (month * 100 + day) of each constellation from 水瓶座 on. */
	private static final int[] CONSTELLATION_STARTS = { 120, 219, 321, 420, 521, 622, 723, 823, 923,
			1024, 1123, 1222 };

	private static final String[] MARITAL_STATUS = { "保密", "单身", "恋爱中", "已婚" };

	private static final String[] SECRET_TYPES = { "不公开", "公开" };

	private static List<City> cities;

	/** A city of the city list: its id, its province and its name. */
	public static class City {
		public int id;
		public String province;
		public String name;
	}

	public static String getConstellationName(int index, String def) {
		if (index > 0 && index < CONSTELLATIONS.length) {
			return CONSTELLATIONS[index];
		}
		return def;
	}

	/** The index of the named constellation, 0 for an unknown name. */
	public static int getConstellationIndex(String name) {
		for (int i = 1; i < CONSTELLATIONS.length; i++) {
			if (CONSTELLATIONS[i].equals(name)) {
				return i;
			}
		}
		return 0;
	}

	/** The constellation of a birthday; month from 1. */
	public static String getConstellationOf(int month, int day) {
		int date = month * 100 + day;
		for (int i = CONSTELLATION_STARTS.length - 1; i >= 0; i--) {
			if (date >= CONSTELLATION_STARTS[i]) {
				return CONSTELLATIONS[i + 1];
			}
		}
		// early January belongs to the last one, 摩羯座
		return CONSTELLATIONS[CONSTELLATIONS.length - 1];
	}

	public static String getCityName(Context context, int cityId, String def) {
		for (City city : getCities(context)) {
			if (city.id == cityId) {
				return city.province.equals(city.name) ? city.name : city.province + " " + city.name;
			}
		}
		return def;
	}

	/** The city list, from the array resource ktv_zone_cities ("id|province|city" each). */
	public static synchronized List<City> getCities(Context context) {
		if (cities == null) {
			cities = new ArrayList<City>();
			for (String item : context.getResources().getStringArray(R.array.ktv_zone_cities)) {
				String[] parts = item.split("\\|");
				City city = new City();
				city.id = Integer.parseInt(parts[0]);
				city.province = parts[1];
				city.name = parts[2];
				cities.add(city);
			}
		}
		return cities;
	}

	public static String getMaritalStatusName(int status, String def) {
		if (status >= 0 && status < MARITAL_STATUS.length) {
			return MARITAL_STATUS[status];
		}
		return def;
	}

	public static String getSecretTypeName(int type, String def) {
		if (type >= 0 && type < SECRET_TYPES.length) {
			return SECRET_TYPES[type];
		}
		return def;
	}
}
