/*
 * Files a complaint against an opus. request sends a CReportOpus with the opus id and the reason
 * text under reportOpusUrl, and the server's Boolean answer or the failure reaches the optional
 * Callback.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Opus;

/**
 * 举报作品
 */
public class ReportOpusProtocol extends ProtoRequest {

	public ReportOpusProtocol(Context context) {
		super(context);
	}

	/**
	 * @param contents 举报理由
	 */
	public void request(long opusId, String contents, final Callback callback) {
		Opus.CReportOpus.Builder builder = Opus.CReportOpus.newBuilder();
		builder.setOpusId(opusId);
		builder.setContents(contents);
		// The report type is fixed at REPORT_OTHER, so callers can't choose a category; the free
		// text in contents is the only detail the server gets.
		builder.setReportType(Opus.ReportType.REPORT_OTHER);

		ConfigKey configKey = KtvUrlKeys.reportOpusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean response) {
				// Without a callback the outcome is discarded.
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				if (callback != null) {
					callback.onFailure(message, error);
				}
			}
		});
	}

	public interface Callback extends ResultCallback<Boolean> {

	}
}
