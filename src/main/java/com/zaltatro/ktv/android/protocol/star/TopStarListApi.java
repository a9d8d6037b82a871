/*
 * Loads the recommended stars. loadTopStars asks for a given number of them in a CTopStarList
 * under starRecommendUrl through the ProtoRequest base. It passes the STopStarList answer or the
 * failure to the optional Callback.
 */
package com.zaltatro.ktv.android.protocol.star;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Star;

/**
 * 找人页的推荐明星：前几位明星，以及是否还有更多
 */
public class TopStarListApi extends ProtoRequest {

	public TopStarListApi(Context context) {
		super(context);
	}

	/**
	 * @param size 明星数量
	 */
	public void loadTopStars(int size, final Callback callback) {
		Star.CTopStarList.Builder builder = Star.CTopStarList.newBuilder();
		// Only the count is sent; there is no type or page, unlike StarListApi.
		builder.setSize(size);

		ConfigKey configKey = KtvUrlKeys.starRecommendUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		// The answer is decoded as STopStarList and handed on unchanged.
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Star.STopStarList>(Star.STopStarList.class) {

			@Override
			public void onSuccess(Star.STopStarList response) {
				// Nothing is delivered when the callback is null.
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

	public interface Callback extends ResultCallback<Star.STopStarList> {

	}
}
