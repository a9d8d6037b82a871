/*
 * Sends the player's nickname and sex together in one CUpdatePlayerInfo message to the address
 * configured under the player-info key. Unlike the detail updater, both fields are always set, so
 * there is no partial update and no local check that something changed. The response handler
 * passes the Boolean result or the error to the optional callback. After that it records statistic
 * 10025 as a success, or as a failure only when the error type is server.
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
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.proto.sing.Player.CUpdatePlayerInfo;

public class PlayerInfoUpdater extends ProtoRequest {
	
	public PlayerInfoUpdater(Context context) {
		super(context);
	}
	
	public interface PlayerInfoCallback extends ResultCallback<Boolean> {}
	
	/**
	 * 更新用户昵称和性别
	 * @param nickname 昵称
	 * @param sex 性别
	 * @param callback PlayerInfoCallback
	 */
	public void updateNicknameSex(final String nickname,final int sex,final PlayerInfoCallback callback){
		CUpdatePlayerInfo.Builder builder = CUpdatePlayerInfo.newBuilder();
		// Both setters run unconditionally, so every call overwrites nickname and sex together. A
		// null nickname would be rejected by the generated setter.
		builder.setNickname(nickname);
		builder.setSex(sex);
		
		ConfigKey cfgKey = KtvUrlKeys.updatePlayerInfoUrl;
		String protoUrl = UrlBuilder.buildServerUrl(cfgKey);
		String urlName = ServerUrls.getUrl(cfgKey);
		super.sendRequest(cfgKey, protoUrl, urlName, builder.build(), 
				new ResponseHandler<Boolean>(Boolean.class) {
			
			@Override
			public void onSuccess(Boolean object) {
				if(callback != null){
					callback.onSuccess(object);
				}
				// The success statistic is recorded after the callback runs, so an exception
				// thrown from the callback would skip it.
				StatisticsReporter.reportSuccess(PlayerInfoUpdater.this.context, 10025);
			}

			@Override
			public void onFailure(String msg, ErrorType errType) {
				if(callback != null){
					callback.onFailure(msg, errType);
				}
				// Only server-side errors count as failures for statistic 10025. Client and other
				// error types are forwarded to the callback without being recorded.
				if (errType == ErrorType.server) {
					StatisticsReporter.reportFail(PlayerInfoUpdater.this.context, 10025);
				}
			}
		});
	}

}
