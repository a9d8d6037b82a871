/*
 * Changes the state of a player's association with an open platform, as chosen by a ChangeType. It
 * sends optional association details and returns the SChangeAssociated reply to the callback. Only
 * associatedInfo may be null; the other builder inputs are set unconditionally.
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
import com.zaltatro.proto.sing.Friend.AssociatedInfo;
import com.zaltatro.proto.sing.Friend.CChangeAssociated;
import com.zaltatro.proto.sing.Friend.ChangeType;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.SChangeAssociated;

public class ChangeAssociatedApi extends ProtoRequest{

	public ChangeAssociatedApi(Context context) {
		super(context);
	}

	/**
	 * 修改关联关系状态
	 */
	public void changeAssociated(int playerId,ChangeType changeType,OpenPlatform openPlatform,AssociatedInfo associatedInfo
			,ChangeAssociatedCallback callback){
		CChangeAssociated.Builder builder = CChangeAssociated.newBuilder();
		builder.setPlayerId(playerId);
		builder.setChangeType(changeType);
		builder.setOpenPlatform(openPlatform);
		
		// associatedInfo is optional: when it is null the field is left unset rather than passed
		// to the setter, which would reject null. changeType and openPlatform have no such check
		// and throw on null.
		if(associatedInfo != null){
			builder.setAssociatedInfo(associatedInfo);
		}
		
		ConfigKey configKey = KtvUrlKeys.changeAssocUrl;
		// A relation endpoint, so it uses buildRelationUrl like the other association calls.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SChangeAssociated>(SChangeAssociated.class) {
			
			@Override
			public void onSuccess(SChangeAssociated response) {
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
	 * Fixes ResultCallback's result type to SChangeAssociated and adds no methods.
	 */
	public interface ChangeAssociatedCallback extends ResultCallback<SChangeAssociated>{
		
	}
}
