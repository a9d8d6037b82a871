/*
 * Carries a located city with its coordinates, and the callback whose from argument is the
 * location type.
 */
package com.zaltatro.ktv.android.common.location;

public abstract class LocationModels {

	public static class LocationInfo {
		public String city;
		public double latitude;
		public double longitude;
	}
	
	public interface LocationCallback {
		public void onSuccess(LocationInfo info, int from);

		public void onFailure(int from);
	}

}
