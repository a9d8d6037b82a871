/*
 * Fetches a page of open-platform users a player can invite, by page number and size, from the
 * relation endpoint keyed by getInviteUrl. It hands the SGetOpenInvitateList reply to the callback
 * unchanged, and a null callback drops it.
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
import com.zaltatro.proto.sing.Friend.CGetOpenInvitateList;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.SGetOpenInvitateList;

public class OpenInvitateListApi extends ProtoRequest {

	public OpenInvitateListApi(Context context) {
		super(context);
	}

	/**
	 * 获取开放平台邀请列表
	 */
	public void queryOpenInvitateList(int playerId,OpenPlatform openPlatform,int pageNo,int pageSize,
			OpenInvitateListCallback callback){
		ConfigKey configKey = KtvUrlKeys.getInviteUrl;
		// A relation endpoint, so it uses buildRelationUrl like the other open-platform lists.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CGetOpenInvitateList.Builder builder = CGetOpenInvitateList.newBuilder();
		builder.setPlayerId(playerId);
		// Protobuf builder setters reject null, so a null openPlatform throws here before any
		// request is sent.
		builder.setOpenPlatform(openPlatform);
		builder.setPageNo(pageNo);
		builder.setPageSize(pageSize);
		
		super.sendRequest(configKey, url, method, builder.build(),new ResponseHandler<SGetOpenInvitateList>(SGetOpenInvitateList.class) {
			@Override
			public void onSuccess(SGetOpenInvitateList response) {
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
	 * Fixes ResultCallback's result type to SGetOpenInvitateList and adds no methods.
	 */
	public interface OpenInvitateListCallback extends ResultCallback<SGetOpenInvitateList>{
		
	}
}
