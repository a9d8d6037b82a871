/*
 * Computes the great-circle distance between two latitude/longitude points and turns a distance in
 * metres into a short rounded label for display.
 */
package com.zaltatro.ktv.android.common.location;

public class GeoUtils {
	private static float earthRadius = 6378.137f;

	/**
	 * 角度转弧度
	 * 
	 * @param d
	 * @return
	 */
	private static float toRadians(double d) {
		return (float) ((d * Math.PI) / 180);
	}

	/**
	 * 计算经纬度之间的距离
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static float distance(double lat1, double lng1, double lat2, double lng2) {
		float radLat1 = toRadians(lat1);
		float radLat2 = toRadians(lat2);

		float a = radLat1 - radLat2;
		float b = toRadians(lng1) - toRadians(lng2);

		// Haversine formula in single-precision floats; s is the central angle in radians until it
		// is scaled by the radius.
		float s = 2 * (float) Math.asin(Math
				.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * earthRadius;
		// Converts kilometres to whole metres: 1.23456 km gives 12345.6, which rounds to 12346,
		// and integer division by 10 gives 1234.
		s = Math.round(s * 10000.0f) / 10;
		return s;
	}

	/**
	 * 格式化
	 * 
	 * @param dist
	 * @return
	 */
	public static CharSequence formatDistance(int dist) {
		StringBuffer temp = new StringBuffer();
		// Negative input gives "0m内" and anything up to 50 gives "50m内".
		if (dist < 0) {
			temp.append(0);
		} else if (dist <= 50) {
			temp.append(50);
		} else if (dist <= 900) {
			// 900 需要往上靠，否则900不能取整，只能取800
			int temp1 = (dist / 100 + 1) * 100;
			temp.append(temp1);
		} else if (dist <= 20000) {
			// Rounds up to the next kilometre: 1500 gives "2km内", and an exact 2000 gives "3km内".
			int temp1 = dist / 1000 + 1;
			temp.append(temp1).append("k");
		} else if (dist <= 25000) {
			temp.append(25).append("k");
		} else if (dist <= 30000) {
			temp.append(30).append("k");
		} else if (dist <= 35000) {
			temp.append(35).append("k");
		} else if (dist <= 40000) {
			temp.append(40).append("k");
		} else if (dist <= 45000) {
			temp.append(45).append("k");
		} else if (dist <= 50000) {
			temp.append(50).append("k");
		} else {
			// Beyond 50000 a fixed phrase is returned without the "m内" suffix.
			return "百里之外";
		}
		temp.append("m内");
		return temp;
	}
}
