/*
 * Praises an opus. request sends a CPraiseOpus carrying the opus id, type and source under
 * praiseUrl and expects a Boolean answer. Both outcomes first go through reportResult, which logs
 * a statistic event when a tag was set with setStatisticsTag, and only then reach the optional
 * Callback. The tag lives in the instance, so it applies to each answer that arrives while it is
 * set.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Opus;

/**
 * 赞一个作品（每个用户一次）
 */
public class PraiseOpusProtocol extends ProtoRequest {

	/** Statistic event reported with "1" or "0" after the request; none when empty. */
	private String statisticsTag = null;

	public PraiseOpusProtocol(Context context) {
		super(context);
	}

	/**
	 * The tag is read when the answer arrives, not when the request is sent; null or empty turns
	 * reporting off.
	 */
	public void setStatisticsTag(String tag) {
		statisticsTag = tag;
	}

	/**
	 * @param opusId 作品id
	 * @param type 0 作品, 1 转发
	 * @param source 来源
	 */
	public void request(long opusId, int type, int source, final Callback callback) {
		Opus.CPraiseOpus.Builder builder = Opus.CPraiseOpus.newBuilder();
		builder.setOpusId(opusId);
		builder.setType(type);
		builder.setSource(source);

		ConfigKey configKey = KtvUrlKeys.praiseUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean response) {
				// Logged before the callback runs, so the event is recorded even with a null
				// callback.
				reportResult(true);
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				reportResult(false);
				if (callback != null) {
					callback.onFailure(message, error);
				}
			}
		});
	}

	private void reportResult(boolean success) {
		if (!TextUtils.isEmpty(statisticsTag)) {
			KtvStatistics.onEvent(context, statisticsTag, success ? "1" : "0");
		}
	}

	public interface Callback extends ResultCallback<Boolean> {

	}
}
