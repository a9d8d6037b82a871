/*
 * Asks the server to delete one album photo, identified by player, album id, time and URL, and
 * reports the outcome through a callback typed as Boolean. The message fields are copied from the
 * arguments without checks. The endpoint key supplies both the request address and the service
 * name for the parent's sendRequest.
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

public class DeletePlayerAlbumRequest extends ProtoRequest {

	public DeletePlayerAlbumRequest(Context context) {
		super(context);
	}

	public void deletePlayerAlbum(int playerId, long albumId, long time,
			String url, final DeletePlayerAlbumCallback callback) {
		Player.CPlayerALumDelete.Builder builder = Player.CPlayerALumDelete.newBuilder();
		builder.setPlayerId(playerId);
		builder.setAlbumId(albumId);
		builder.setTime(time);
		builder.setUrl(url);

		ConfigKey configKey = KtvUrlKeys.photoDeleteUrl;
		// Named reqUrl because the parameter url already holds the photo's address.
		String reqUrl = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, reqUrl, service, builder.build(),
				new ResponseHandler<Boolean>(Boolean.class) {

					@Override
					public void onSuccess(Boolean object) {
						// With a null callback the reply is discarded.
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
	 * Adds no members; it only fixes the result type to Boolean.
	 */
	public interface DeletePlayerAlbumCallback extends ResultCallback<Boolean> {

	}
}
