/*
 * Reports a batch of open-platform users for a player to the relation endpoint, tagged with a data
 * type, advice type, platform and page number. It returns the server's Boolean reply to the
 * callback. The URL comes from buildRelationUrl rather than buildServerUrl; the other
 * open-platform APIs in this package use the same builder.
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
import com.zaltatro.proto.sing.Friend.AdviceType;
import com.zaltatro.proto.sing.Friend.CAdviceRelation;
import com.zaltatro.proto.sing.Friend.OpenPlatform;
import com.zaltatro.proto.sing.Friend.OpenUser;

import java.util.List;

/**
 * 邀请关注/粉丝上报关系
 */
public class AdviceRelationApi extends ProtoRequest {

	public AdviceRelationApi(Context context) {
		super(context);
	}
	
	/**
	 * 邀请关注/粉丝上报关系
	 * 
	 * @param playerId 当前用户id
	 * @param dataType 上报种类
	 * @param pageNo 页数
	 * @param adviceType 建议类型
	 * @param openPlatform 开放平台类型
	 * @param openUsers openid对象
	 */
	public void submitAdviceRelation(int playerId,int dataType,int pageNo,AdviceType adviceType,
			OpenPlatform openPlatform,List<OpenUser> openUsers,AdviceRelationCallback callback){
		ConfigKey configKey = KtvUrlKeys.relationReportUrl;
		// buildRelationUrl, not buildServerUrl, is the builder every relation endpoint in this
		// package uses, so a relation key must be paired with it.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		CAdviceRelation.Builder builder = CAdviceRelation.newBuilder();
		builder.setPlayerId(playerId);
		builder.setDataType(dataType);
		builder.setAdviceType(adviceType);
		builder.setPageNo(pageNo);
		builder.setOpenPlatform(openPlatform);
		// A null openUsers list sends the request with no users instead of failing, the same as an
		// empty list. Users are added in list order, and duplicates are kept.
		if(openUsers != null){
			for(OpenUser user : openUsers){
				builder.addOpenUser(user);
			}
		}
		
		// The reply is decoded as a Boolean rather than a proto message and is passed through
		// unchanged.
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {
			@Override
			public void onSuccess(Boolean response) {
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
	 * Fixes ResultCallback's result type to Boolean and adds no methods.
	 */
	public interface AdviceRelationCallback extends ResultCallback<Boolean>{
		
	}
	
}
