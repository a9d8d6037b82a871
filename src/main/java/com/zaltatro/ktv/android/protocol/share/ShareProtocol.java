package com.zaltatro.ktv.android.protocol.share;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.proto.sing.Opus;

/**
 * 发布作品到唱空间：上传完成的录音在服务器上成为一个作品，返回作品id
 */
public class ShareProtocol extends ProtoRequest {

	public ShareProtocol(Context context) {
		super(context);
	}

	/**
	 * @param shareType 1 已分享到其他平台, 0 未分享
	 * @param opusHash 上传后的录音文件hash
	 * @param descr 分享的文字
	 * @param longitude 经度，未知时超出[-180,180]
	 * @param latitude 纬度，未知时超出[-90,90]
	 */
	public void request(int shareType, int songId, String songHash, String songName, String opusHash,
			String descr, float longitude, float latitude, String singerName, final Callback callback) {
		Opus.CShareOpus.Builder builder = Opus.CShareOpus.newBuilder();
		builder.setShareType(shareType);
		builder.setSongId(songId);
		builder.setSongHash(songHash);
		builder.setSongName(songName);
		builder.setOpusHash(opusHash);
		builder.setDescr(descr);
		builder.setLongitude(longitude);
		builder.setLatitude(latitude);
		builder.setSingerName(singerName);

		ConfigKey configKey = KtvUrlKeys.shareUrl;
		String url = UrlBuilder.buildServerUrl(configKey);
		String method = ServerUrls.getUrl(configKey);

		super.sendRequest(configKey, url, method, builder.build(), new ResponseHandler<Opus.SShareOpus>(Opus.SShareOpus.class) {

			@Override
			public void onSuccess(Opus.SShareOpus response) {
				if (callback != null) {
					callback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(String message, ErrorType error) {
				// A server answer with an error code arrives once more through onErrorCode, which
				// carries the code; that one is passed on.
				if (error != ErrorType.protocol && callback != null) {
					callback.onFailure(0, message, error);
				}
			}

			@Override
			public void onErrorCode(int errCode, String message, ErrorType error) {
				if (callback != null) {
					callback.onFailure(errCode, message, error);
				}
			}
		});
	}

	/**
	 * The outcome of a share. A failure carries the server's error code (2007: the opus can't be
	 * published), or 0 when the request never got an answer.
	 */
	public interface Callback {

		void onSuccess(Opus.SShareOpus data);

		void onFailure(int code, String message, ErrorType type);
	}
}
