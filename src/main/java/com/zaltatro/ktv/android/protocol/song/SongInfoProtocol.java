/*
 * Fetches the details of one song. request builds a ReqSongSpecify from the song id and, when
 * given, its hash. It sends the message through the ProtoRequest base under specifyUrl with a
 * buildSongUrl address, and hands the RespSongSpecify answer or the failure to the optional
 * Callback.
 */
package com.zaltatro.ktv.android.protocol.song;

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
 * 歌曲详情：按 songId（或 hash）取一首歌
 */
public class SongInfoProtocol extends ProtoRequest {

    public interface Callback extends ResultCallback<Songs.RespSongSpecify> {

    }

    public SongInfoProtocol(Context ctx) {
        super(ctx);
    }

    /**
     * Asks for the song with this id; the hash names it when the id is not known to the server.
     * A null hash is not sent.
     */
    public void request(int songId, String hashKey, final Callback callback) {
        Songs.ReqSongSpecify.Builder builder = Songs.ReqSongSpecify.newBuilder();
        // The id is set unconditionally, so 0 is sent as an id when only the hash is known.
        builder.setSongId(songId);
        // Only null is filtered; an empty string is still set and sent as the hash.
        if (hashKey != null) {
            builder.setHashKey(hashKey);
        }
        ConfigKey key = KtvUrlKeys.specifyUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Songs.RespSongSpecify>(Songs.RespSongSpecify.class) {

            @Override
            public void onSuccess(Songs.RespSongSpecify object) {
                // With a null callback the answer is dropped.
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
