/*
 * Fetches one page of the current player's followed accounts from the endpoint keyed by
 * myFocusListUrl. It reuses the CFocusList request and SFocusList reply that FocusListApi uses
 * with another key. The reply goes to the callback unchanged.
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
import com.zaltatro.proto.sing.Friend.CFocusList;
import com.zaltatro.proto.sing.Friend.SFocusList;

/**
 * 我关注的分页
 */
public class FocusPageApi extends ProtoRequest {

	public FocusPageApi(Context context) {
		super(context);
	}
	
	/**
	 * page and pageSize are copied into the request unchecked, so a zero or negative value reaches
	 * the server as is.
	 */
	public void queryFocusPage(int playerId,int page,int pageSize,FocusPageCallback callback){
		// The only difference from FocusListApi is this key.
		ConfigKey configKey = KtvUrlKeys.myFocusListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CFocusList.Builder builder = CFocusList.newBuilder();
		builder.setPlayerId(playerId);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SFocusList>(SFocusList.class) {
			@Override
			public void onSuccess(SFocusList response) {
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
	 * Fixes ResultCallback's result type to SFocusList and adds no methods.
	 */
	public interface FocusPageCallback extends ResultCallback<SFocusList>{
		
	}
	
}
