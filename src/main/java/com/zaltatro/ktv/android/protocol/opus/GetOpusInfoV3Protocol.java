/*
 * Fetches one opus's play-page details by sending a CGetOpusInfo_V3 that holds only the opus id to
 * opusInfoV3Url through ProtoRequest. It then relays the decoded SGetOpusInfo_V3, or the failure
 * message and type, to the callback when one is given.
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

/**
 * 作品详情（播放页）：作品信息、嘉宾、评论数、转发数、赞数、收听数
 */
public class GetOpusInfoV3Protocol extends ProtoRequest {

	public GetOpusInfoV3Protocol(Context context) {
		super(context);
	}

	public void request(long opusId, final Callback callback) {
		Opus.CGetOpusInfo_V3.Builder builder = Opus.CGetOpusInfo_V3.newBuilder();
		builder.setOpusId(opusId);

		ConfigKey configKey = KtvUrlKeys.opusInfoV3Url;
		// The URL comes from buildServerUrl and the method name from ServerUrls, both keyed by
		// opusInfoV3Url.
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SGetOpusInfo_V3>(Opus.SGetOpusInfo_V3.class) {

			@Override
			public void onSuccess(Opus.SGetOpusInfo_V3 response) {
				// With a null callback, the answer is dropped.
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

	/**
	 * Typed ResultCallback for the details answer.
	 */
	public interface Callback extends ResultCallback<Opus.SGetOpusInfo_V3> {

	}
}
