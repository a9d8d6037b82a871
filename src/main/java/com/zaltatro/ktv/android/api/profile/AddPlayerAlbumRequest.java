/*
 * Sends one request that adds an uploaded file's URL to a player's album and hands the parsed
 * reply to a caller-supplied callback. The request message is built first. The endpoint key then
 * selects both the address and the service name, which go with the message to the parent class's
 * sendRequest.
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

public class AddPlayerAlbumRequest extends ProtoRequest {

	public AddPlayerAlbumRequest(Context context) {
		super(context);
	}

	public void addPlayerAlbum(int playerId, String fileUrl,
			final AddPlayerAlbumCallback callback) {
		Player.CAddPlayerAlbum.Builder builder = Player.CAddPlayerAlbum.newBuilder();
		builder.setPlayerId(playerId);
		builder.setFileurl(fileUrl);
		// The photo is added with show type NOSHOW, and no parameter lets the caller choose
		// another.
		builder.setShowType(Player.ShowType.NOSHOW);

		ConfigKey configKey = KtvUrlKeys.photoAddUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Player.SAddPlayerALum>(Player.SAddPlayerALum.class) {

					@Override
					public void onSuccess(Player.SAddPlayerALum object) {
						// A null callback is accepted, and the reply is then dropped.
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
	 * Adds no members; it only fixes the ResultCallback result type to the add-album reply.
	 */
	public interface AddPlayerAlbumCallback extends
			ResultCallback<Player.SAddPlayerALum> {

	}

}
