/*
 * Sends the URL of an uploaded image to set it as the user's avatar and returns the server's
 * Boolean result through a callback. Only the file URL is set on the message, with no player id,
 * and the endpoint comes from the updateAvatarUrl key.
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

public class UpdateHeadimgRequest extends ProtoRequest {

	public UpdateHeadimgRequest(Context context) {
		super(context);
	}

	public void updateHeadimg(String fileUrl,
			final UpdateHeadimgCallback callback) {
		Player.CUpdateHeadimg.Builder builder = Player.CUpdateHeadimg.newBuilder();
		// The URL is sent as given; the scheme and host trimming that LoginRequest applies to
		// avatars is not done here.
		builder.setFileurl(fileUrl);

		ConfigKey configKey = KtvUrlKeys.updateAvatarUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(),
				new ResponseHandler<Boolean>(Boolean.class) {

					@Override
					public void onSuccess(Boolean object) {
						// A null callback drops the result.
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

	public interface UpdateHeadimgCallback extends ResultCallback<Boolean> {

	}

}
