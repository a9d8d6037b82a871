/*
 * Requests one page of a player's album and returns the SGetPlayerAlbum reply through a callback.
 * It builds the same CGetPlayerAlbum message as GetPlayerAlbumRequest, but sends it to the
 * endpoint under the myPhotoListUrl key instead of playerPhotoListUrl.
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

public class GetPlayerAlbumAltRequest extends ProtoRequest {

	public GetPlayerAlbumAltRequest(Context context) {
		super(context);
	}

	public void getPlayerAlbumAlt(int playerId, int page, int pageSize, final GetPlayerAlbumAltCallback callback) {
		Player.CGetPlayerAlbum.Builder builder = Player.CGetPlayerAlbum.newBuilder();
		builder.setPlayerId(playerId);
		// Page and page size are passed through as given; no range check happens here.
		builder.setPage(page);
		builder.setPageSize(pageSize);

		ConfigKey configKey = KtvUrlKeys.myPhotoListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(), new ResponseHandler<Player.SGetPlayerAlbum>(Player.SGetPlayerAlbum.class) {

			@Override
			public void onSuccess(Player.SGetPlayerAlbum object) {
				// A null callback means the reply is ignored.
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
	 * Adds no members; it binds ResultCallback to the album reply type.
	 */
	public interface GetPlayerAlbumAltCallback extends ResultCallback<Player.SGetPlayerAlbum> {
		
	}

}
