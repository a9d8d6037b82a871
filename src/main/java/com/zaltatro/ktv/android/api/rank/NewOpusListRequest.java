/*
 * Fetches the latest covers of one song, identified by both its id and its hash, through the rank
 * address configured under the new-opus key. The request is a CGetNewOpusList message with both
 * fields always set. On success the handler unwraps the host-opus list from the SGetNewOpusList
 * response and hands only that list to the optional callback. Errors are forwarded unchanged, and
 * no statistics are recorded.
 */
package com.zaltatro.ktv.android.api.rank;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Rank.CGetNewOpusList;
import com.zaltatro.proto.sing.Rank.HostOpus;
import com.zaltatro.proto.sing.Rank.SGetNewOpusList;

import java.util.List;

/**
 * 最新翻唱的请求
 */
public class NewOpusListRequest extends ProtoRequest {
	
	public NewOpusListRequest(Context context) {
		super(context);
	}
	
	public interface NewOpusListCallback extends ResultCallback<List<HostOpus>> {}
	
	/**
	 * 获取最新翻唱列表
	 * @param songId 歌曲ID
	 * @param songHash 歌曲hash
	 * @param callback NewOpusListCallback
	 */
	public void getNewOpusList(int songId, String songHash, final NewOpusListCallback callback) {
		CGetNewOpusList.Builder builder = CGetNewOpusList.newBuilder();
		builder.setSongId(songId);
		// The hash is always set, so a null songHash would be rejected by the generated setter.
		builder.setSongHash(songHash);
		
		ConfigKey cfgKey = KtvUrlKeys.newOpusListUrl;
		String protoUrl = UrlBuilder.buildRankUrl(cfgKey);
		String urlName = ServerUrls.getUrl(cfgKey);
		super.sendRequest(cfgKey, protoUrl, urlName, builder.build(), new ResponseHandler<SGetNewOpusList>(SGetNewOpusList.class) {
			@Override
			public void onSuccess(SGetNewOpusList object) {
				// Only the host-opus list reaches the callback, and any other fields of the
				// response are dropped. An empty list is passed on as it is.
				List<HostOpus> list = object.getHostOpusList();
				if (callback != null) {
					callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errType) {
				if(callback != null){
					callback.onFailure(msg, errType);
				}
			}
		});
	}
	
}
