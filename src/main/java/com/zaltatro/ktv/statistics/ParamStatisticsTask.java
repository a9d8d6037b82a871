/*
 * Builds a statistics GET request from one StatisticsData record. getUrl uses the configured
 * realtime URL, or UrlBuilder's value when the configured one is empty. initParams fills mParams
 * with event, device and user fields plus an MD5 signature. canSend lets every event through when
 * shouldSendAll is true and otherwise defers to the subclass's isImportantEvent.
 * StatisticsTask.run calls canSend before initParams, and results and failures are ignored here.
 */
package com.zaltatro.ktv.statistics;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.SoftInfo;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.utils.InputMethodUtils;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.common.location.Md5Util;

import org.apache.http.client.methods.HttpGet;

/**
 * 参数统计任务
 */
public abstract class ParamStatisticsTask extends StatisticsTask {

	protected StatisticsData statisticsData;

	protected ParamStatisticsTask(Context context, StatisticsData statisticsData) {
		super(context);
		this.statisticsData = statisticsData;
	}

	@Override
	public String getUrl() {
		String url = ConfigManager.getInstance().getUrl(KtvUrlKeys.statsRealtimeUrl);
		return url.length() > 0 ? url : UrlBuilder.getConfigValue(KtvUrlKeys.statsRealtimeUrl);
	}

	public String getRequestType() {
		return HttpGet.METHOD_NAME;
	}

	@Override
	public void initParams() {
		SoftInfo softInfo = InputMethodUtils
				.getSoftInfo(mContext);
		String type = String.valueOf(statisticsData.type);
		String state = String.valueOf(statisticsData.state);
		String para = String.valueOf(statisticsData.para);
		String ver = softInfo.getVersion();
		// The network type string is turned into a numeric code by getNettype.
		String net = getNettype(softInfo.getNetType());
		String os = String.valueOf(0);
		String fs = statisticsData.fs;
		String uid = String.valueOf(CommonSettings.getUserId());
		String imei = softInfo.getImei();
		// The signature hashes type, os, net, ver and state concatenated in that order, so
		// changing the order or any of these values changes kgsign.
		String kgsign = Md5Util.md5(""
				+ (type + os + net + ver + state));

		mParams.put("type", type);
		mParams.put("state", state);
		mParams.put("", ver);
		mParams.put("net", net);
		mParams.put("", os);
		mParams.put("para", para);
		mParams.put("", fs);
		mParams.put("uid", uid);
		mParams.put("imei", imei);
		mParams.put("", "");
		mParams.put("", kgsign);
	}

	@Override
	public boolean canSend() {
		// When the global switch is on, every event is sent regardless of type.
		return InputMethodUtils.shouldSendAll() ? true
				: isImportantEvent();
	}

	@Override
	public void doWithResult(byte[] b) {
	}

	@Override
	public void onFaile(String error) {

	}

	protected abstract boolean isImportantEvent();

}
