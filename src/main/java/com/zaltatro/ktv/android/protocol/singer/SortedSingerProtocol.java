/*
 * Loads all singers of one type grouped by initial letter. request puts the type into a
 * ReqLetterSingerList and sends it through the ProtoRequest base under allSingerUrl. The decoded
 * LetterSingerList or the failure goes to the optional callback. It differs from HotSingerProtocol
 * only in its key and message types.
 */
package com.zaltatro.ktv.android.protocol.singer;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.song.Songs;

/**
 * 按字母排序的歌手列表（男、女、组合）
 */
public class SortedSingerProtocol extends ProtoRequest {

    public interface SortedSingerCallback extends ResultCallback<Songs.LetterSingerList> {

    }

    public SortedSingerProtocol(Context ctx) {
        super(ctx);
    }

    /**
     * The singers of one type, grouped by letter.
     */
    public void request(Songs.SingerType singerType, final SortedSingerCallback callback) {
        Songs.ReqLetterSingerList.Builder builder = Songs.ReqLetterSingerList.newBuilder();
        // The type is the only field set; no page or size is sent.
        builder.setSingerType(singerType);
        ConfigKey key = KtvUrlKeys.allSingerUrl;
        // Like the hot-singer request, the URL is built with buildSongUrl.
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Songs.LetterSingerList>(Songs.LetterSingerList.class) {

            @Override
            public void onSuccess(Songs.LetterSingerList object) {
                // Skipped when the callback is null.
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (callback != null) {
                    callback.onFailure(errorMsg, errType);
                }
            }
        });
    }
}
