/*
 * Base for statistics requests run as a Runnable. run checks network availability and canSend in
 * order, skipping the online-mode check because ignoreNetMode returns true. It then builds
 * parameters, validates the URL and calls request(). Each rejection reports a short reason through
 * onFaile and stops. Response bytes arrive through setContext, which passes non-null data to
 * doWithResult and treats null as a server error.
 */
package com.zaltatro.ktv.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.request.BaseRequest;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import org.apache.http.Header;

/**
 * 统计任务
 */
public abstract class StatisticsTask extends BaseRequest implements Runnable {

	protected StatisticsTask(Context context) {
		super(context);
	}
	
	public Header[] getHttpHeaders() {
		return null;
	}

	public String getRequestModuleName() {
		return "Statistics";
	}

	public abstract void initParams();

	public abstract boolean canSend();

	public abstract void doWithResult(byte[] b);

	public abstract void onFaile(String error);

	public NetworkResponse.ResponseType getResponseType() {
		return NetworkResponse.ResponseType.BYTES;
	}

	@Override
	public void run() {

		if (!ignoreNetMode() && !isOnline()) {
			onFaile("offline");
			return;
		}

		if (!DeviceUtils.isNetworkAvailable(mContext)) {
			onFaile("network error");
			return;
		}

		if (!canSend()) {
			onFaile("can't send");
			return;
		}

		// initParams runs only after canSend passes. Any exception from it, from getUrl or from
		// request() is reported as "server error".
		try {
			initParams();

			if (TextUtils.isEmpty(getUrl())) {
				onFaile("url illegal");
				return;
			}

			request();

		} catch (Exception e) {
			onFaile("server error");
		}
	}

	public void onHeaderException(int state, String url, int responseCode, Header[] responseHeaders) {

	}

	public void onContentException(int state, String url, int responseCode, byte[] responseBody) {

	}

	public void setContext(byte[] b) {
		if (b != null) {
			doWithResult(b);
		} else {
			onFaile("server error");
		}
	}

	/**
	 * Maps a network type string to a code from "1" to "5": "wifi" gives "2", and unmatched
	 * strings give "5".
	 */
	protected String getNettype(String str) {
		if ("".equals(str)) {
			return "1";
		} else if ("wifi".equals(str)) {
			return "2";
		} else if ("".equals(str)) {
			return "3";
		} else if ("".equals(str)) {
			return "4";
		} else {
			return "5";
		}
	}

	protected boolean ignoreNetMode() {
		return true;
	}

	protected boolean isOnline() {
		boolean result = true;

		// The result simply mirrors CommonSettings.isOnlineMode().
		if (!CommonSettings.isOnlineMode()) {
			result = false;
		}
		return result;
	}

}
