/*
 * Asks for one player's private state on an opus by sending a CGetOpusPrivateInfo with the opus id
 * and that player's id to privateOpusInfoUrl through ProtoRequest. The decoded
 * SGetOpusPrivateInfo, or the failure, goes to the callback if it is not null.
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
 * 作品对某个用户的私有信息：是否已赞、是否关注了作品主人
 */
public class GetOpusPrivateInfoProtocol extends ProtoRequest {

	public GetOpusPrivateInfoProtocol(Context context) {
		super(context);
	}

	public void request(long opusId, int playerId, final Callback callback) {
		Opus.CGetOpusPrivateInfo.Builder builder = Opus.CGetOpusPrivateInfo.newBuilder();
		builder.setOpusId(opusId);
		// playerId names the player whose praise and follow state is asked about.
		builder.setPlayerId(playerId);

		ConfigKey configKey = KtvUrlKeys.privateOpusInfoUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SGetOpusPrivateInfo>(Opus.SGetOpusPrivateInfo.class) {

			@Override
			public void onSuccess(Opus.SGetOpusPrivateInfo response) {
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				// Failures pass through unchanged, with both message and error type.
				if (callback != null) {
					callback.onFailure(message, error);
				}
			}
		});
	}

	/**
	 * Typed ResultCallback for the private-info answer.
	 */
	public interface Callback extends ResultCallback<Opus.SGetOpusPrivateInfo> {

	}
}
