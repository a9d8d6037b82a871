/*
 * Asks the server whether a player has praised an opus. request sends a CPraiseStatus with the
 * opus id and player id under praiseStatusUrl through the ProtoRequest base. The whole
 * SPraiseStatus answer goes to the Callback without unwrapping, and failures pass through with
 * their message and ErrorType.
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
 * 用户是否已赞过作品
 */
public class PraiseStatusProtocol extends ProtoRequest {

	public PraiseStatusProtocol(Context context) {
		super(context);
	}

	/**
	 * playerId is an int here while opusId is a long, as the CPraiseStatus setters take them.
	 */
	public void request(long opusId, int playerId, final Callback callback) {
		Opus.CPraiseStatus.Builder builder = Opus.CPraiseStatus.newBuilder();
		builder.setOpusId(opusId);
		builder.setPlayerId(playerId);

		ConfigKey configKey = KtvUrlKeys.praiseStatusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SPraiseStatus>(Opus.SPraiseStatus.class) {

			@Override
			public void onSuccess(Opus.SPraiseStatus response) {
				// Skipped entirely when no callback was given.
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

	public interface Callback extends ResultCallback<Opus.SPraiseStatus> {

	}
}
