/*
 * Obtains a device location through the Baidu location client and reports it to a
 * LocationCallback, keeping the last good fix in SharedPreferences. A GPS or network fix is
 * reported and saved. Any other result falls back to the saved fix, and only when none was ever
 * saved is onFailure called. After handling a result, the listener unregisters itself and stops
 * the client, ending that locate session.
 */
package com.zaltatro.ktv.android.common.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zaltatro.common.utils.LogUtils;

public class LbsLocator {
	private static LbsLocator instance;
	private static Object lock = new Object();
	/**
	 * Static, but assigned in the constructor, which getInstance runs only once.
	 */
	private static SharedPreferences prefs;
	private LocationModels.LocationCallback listener;
	/**
	 * Both stay -1 until a fix, live or saved, has been handled.
	 */
	private float latitude = -1;
	private float longitude = -1;
	private int resultCode;
	private Context context;
	public LocationClient client = null;
	private boolean located = false;

	// 定位构造函数
	private LbsLocator(Context context) {
		this.context = context;
		client = new LocationClient(context);
		prefs = context.getSharedPreferences("lbs_history", Context.MODE_PRIVATE);
	}

	/**
	 * Lazily creates the single instance under lock, using the application context so that no
	 * Activity is held.
	 */
	public static LbsLocator getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new LbsLocator(context.getApplicationContext());
			}
			return instance;
		}
	}

	/**
	 * setListener must be called first; a result that arrives while no listener is set is ignored.
	 */
	public void startLocate() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all"); // 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");
		// Requests a scan span of 1000 ms with a 3000 ms timeout, and disables the cache so that a
		// fresh fix is asked for.
		option.setScanSpan(1000); // * 大于等于1000可设置定位监听器的定位请求时间间隔，单位ms
		option.setTimeOut(3000);
		option.disableCache(true);
		option.setPriority(1);
		client.setLocOption(option);
		client.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation arg0) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (listener == null) {
					return;
				}
				int result = location.getLocType();
				// resultCode keeps the live result type even when a saved location is reported
				// instead.
				resultCode = result;
				if (result == BDLocation.TypeGpsLocation || result == BDLocation.TypeNetWorkLocation) {
					handleLocation(location, result);
					saveLocation(location, result);
				} else {
					handleFailure(result);
				}
				client.unRegisterLocationListener(this);
				client.stop();
			}

			private void handleFailure(int result) {
				BDLocation hisLocation = loadLastLocation();
				if (hisLocation != null) {
					// The saved location is reported with its stored type, so callers see the type
					// of the fix that was originally saved.
					handleLocation(hisLocation, hisLocation.getLocType());
				} else {
					listener.onFailure(result);
				}
			}

			private void handleLocation(BDLocation location, int locType) {
				located = true;
				LocationModels.LocationInfo info = new LocationModels.LocationInfo();
				info.city = location.getCity();
				info.latitude = location.getLatitude();
				info.longitude = location.getLongitude();
				latitude = (float) location.getLatitude();
				longitude = (float) location.getLongitude();
				listener.onSuccess(info, locType);
			}
		});
		client.start();
		if (client != null && client.isStarted()) {
			int ret = client.requestLocation();
			LogUtils.debug("location", "baidu location result" + ret);
		} else {
			LogUtils.debug("location", "locClient is null or not started");
		}

	}

	private void saveLocation(BDLocation location, int result) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("lbs_history_longitude", (float) location.getLongitude());
		editor.putFloat("lbs_history_latitude", (float) location.getLatitude());
		editor.putInt("lbs_his", result);
		editor.commit();
	}

	private BDLocation loadLastLocation() {
		// -99999 marks a missing preference; if either coordinate is missing, there is no history.
		float latitude = prefs.getFloat("lbs_history_latitude", -99999);
		float longitude = prefs.getFloat("lbs_history_longitude", -99999);
		int locType = prefs.getInt("lbs_his", -99999);
		if (latitude != -99999 && longitude != -99999) {
			BDLocation info = new BDLocation();
			info.setLatitude(latitude);
			info.setLongitude(longitude);
			info.setLocType(locType);
			return info;
		} else {
			return null;
		}
	}

	public void setListener(LocationModels.LocationCallback listener) {
		this.listener = listener;
	}

	public boolean isLocated() {
		return located;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public int getResultCode() {
		return resultCode;
	}
}
