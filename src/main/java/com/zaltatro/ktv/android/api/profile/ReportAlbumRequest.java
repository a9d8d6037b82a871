/*
 * Sends a complaint about one album photo and returns a Boolean result through a callback. The
 * complaint carries the photo's id, URL and time, its owner's player id, free-text details, a
 * report type and a contact way. The arguments are copied into the CReportAlbum message without
 * checks and sent to the endpoint under photoReportUrl.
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
import com.zaltatro.proto.sing.Opus;
import com.zaltatro.proto.sing.Player;

public class ReportAlbumRequest extends ProtoRequest {

	public ReportAlbumRequest(Context context) {
		super(context);
	}

	/**
	 * @param albumId 相片id
	 * @param url 相片url
	 * @param time 时间
	 * @param ownerId 作者id
	 * @param details 补充信息
	 * @param reportType 投诉类型
	 * @param replayWay 回复方式
	 * @param callback 回调函数
	 */
	public void reportAlbum(long albumId, String url, long time, int ownerId,
			String details, Opus.ReportType reportType, String replayWay,
			final ReportAlbumCallback callback) {
		Player.CReportAlbum.Builder builder = Player.CReportAlbum.newBuilder();
		builder.setAlbumId(albumId);
		builder.setUrl(url);
		builder.setTime(time);
		// The owner's id goes into the message's playerId field, and details and replayWay go into
		// the contents and contact fields.
		builder.setPlayerId(ownerId);
		builder.setContents(details);
		builder.setReportType(reportType);
		builder.setContact(replayWay);

		ConfigKey configKey = KtvUrlKeys.photoReportUrl;
		// Named reqUrl because url holds the photo's address.
		String reqUrl = UrlBuilder.buildServerUrl(configKey);
		String service = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, reqUrl, service, builder.build(),
				new ResponseHandler<Boolean>(Boolean.class) {

					@Override
					public void onSuccess(Boolean object) {
						// A null callback leaves the result unused.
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

	/**
	 * Adds no members; it binds ResultCallback to Boolean.
	 */
	public interface ReportAlbumCallback extends ResultCallback<Boolean> {

	}

}
