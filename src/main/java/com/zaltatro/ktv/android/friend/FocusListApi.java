/*
 * Fetches one page of the accounts a player follows from the endpoint keyed by focusListV2Url and
 * hands the SFocusList reply to the callback. FocusPageApi sends the same CFocusList fields to
 * myFocusListUrl and decodes the same reply type, so the two differ only in endpoint.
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
 * 用户之间有关注有取消
 */
public class FocusListApi extends ProtoRequest {

	public FocusListApi(Context context) {
		super(context);
	}
	
	/**
	 * 关注列表
	 * 
	 * @param playerId 玩家id
	 * @param page 页面
	 * @param pageSize 每页长度
	 */
	public void queryFocusList(int playerId,int page,int pageSize,FocusListCallback callback){
		// The V2 key is what separates this list from FocusPageApi; the request and reply types
		// are shared.
		ConfigKey configKey = KtvUrlKeys.focusListV2Url;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CFocusList.Builder builder = CFocusList.newBuilder();
		builder.setPlayerId(playerId);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		
		// The reply is passed through unchanged; paging values are not checked on either the
		// request or the reply.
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
	public interface FocusListCallback extends ResultCallback<SFocusList>{
		
	}
	
}
