/*
 * Reports that an opus was played. request sends a CReportOpusPlay naming the opus and the song
 * behind it, by id and hash, under recordListenUrl. The server's Boolean answer or the failure
 * goes to the optional Callback. The class adds no state of its own, so one instance can report
 * several plays.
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
 * 上报一次作品收听
 */
public class ReportOpusPlayProtocol extends ProtoRequest {

	public ReportOpusPlayProtocol(Context context) {
		super(context);
	}

	/**
	 * The song is given twice, by id and by hash; both go into the message as passed.
	 */
	public void request(long opusId, int songId, String songHash, final Callback callback) {
		Opus.CReportOpusPlay.Builder builder = Opus.CReportOpusPlay.newBuilder();
		builder.setOpusId(opusId);
		builder.setSongId(songId);
		builder.setSongHash(songHash);

		ConfigKey configKey = KtvUrlKeys.recordListenUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean response) {
				// A null callback makes the report one-way.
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
