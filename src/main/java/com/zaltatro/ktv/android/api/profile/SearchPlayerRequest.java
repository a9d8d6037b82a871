/*
 * Searches players by keyword one page at a time and returns the SEsPlayer reply through a
 * callback. The message is built from the keyword and paging values and sent to the endpoint under
 * searchPlayerUrl.
 */
package com.zaltatro.ktv.android.api.profile;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Player;

public class SearchPlayerRequest extends ProtoRequest {

	public SearchPlayerRequest(Context context) {
		super(context);
	}

	public void searchPlayer(String keyWord, int page, int pageSize, final SearchPlayerCallback callback) {
		Player.CEsPlayer.Builder builder = Player.CEsPlayer.newBuilder();
		// The keyword is passed as given, with no trimming or empty check here.
		builder.setKeyWord(keyWord);
		builder.setPage(page);
		builder.setPageSize(pageSize);
		
		ConfigKey configKey = KtvUrlKeys.searchPlayerUrl;
		// The other profile requests call buildServerUrl, but this one builds its address with
		// UrlBuilder.buildRelationUrl; the service name still comes from ServerUrls.
		String url = UrlBuilder.buildRelationUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, service, builder.build(), new ResponseHandler<Player.SEsPlayer>(Player.SEsPlayer.class) {

			@Override
			public void onSuccess(Player.SEsPlayer object) {
				// A null callback means the reply is ignored.
				if (callback != null) {
					callback.onSuccess(object);
				}
			}

			@Override
			public void onFailure(String msg, ErrorType errorType) {
				if (callback != null) {
					callback.onFailure(msg, errorType);
				}
			}
		});

	}

	public interface SearchPlayerCallback extends ResultCallback<Player.SEsPlayer> {

	}

}
