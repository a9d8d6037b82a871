/*
 * Builds a CAddOpusComment from the arguments, posts it to addCommentUrl through ProtoRequest, and
 * relays the SAddOpusComment or the failure to an optional callback. Before either relay it
 * reports the outcome under statisticsTag, which setStatisticsTag can set beforehand.
 */
package com.zaltatro.ktv.android.protocol.opus;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.statistics.KtvStatistics;
import com.zaltatro.proto.sing.Opus;

/**
 * 评论作品，或回复作品下的一条评论
 */
public class CommentProtocol extends ProtoRequest {

	/** Statistic event reported with "1" or "0" after the request; none when empty. */
	private String statisticsTag = null;

	public CommentProtocol(Context context) {
		super(context);
	}

	/**
	 * reportResult reads the field when the answer is handled, so a tag set after request but
	 * before the answer still counts.
	 */
	public void setStatisticsTag(String tag) {
		statisticsTag = tag;
	}

	/**
	 * @param opusId 作品id（转发的作品为转发的id）
	 * @param content 评论内容
	 * @param commentId 回复的评论id，0为直接评论
	 * @param playerId 评论者id
	 * @param replyPlayerId 被回复者id，0为直接评论
	 * @param source 2 作品, 1 转发
	 * @param airTime 评论时作品播放到的时间
	 */
	public void request(long opusId, String content, long commentId, int playerId, int replyPlayerId,
			int source, int airTime, final Callback callback) {
		// All fields are set on every request; commentId and replyPlayerId of 0 make a plain
		// comment rather than a reply.
		Opus.CAddOpusComment.Builder builder = Opus.CAddOpusComment.newBuilder();
		builder.setOpusId(opusId);
		builder.setContent(content);
		builder.setCommentId(commentId);
		builder.setPlayerId(playerId);
		builder.setReplyPlayerId(replyPlayerId);
		builder.setSource(source);
		builder.setAirTime(airTime);

		ConfigKey configKey = KtvUrlKeys.addCommentUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SAddOpusComment>(Opus.SAddOpusComment.class) {

			@Override
			public void onSuccess(Opus.SAddOpusComment response) {
				// The outcome is reported before the callback runs.
				reportResult(true);
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				reportResult(false);
				if (callback != null) {
					callback.onFailure(message, error);
				}
			}
		});
	}

	private void reportResult(boolean success) {
		// With a null or empty tag, no event is sent.
		if (!TextUtils.isEmpty(statisticsTag)) {
			KtvStatistics.onEvent(context, statisticsTag, success ? "1" : "0");
		}
	}

	/**
	 * Typed ResultCallback for the add-comment answer.
	 */
	public interface Callback extends ResultCallback<Opus.SAddOpusComment> {

	}
}
