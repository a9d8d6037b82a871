/*
 * Fetches a page of a player's follow list on an open platform from the relation endpoint keyed by
 * getFocusUrl. It returns the SGetOpenFocusList reply to the callback unchanged. Paging sends both
 * a page number and a cursor, and both come from the caller.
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
import com.zaltatro.proto.sing.Friend.CGetOpenFocusList;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.SGetOpenFocusList;

/**
 * 开放关注列表
 */
public class OpenFocusListApi extends ProtoRequest {

	public OpenFocusListApi(Context context) {
		super(context);
	}
	
	/**
	 * 开放关注列表
	 * 
	 * @param pageNo 当前页数
	 * @param pageSize 每页数量
	 * @param cursor 当前终点index
	 */
	public void queryOpenFocusList(int playerId,OpenPlatform openPlatform,
			int pageNo,int pageSize,int cursor,OpenFocusListCallback callback){
		ConfigKey configKey = KtvUrlKeys.getFocusUrl;
		// A relation endpoint, so it uses buildRelationUrl.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CGetOpenFocusList.Builder builder = CGetOpenFocusList.newBuilder();
		builder.setPlayerId(playerId);
		builder.setOpenPlatform(openPlatform);
		builder.setPageNo(pageNo);
		builder.setPageSize(pageSize);
		// pageNo and cursor are both sent, and nothing here derives one from the other, so the
		// caller must keep them consistent from page to page.
		builder.setCursor(cursor);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SGetOpenFocusList>(SGetOpenFocusList.class) {
			
			@Override
			public void onSuccess(SGetOpenFocusList response) {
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
	 * Fixes ResultCallback's result type to SGetOpenFocusList and adds no methods.
	 */
	public interface OpenFocusListCallback extends ResultCallback<SGetOpenFocusList>{
		
	}
	
}
