/*
 * Requests a player's detailed profile from the endpoint under getPlayerDetailUrl and passes the
 * SPlayerInfoDetail reply or failure to a callback. Its message and reply types match
 * GetPlayerInfoDetailRequest; only the endpoint key differs.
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

public class GetPlayerInfoDetailV2Request extends ProtoRequest {

	public GetPlayerInfoDetailV2Request(Context context) {
		super(context);
	}

	public void getPlayerInfoDetailV2(int playerId, final GetPlayerInfoDetailV2Callback callback) {
		Player.CPlayerInfoDetail.Builder builder = Player.CPlayerInfoDetail.newBuilder();
		// The player id is the only field set on the request.
		builder.setPlayerId(playerId);

		ConfigKey configKey = KtvUrlKeys.getPlayerDetailUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Player.SPlayerInfoDetail>(Player.SPlayerInfoDetail.class) {

					@Override
					public void onSuccess(Player.SPlayerInfoDetail object) {
						// Success and failure each reach the callback only when it is non-null; no
						// other processing of the reply happens here.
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
	 * Adds no members; it binds ResultCallback to SPlayerInfoDetail.
	 */
	public interface GetPlayerInfoDetailV2Callback extends ResultCallback<Player.SPlayerInfoDetail> {

	}
	
}
