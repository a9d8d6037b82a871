/*
 * Queries whether one player follows one other user and hands the SGetFocusStatus reply to the
 * callback. It covers a single pair; BatchFocusStatusApi covers many friend ids at once and,
 * unlike this class, rejects empty input locally.
 */
package com.zaltatro.ktv.android.friend;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Friend.CGetFocusStatus;
import com.zaltatro.proto.sing.Friend.SGetFocusStatus;

public class FocusStatusApi extends ProtoRequest {

	public FocusStatusApi(Context context) {
		super(context);
	}
	
	/**
	 * 获取某个用户登录用户的关注状态
	 * 
	 * @param playerId 当前登录用户id
	 * @param friendId 被关注用户id
	 */
	public void queryFocusStatus(int playerId,int friendId,FocusStatusCallback callback){
		// A server endpoint, so the URL comes from buildServerUrl rather than the relation
		// builder.
		ConfigKey configKey = KtvUrlKeys.focusStatusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CGetFocusStatus.Builder builder = CGetFocusStatus.newBuilder();
		builder.setPlayerId(playerId);
		// Neither id is validated; equal ids or zero are sent as given.
		builder.setFriendId(friendId);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SGetFocusStatus>(SGetFocusStatus.class) {
			
			@Override
			public void onSuccess(SGetFocusStatus response) {
				if(callback != null){
					callback.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(String message, ErrorType error) {
				if(callback != null){
					callback.onFailure(message, error);
				}
			}
		});
	}

	/**
	 * Fixes ResultCallback's result type to SGetFocusStatus and adds no methods.
	 */
	public interface FocusStatusCallback extends ResultCallback<SGetFocusStatus>{
		
	}
	
}
