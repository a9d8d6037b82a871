/*
 * Fetches the follow status of a player toward several friend ids in one request and hands the
 * SGetBatchFocusStatus reply to the callback. A null or empty id list is rejected locally with a
 * client error, so no request is sent for it.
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
import com.zaltatro.proto.sing.Friend.CGetBatchFocusStatus;
import com.zaltatro.proto.sing.Friend.SGetBatchFocusStatus;

import java.util.List;

/**
 * 获取批量关注状态
 */
public class BatchFocusStatusApi extends ProtoRequest {

	public BatchFocusStatusApi(Context context) {
		super(context);
	}
	
	/**
	 * 获取批量关注状态
	 * 
	 * @param playerId 当前用户id
	 * @param friendIds 关注列表id
	 */
	public void queryBatchFocusStatus(int playerId,List<Integer> friendIds,BatchFocusStatusCallback callback){
		// Guard: for a null or empty list the callback, if any, gets onFailure with
		// ErrorType.client synchronously on the calling thread, and the method returns before any
		// request is built.
		if(friendIds == null || friendIds.size() <=0){
			if(callback != null){
				callback.onFailure("friendIds为空", ErrorType.client);
			}
			return;
		}
		
		CGetBatchFocusStatus.Builder builder = CGetBatchFocusStatus.newBuilder();
		builder.setPlayerId(playerId);
		// The ids are added in list order; a null element makes the protobuf addAll throw.
		builder.addAllFriendId(friendIds);
		
		ConfigKey configKey = KtvUrlKeys.batchFocusStatusUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SGetBatchFocusStatus>(SGetBatchFocusStatus.class) {
			
			@Override
			public void onSuccess(SGetBatchFocusStatus response) {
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
	 * Fixes ResultCallback's result type to SGetBatchFocusStatus and adds no methods.
	 */
	public interface BatchFocusStatusCallback extends ResultCallback<SGetBatchFocusStatus>{
		
	}
	
}
