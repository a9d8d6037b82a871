/*
 * Requests one page of the player's own opus list. A CGetOpusList holding the player id, type,
 * page and page size goes out under the myOpusListUrl key, and the SGetOpusList reply or the
 * failure goes to the callback if one was given. The arguments are put into the builder unchecked,
 * so keeping page from 1 and type 0 for all is left to the caller.
 */
package com.zaltatro.ktv.android.api.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Opus.CGetOpusList;
import com.zaltatro.proto.sing.Opus.SGetOpusList;

/**
 * 我的作品列表
 */
public class GetOpusListProtocol extends ProtoRequest {

	public GetOpusListProtocol(Context context) {
		super(context);
	}

	/**
	 * 查询自己的作品
	 *
	 * @param playerId 用户id
	 * @param type 作品类型，0为全部
	 * @param page 页数，从1开始
	 * @param pageSize 每页数量
	 */
	public void getOpusList(int playerId, int type, int page, int pageSize, final GetOpusListCallback callback) {
		CGetOpusList.Builder builder = CGetOpusList.newBuilder();
		builder.setPlayerId(playerId);
		builder.setType(type);
		builder.setPage(page);
		builder.setPageSize(pageSize);

		// Both the URL and the method are looked up from this one key.
		ConfigKey configKey = KtvUrlKeys.myOpusListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SGetOpusList>(SGetOpusList.class) {

			@Override
			public void onSuccess(SGetOpusList response) {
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

	public interface GetOpusListCallback extends ResultCallback<SGetOpusList> {

	}
}
