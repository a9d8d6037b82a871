/*
 * Sends a delete request for one opus id and passes the result to an optional callback. The
 * request body holds only the id, and the URL and method are both looked up from the deleteOpusUrl
 * config key. The reply is handled as a Boolean that goes to onSuccess, while a failure goes to
 * onFailure with its message and ErrorType.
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
import com.zaltatro.proto.sing.Opus.CDeleteOpus;

/**
 * 删除自己的作品
 */
public class DeleteOpusProtocol extends ProtoRequest {

	public DeleteOpusProtocol(Context context) {
		super(context);
	}

	/**
	 * @param opusId 作品id
	 */
	public void deleteOpus(long opusId, final DeleteOpusCallback callback) {
		CDeleteOpus.Builder builder = CDeleteOpus.newBuilder();
		builder.setOpusId(opusId);

		ConfigKey configKey = KtvUrlKeys.deleteOpusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		// A null callback is allowed; the reply or failure is then dropped.
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean response) {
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

	public interface DeleteOpusCallback extends ResultCallback<Boolean> {

	}
}
