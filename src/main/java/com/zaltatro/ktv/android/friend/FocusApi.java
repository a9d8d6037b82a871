/*
 * Sends a follow (type 0) or unfollow request for a friend. For follows only, it reports success
 * or failure to KtvStatistics under each event name registered through addFocusEvent. The event
 * set lives as long as the FocusApi instance, so names added once are reported for every later
 * follow sent through that instance.
 */
package com.zaltatro.ktv.android.friend;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Friend.CFocus;
import com.zaltatro.proto.sing.Friend.SFocus;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户之间有关注有取消
 */
public class FocusApi extends ProtoRequest {
	
	/**
	 * A HashSet of statistic event names: duplicates are stored once and the reporting order is
	 * unspecified.
	 */
	private Set<String> focusEvents = null;

	public FocusApi(Context context) {
		super(context);
		focusEvents = new HashSet<String>();
	}
	
	/**
	 * Null or empty names are ignored. A name counts only for replies that arrive after it is
	 * added.
	 */
	public void addFocusEvent(String event){
		if(focusEvents != null && !TextUtils.isEmpty(event)){
			focusEvents.add(event);
		}
	}
	
	/**
	 * 关注或是取消关注
	 * 
	 * @param friendId 对象id
	 * @param type 0关注 1取消
	 */
	public void requestFocus(int friendId,final int type,FocusCallback callback) {
		CFocus.Builder builder = CFocus.newBuilder();
		builder.setFriendId(friendId);
		// type is sent as given; only 0 triggers statistics, so 1 or any other value sends no
		// report.
		builder.setType(type);
		
		ConfigKey configKey = KtvUrlKeys.focusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SFocus>(SFocus.class) {
			
			@Override
			public void onSuccess(SFocus response) {
				// Statistics go out before the caller's callback. For example, a successful follow
				// with events "a" and "b" registered logs "1" under both names, then calls
				// onSuccess.
				if(type == 0){
					reportFocusResult(true);
				}
				if(callback != null){
					callback.onSuccess(response);
				}
			}
			
			@Override
			public void onFailure(String message, ErrorType error) {
				if(type == 0){
					reportFocusResult(false);
				}
				if(callback != null){
					callback.onFailure(message, error);
				}
			}
		});
	}
	
	/**
	 * 上报关注成功或失败统计
	 * 
	 * @param b 是否关注成功
	 */
	private void reportFocusResult(boolean b){
		// Each registered name gets "1" for success or "0" for failure, using the context held by
		// ProtoRequest; an empty set logs nothing.
		if(focusEvents != null && focusEvents.size() > 0){
			for(String event : focusEvents){
				KtvStatistics.onEvent(context, event, b ? "1" : "0");
			}
		}
	}
	
	/**
	 * Fixes ResultCallback's result type to SFocus and adds no methods.
	 */
	public interface FocusCallback extends ResultCallback<SFocus>{
		
	}

	
}
