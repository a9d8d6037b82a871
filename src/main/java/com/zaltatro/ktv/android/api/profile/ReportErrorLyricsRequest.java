/*
 * Reports a lyrics error for a song, optionally tied to a record, and delivers the Boolean result
 * to a callback. The message always carries song id, song name and type, while record id and name
 * are included only for a positive record id. It is sent to the endpoint under lyricReportUrl.
 */
package com.zaltatro.ktv.android.api.profile;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Player;

public class ReportErrorLyricsRequest extends ProtoRequest {

	public ReportErrorLyricsRequest(Context context) {
		super(context);
	}

	public void reportErrorLyrics(int recordId, String recordName, int songId,
			String songName, String type, final ReportErrorLyricsCallback callback) {
		Player.CErrorLyrics.Builder builder = Player.CErrorLyrics.newBuilder();
		// Record fields are only sent for a real record
		if (recordId > 0) {
			// For example, a recordId of 0 or -1 skips both fields, so recordName is ignored even
			// when it is non-null.
			builder.setRecordId(recordId);
			builder.setRecordeName(recordName);
		}
		builder.setSongId(songId);
		builder.setSongName(songName);
		// The type string goes into the recordType field.
		builder.setRecordType(type);

		ConfigKey configKey = KtvUrlKeys.lyricReportUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Boolean>(Boolean.class) {

					@Override
					public void onSuccess(Boolean object) {
						// Null callbacks are skipped.
						if (callback != null) {
							callback.onSuccess(object);
						}
					}

					@Override
					public void onFailure(String msg, ErrorType errorType) {
						if (callback != null) {
							callback.onFailure(msg, errorType);
						}
					}
				});
	}

	/**
	 * Adds no members; it binds the Boolean result type.
	 */
	public interface ReportErrorLyricsCallback extends ResultCallback<Boolean> {

	}

}
