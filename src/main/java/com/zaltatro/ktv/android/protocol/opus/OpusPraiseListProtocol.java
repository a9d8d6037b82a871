/*
 * Fetches one page of the praises an opus has received. request builds a CGetOpusPraiseList from
 * the opus id, offset time and page size, and sends it through the ProtoRequest base under
 * praiseListUrl. On success the SGetOpusPraiseList answer is unwrapped to its PraiseInfo list for
 * the Callback; failures are forwarded as they arrive.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Opus;

import java.util.List;

/**
 * 作品的赞列表，新的在前
 */
public class OpusPraiseListProtocol extends ProtoRequest {

	public OpusPraiseListProtocol(Context context) {
		super(context);
	}

	/**
	 * Unlike the comment list, paging here uses the time alone, and the page size comes after the
	 * offset in the argument order.
	 */
	public void request(long opusId, long offsetTime, int pageSize, final Callback callback) {
		// offsetTime is the praise time of the last entry shown; 0 asks for the newest page.
		Opus.CGetOpusPraiseList.Builder builder = Opus.CGetOpusPraiseList.newBuilder();
		builder.setOpusId(opusId);
		builder.setOffsetTime(offsetTime);
		builder.setPageSize(pageSize);

		ConfigKey configKey = KtvUrlKeys.praiseListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SGetOpusPraiseList>(Opus.SGetOpusPraiseList.class) {

			@Override
			public void onSuccess(Opus.SGetOpusPraiseList response) {
				// A null callback leaves both outcomes unreported.
				if (callback != null) {
					callback.onSuccess(response.getPraiseInfoList());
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

	public interface Callback extends ResultCallback<List<Opus.PraiseInfo>> {

	}
}
