/*
 * Fetches one page of an opus's comments. request fills a CGetOpusCommentList message and resolves
 * commentListV2Url to a URL and a method name. It then passes all three to the ProtoRequest base's
 * sendRequest. The answer is decoded as SGetOpusCommentList, and only its comment list reaches the
 * caller's Callback; a failure reaches it with its message and ErrorType unchanged.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.Opus;

import java.util.List;

/**
 * 作品评论列表，新的在前
 */
public class OpusCommentListProtocol extends ProtoRequest {

	public OpusCommentListProtocol(Context context) {
		super(context);
	}

	public void request(long opusId, int pageSize, long offsetId, long offsetTime, int type, final Callback callback) {
		// offsetId and offsetTime are the id and time of the last comment shown; 0 asks for the
		// newest page.
		Opus.CGetOpusCommentList.Builder builder = Opus.CGetOpusCommentList.newBuilder();
		builder.setOpusId(opusId);
		builder.setPageSize(pageSize);
		builder.setOffsetId(offsetId);
		builder.setOffsetTime(offsetTime);
		builder.setType(type);

		// One key gives both the URL and the method name, so switching the key moves both
		// together.
		ConfigKey configKey = KtvUrlKeys.commentListV2Url;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SGetOpusCommentList>(Opus.SGetOpusCommentList.class) {

			@Override
			public void onSuccess(Opus.SGetOpusCommentList response) {
				// The callback may be null; the answer is then dropped.
				if (callback != null) {
					callback.onSuccess(response.getCommentDataList());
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

	public interface Callback extends ResultCallback<List<Opus.CommentData>> {

	}
}
