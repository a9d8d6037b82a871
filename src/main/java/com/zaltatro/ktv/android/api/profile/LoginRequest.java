/*
 * Builds a login message from stored profile settings and the device IMEI, sends it, and reports
 * the SLogin reply or a numeric error to a LoginCallback. Sex passes through normalizeSex and the
 * avatar address passes through getHeadImgUrl before the message is filled.
 */
package com.zaltatro.ktv.android.api.profile;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.common.location.UrlUtil;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;
import com.zaltatro.proto.sing.Player;

public class LoginRequest extends ProtoRequest {

	public LoginRequest(Context context) {
		super(context);
	}

	public void login(final LoginCallback callback) {
		int thirdType = CommonSettingPrefs.getInstance().getLoginThirdPlatform();
		// The platform type is stored as an int but sent as its decimal string; for example, 3
		// becomes "3".
		String fromType = String.valueOf(thirdType);
		String imei = DeviceUtils.getImei(context);
		String nickName = CommonSettingPrefs.getInstance().getNickName();
		int sex = normalizeSex(CommonSettingPrefs.getInstance().getUserSex());
		String headimg = getHeadImgUrl();
		Player.CLogin.Builder builder = Player.CLogin.newBuilder();
		builder.setFromType(fromType);
		builder.setImei(imei);
		builder.setNickName(nickName);
		builder.setSex(sex);
		// getHeadImgUrl returns an empty string for an invalid address, so in that case the
		// headimg field is left unset.
		if (!TextUtils.isEmpty(headimg)) {
			builder.setHeadimg(headimg);
		}
		
		ConfigKey configKey = KtvUrlKeys.userLoginUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(), new ResponseHandler<Player.SLogin>(Player.SLogin.class) {

			@Override
			public void onSuccess(Player.SLogin object) {
				if (callback != null) {
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errorType) {

			}

			@Override
			public void onErrorCode(int errorCode, String msg, ErrorType errorType) {
				// The server's error code, message and error type are passed on to onError.
				if (callback != null) {
					callback.onError(errorCode, msg, errorType);
				}
			}

		});
	}

	private String getHeadImgUrl() {
		String headImg = CommonSettingPrefs.getInstance().getUserHeadImgUrl();
		// An invalid address becomes an empty string rather than null, and login tests it with
		// TextUtils.isEmpty.
		if (UrlUtil.isInvalidUrl(headImg)) {
			headImg = "";
		} else {
			// Avatars on the app's own domain are sent without scheme and host
			if (URLUtil.isHttpUrl(headImg) && headImg.contains("zaltatro.com")) {
				int index = headImg.indexOf("zaltatro.com")
						+ "zaltatro.com".length();
				headImg = headImg.substring(index);
			}

		}
		return headImg;
	}

	// Any value other than 0 or 1 is sent as 2
	private int normalizeSex(int sex) {
		if (sex == 1 || sex == 0) {
			return sex;
		} else {
			return 2;
		}
	}

	public interface LoginCallback {
		public void onSuccess(Player.SLogin sLogin);

		public void onError(int errorCode, String msg, ErrorType errorType);
	}

}
