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
 * 转发作品：服务器记下一次转发，转发数加一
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
		builder.setShareKey(shareKey == null ? "" : shareKey);

		ConfigKey configKey = KtvUrlKeys.forwardUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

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

	public interface Callback extends ResultCallback<Boolean> {

	}
}
