/*
 * Builds a CFriendEvent request for one page of events and sends it to the endpoint keyed by
 * KtvUrlKeys.friendEventListUrl, passing the EventInfo list from the SFriendEvent reply to the
 * caller. The two public queries fill the same fields and differ only in the event type they set,
 * 1 or 2. Both then go through one private send method. Success and failure come back through the
 * ResponseHandler given to sendRequest, and a null callback means the reply is dropped.
 */
package com.zaltatro.ktv.android.event;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Event.CFriendEvent;
import com.zaltatro.proto.sing.Event.EventInfo;
import com.zaltatro.proto.sing.Event.SFriendEvent;

import java.util.List;

/**
 * 查询动态列表
 */
public class FriendEventApi extends ProtoRequest {

	public FriendEventApi(Context context) {
		super(context);
	}
	
	/**
	 * 查询动态
	 *
	 * @param pageType	分页类型
	 * @param pageSize	页面数量
	 * @param lastTime	参照时间（即当前列表指令的最小时间）
	 * @param playerId 我的用户ID
	 */
	public void queryFriendEvents(int pageType,int pageSize,long lastTime,int playerId,FriendEventCallback callback){
		CFriendEvent.Builder builder = CFriendEvent.newBuilder();
		builder.setPageType(pageType);
		builder.setPageSize(pageSize);
		builder.setPlayerId(playerId);
		// Event type 1 selects the event list; queryFriendNotices sends 2 with otherwise identical
		// fields, so this one field is what tells the two requests apart.
		builder.setEventType(1);
		builder.setLastTime(lastTime);
		sendFriendEventRequest(callback, builder);
	}
	
	/**
	 * 查询动态消息
	 *
	 * @param pageType	分页类型
	 * @param pageSize	页面数量
	 * @param lastTime	参照时间（即当前列表指令的最小时间）
	 * @param playerId 我的用户ID
	 */
	public void queryFriendNotices(int pageType,int pageSize,long lastTime,int playerId,FriendEventCallback callback){
		CFriendEvent.Builder builder = CFriendEvent.newBuilder();
		builder.setPageType(pageType);
		builder.setPageSize(pageSize);
		builder.setPlayerId(playerId);
		// Event type 2 selects the notice list; every other field matches queryFriendEvents.
		builder.setEventType(2);
		builder.setLastTime(lastTime);
		sendFriendEventRequest(callback, builder);
	}

	/**
	 * Shared send path for both queries: the builder is built only here, after the caller has set
	 * every field. The URL comes from buildServerUrl and the method string from ServerUrls.getUrl,
	 * both keyed by the same ConfigKey.
	 */
	private void sendFriendEventRequest(FriendEventCallback callback,CFriendEvent.Builder builder){
		ConfigKey configKey = KtvUrlKeys.friendEventListUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SFriendEvent>(SFriendEvent.class) {
			@Override
			public void onSuccess(SFriendEvent response) {
				List<EventInfo> results = null;
				// The list goes to the callback unchanged, with no copy or filter; a protobuf
				// repeated-field getter gives an empty list, not null, when the reply holds no
				// events.
				results = response.getEventInfoList();
				if(callback != null){
					callback.onSuccess(results);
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
	 * Fixes ResultCallback's result type to the EventInfo list and adds no methods.
	 */
	public interface FriendEventCallback extends ResultCallback<List<EventInfo>>{
		
	}
	
}
