/*
 * Asks the relation server whether a player has an account linked on the given open platform,
 * returning the SGetAssociatedInfo reply to the callback unchanged. Each call sends one request
 * and keeps no local state.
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
import com.zaltatro.proto.sing.Friend.CGetAssociatedInfo;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.SGetAssociatedInfo;

public class AssociatedInfoApi extends ProtoRequest {

	public AssociatedInfoApi(Context context) {
		super(context);
	}

	/**
	 * 查询关联与否
	 */
	public void queryAssociatedInfo(int playerId,OpenPlatform openPlatform,AssociatedInfoCallback callback){
		ConfigKey configKey = KtvUrlKeys.getAssocUrl;
		// A relation endpoint, so the URL comes from buildRelationUrl like the other open-platform
		// calls.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CGetAssociatedInfo.Builder builder = CGetAssociatedInfo.newBuilder();
		builder.setPlayerId(playerId);
		// Protobuf builder setters reject null, so a null openPlatform throws here before any
		// request is sent.
		builder.setOpenPlatform(openPlatform);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SGetAssociatedInfo>(SGetAssociatedInfo.class) {
			
			@Override
			public void onSuccess(SGetAssociatedInfo response) {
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
	 * Fixes ResultCallback's result type to SGetAssociatedInfo and adds no methods.
	 */
	public interface AssociatedInfoCallback extends ResultCallback<SGetAssociatedInfo>{
		
	}
	
}
