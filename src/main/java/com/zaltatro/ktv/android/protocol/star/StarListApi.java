/*
 * Loads one page of the star list for a StarType. loadStars fills a CStarList with type, page and
 * page size and sends it through the ProtoRequest base under starTopUrl. It returns the whole
 * SStarList answer or the failure to the optional Callback.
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
 * 明星广场：按类型分页的明星列表
 */
public class StarListApi extends ProtoRequest {

	public StarListApi(Context context) {
		super(context);
	}

	/**
	 * @param starType All 全部, SINGSTAR 明星, FXSTAR 主播
	 * @param page 页数，从1开始
	 * @param pageSize 每页数量
	 */
	public void loadStars(Star.StarType starType, int page, int pageSize, final Callback callback) {
		Star.CStarList.Builder builder = Star.CStarList.newBuilder();
		builder.setStarType(starType);
		// Pages count from 1, so the first page is loadStars(type, 1, size); a page of 0 is passed
		// through unchecked.
		builder.setPage(page);
		builder.setPageSize(pageSize);

		ConfigKey configKey = KtvUrlKeys.starTopUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Star.SStarList>(Star.SStarList.class) {

			@Override
			public void onSuccess(Star.SStarList response) {
				// A null callback drops the answer and any failure.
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

	public interface Callback extends ResultCallback<Star.SStarList> {

	}
}
