/*
 * Requests one page of a player's forwarded-opus events and hands the EventInfo list from the
 * reply to the callback. Paging is keyed by the last opus id rather than by a time. The reply is
 * decoded as SFriendEvent, the same type FriendEventApi uses, so both lists share one event
 * structure. A null callback means the result is discarded.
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
import com.zaltatro.proto.sing.Event.CPlayerForwardEvent;
import com.zaltatro.proto.sing.Event.EventInfo;
import com.zaltatro.proto.sing.Event.SFriendEvent;

import java.util.List;

public class PlayerForwardEventApi extends ProtoRequest {

	public PlayerForwardEventApi(Context context) {
		super(context);
	}
	
	/**
	 * 用户作品转发动态
	 * @param pageType 分页类型
	 * @param pageSize 页面数量
	 * @param lastOpusId 参照作品id（即当前列表指令的最后作品id）
	 * @param playerId	用户ID
	 */
	public void queryPlayerForwardEvents(int pageType,int pageSize,long lastOpusId,int playerId,PlayerForwardEventCallback callback){
		CPlayerForwardEvent.Builder builder = CPlayerForwardEvent.newBuilder();
		builder.setPageType(pageType);
		builder.setPageSize(pageSize);
		builder.setPlayerId(playerId);
		// lastOpusId is the paging anchor and is sent as given; nothing here checks it against
		// pageType or pageSize.
		builder.setLastOpusId(lastOpusId);
		
		// Unlike FriendEventApi, this request is built and sent inline rather than through a
		// shared helper.
		ConfigKey configKey = KtvUrlKeys.playerForwardEventUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);
		
		// The reply type is SFriendEvent even though the request is CPlayerForwardEvent, so a
		// change to either message must keep the event list field compatible.
		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<SFriendEvent>(SFriendEvent.class) {
			@Override
			public void onSuccess(SFriendEvent response) {
				List<EventInfo> results = null;
				results = response.getEventInfoList();
				if (callback != null) {
					callback.onSuccess(results);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				if (callback != null) {
					callback.onFailure(message, error);
				}
			}
			
		});
	}

	/**
	 * Fixes ResultCallback's result type to the EventInfo list and adds no methods.
	 */
	public interface PlayerForwardEventCallback extends ResultCallback<List<EventInfo>>{
		
	}
	
}
