/*
 * Requests one page of a player's fans by page number and page size and hands the SFansList reply
 * to the callback unchanged. The page values go out as given, with no range check, so any limits
 * are the server's to enforce.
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
import com.zaltatro.proto.sing.Friend.CFansList;
import com.zaltatro.proto.sing.Friend.SFansList;

/**
 * 粉丝列表
 */
public class FansListApi extends ProtoRequest {

	public FansListApi(Context context) {
		super(context);
	}
	
	/**
	 * 查询粉丝列表
	 * 
	 * @param playerId 当前用户id
	 * @param page 页数
	 * @param pageSize 每页数量
	 */
	public void queryFansList(int playerId,int page,int pageSize,FansListCallback callback){
		// The key is read once and used for both the URL and the method string, so both point at
		// the same endpoint.
		ConfigKey configKey = KtvUrlKeys.fansListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CFansList.Builder builder = CFansList.newBuilder();
		builder.setPlayerId(playerId);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SFansList>(SFansList.class) {
			
			@Override
			public void onSuccess(SFansList response) {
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
	 * Fixes ResultCallback's result type to SFansList and adds no methods.
	 */
	public interface FansListCallback extends ResultCallback<SFansList>{
		
	}
}
