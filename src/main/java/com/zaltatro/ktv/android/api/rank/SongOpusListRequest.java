/*
 * Fetches the newest works of one song by its id and hash. It sends the same CGetNewOpusList
 * message, under the same new-opus key and rank address, that NewOpusListRequest uses. Both
 * request fields are always set. On success only the host-opus list from the SGetNewOpusList
 * response reaches the optional callback, and errors are forwarded unchanged without statistics.
 * The separate SongOpusListCallback type lets callers tell this request apart from
 * NewOpusListCallback even though the payloads match.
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
 * 通过歌曲ID获取该歌曲的最新作品
 */
public class SongOpusListRequest extends ProtoRequest {
	
	public SongOpusListRequest(Context context) {
		super(context);
	}
	
	public interface SongOpusListCallback extends ResultCallback<List<HostOpus>> {}
	
	/**
	 * 获取该歌曲的最新作品列表
	 * @param songId 歌曲ID
	 * @param songHash 歌曲hash
	 * @param callback SongOpusListCallback
	 */
	public void getSongOpusList(int songId, String songHash, final SongOpusListCallback callback) {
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
				// Only the host-opus list is passed on, and an empty list reaches the callback as
				// it is.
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
