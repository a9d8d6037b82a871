package com.zaltatro.ktv.android.protocol.lyric;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.framework.common.request.HttpRequester;

import java.util.Hashtable;

/**
 * 歌词下载：按 "歌手 - 歌名"、时长和 hash 取歌词文件
 * <p>
 * GET lyricDefaultUrl?keyword=&timelength=&cmd=&hash= answers the lyric file's bytes; an answer
 * with no bytes means the server has no lyric for the song.
 */
public class LyricSearchProtocol {

    public interface Callback {

        void onSuccess(byte[] content);

        /**
         * httpCode is the HTTP status, 200 when the server answered but had no lyric.
         */
        void onFail(int httpCode, String msg, ErrorType type);
    }

    private final HttpRequester requester = new HttpRequester();

    public LyricSearchProtocol(Context context) {
        requester.setTimeout(20000);
    }

    /**
     * keyword is "singer - song", timeLength the song's length in milliseconds.
     */
    public void request(String keyword, long timeLength, int cmd, String hash, final Callback callback) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("keyword", keyword);
        params.put("timelength", timeLength);
        params.put("cmd", cmd);
        params.put("hash", hash);
        ConfigKey key = KtvUrlKeys.lyricDefaultUrl;
        requester.getBinaryAsync(key, UrlBuilder.getConfigValue(key), params, new HttpRequester.BinaryCallback() {

            @Override
            public void onSuccess(int statusCode, byte[] content) {
                if (content == null || content.length == 0) {
                    callback.onFail(statusCode, "no lyric", ErrorType.server);
                } else {
                    callback.onSuccess(content);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                callback.onFail(statusCode, errorMessage, ErrorType.server);
            }
        });
    }
}
