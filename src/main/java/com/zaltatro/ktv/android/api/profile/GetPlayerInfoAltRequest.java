/*
 * Fetches a player's info by id from the endpoint under playerInfoV2Url and returns the
 * SPlayerInfo reply through a callback. It sends the same CPlayerInfo message and expects the same
 * reply type as GetPlayerInfoRequest, which uses the myPlayerInfoUrl key instead.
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

public class GetPlayerInfoAltRequest extends ProtoRequest {

	public GetPlayerInfoAltRequest(Context context) {
		super(context);
	}
	
	public void getPlayerInfoAlt(int playerId, final GetPlayerInfoAltCallback callback) {
		Player.CPlayerInfo.Builder builder = Player.CPlayerInfo.newBuilder();
		builder.setPlayerId(playerId);
		
		// Only this key differs from GetPlayerInfoRequest, and it selects both the address and the
		// service name.
		ConfigKey configKey = KtvUrlKeys.playerInfoV2Url;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);
		
		super.sendRequest(configKey, url, service, builder.build(), new ResponseHandler<Player.SPlayerInfo>(Player.SPlayerInfo.class) {

			@Override
			public void onSuccess(Player.SPlayerInfo object) {
				// A null callback drops the result.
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
	 * Adds no members; it binds ResultCallback to SPlayerInfo.
	 */
	public interface GetPlayerInfoAltCallback extends ResultCallback<Player.SPlayerInfo> {
		
	}
	
}
