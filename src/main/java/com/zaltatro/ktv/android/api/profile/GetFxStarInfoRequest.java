/*
 * Fetches information for one player id from the endpoint behind the getAnchorInfoUrl key. It
 * passes the parsed SGetFxStarInfo reply, or the failure message and error type, to the callback.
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

public class GetFxStarInfoRequest extends ProtoRequest {

	public GetFxStarInfoRequest(Context context) {
		super(context);
	}

	public void getFxStarInfo(int playerId,
			final GetFxStarInfoCallback callback) {
		Player.CGetFxStarInfo.Builder builder = Player.CGetFxStarInfo.newBuilder();
		builder.setPlayerId(playerId);

		// This key drives both lookups below: UrlBuilder.buildServerUrl gives the address and
		// ServerUrls.getUrl gives the service name, so moving the endpoint means changing only
		// this key.
		ConfigKey configKey = KtvUrlKeys.getAnchorInfoUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Player.SGetFxStarInfo>(Player.SGetFxStarInfo.class) {

					@Override
					public void onSuccess(Player.SGetFxStarInfo object) {
						// Null callbacks are tolerated; the reply is then ignored.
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

	public interface GetFxStarInfoCallback extends ResultCallback<Player.SGetFxStarInfo> {

	}

}
