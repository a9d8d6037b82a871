/*
 * Sends a CForwardOpus message either to the forward-count key (request) or to the forward key
 * (forward). Both go through send, which resolves the URL and method from the config key and
 * passes the Boolean answer or the failure to the caller's callback.
 */
package com.zaltatro.ktv.android.request.forward;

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
 * 作品的转发：分享到其他平台后转发数加一（request）；转发到唱空间（forward），粉丝的动态里显示这条转发和写下的话
 */
public class ForwardOpusProtocol extends ProtoRequest {

	public ForwardOpusProtocol(Context context) {
		super(context);
	}

	/**
	 * @param opusId 作品id
	 * @param shareKey 分享出去的地址
	 */
	public void request(long opusId, String shareKey, final Callback callback) {
		Opus.CForwardOpus.Builder builder = Opus.CForwardOpus.newBuilder();
		builder.setOpusId(opusId);
		// A null share key is sent as an empty string, because generated protobuf setters reject
		// null.
		builder.setShareKey(shareKey == null ? "" : shareKey);
		send(KtvUrlKeys.forwardCountUrl, builder, callback);
	}

	/**
	 * @param opusId 作品id
	 * @param descr 转发时写下的话
	 */
	public void forward(long opusId, String descr, Callback callback) {
		// descr has no such guard, so it must not be null here.
		send(KtvUrlKeys.forwardUrl, Opus.CForwardOpus.newBuilder().setOpusId(opusId).setDescr(descr), callback);
	}

	private void send(ConfigKey configKey, Opus.CForwardOpus.Builder builder, final Callback callback) {
		// The server URL and the method name are both derived from the same config key.
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

			@Override
			public void onSuccess(Boolean response) {
				// Callbacks may be null; the outcome is then dropped.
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

	public interface Callback extends ResultCallback<Boolean> {

	}
}
