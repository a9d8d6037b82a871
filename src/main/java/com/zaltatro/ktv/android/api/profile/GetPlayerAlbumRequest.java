/*
 * Requests one page of a player's album from the endpoint under the playerPhotoListUrl key and
 * forwards the SGetPlayerAlbum reply or failure to a callback. GetPlayerAlbumAltRequest sends an
 * identical message to myPhotoListUrl, so the two differ only in endpoint.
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

public class GetPlayerAlbumRequest extends ProtoRequest {

	public GetPlayerAlbumRequest(Context context) {
		super(context);
	}

	public void getPlayerAlbum(int playerId, int page, int pageSize,
			final GetPlayerAlbumCallback callback) {
		Player.CGetPlayerAlbum.Builder builder = Player.CGetPlayerAlbum.newBuilder();
		// Player id, page and page size are copied as given; nothing here checks that page or
		// pageSize is positive.
		builder.setPlayerId(playerId);
		builder.setPage(page);
		builder.setPageSize(pageSize);

		ConfigKey configKey = KtvUrlKeys.playerPhotoListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Player.SGetPlayerAlbum>(Player.SGetPlayerAlbum.class) {

					@Override
					public void onSuccess(Player.SGetPlayerAlbum object) {
						// Skipped when the callback is null, so the reply is then lost.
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
	 * Declares no methods of its own; it only binds the reply type.
	 */
	public interface GetPlayerAlbumCallback extends
			ResultCallback<Player.SGetPlayerAlbum> {

	}
	
}
