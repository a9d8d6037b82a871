/*
 * Asks the song server for the status of one song. A ReqSongStatus holding the songId is sent to
 * the songStatusUrl endpoint, and the RespSongStatus reply or the failure is forwarded to the
 * callback unchanged. Each call is independent and keeps no state.
 */
package com.zaltatro.ktv.android.song2;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.song.Newsongs;

/**
 * 获取歌曲状态
 */
public class SongStatusRequest extends ProtoRequest {

    public interface SongStatusCallback extends ResultCallback<Newsongs.RespSongStatus> {

    }

    public SongStatusRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Any int songId is sent, including 0, which recordPlaySong filters out but this method does
     * not.
     */
    public void querySongStatus(int songId, final SongStatusCallback callback) {
        Newsongs.ReqSongStatus.Builder builder = Newsongs.ReqSongStatus.newBuilder();
        builder.setSongId(songId);
        ConfigKey key = KtvUrlKeys.songStatusUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The reply type equals the callback type, so RespSongStatus is passed through untouched.
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Newsongs.RespSongStatus>(Newsongs.RespSongStatus.class) {

            @Override
            public void onSuccess(Newsongs.RespSongStatus object) {
                // Both outcomes are dropped when no callback is given.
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
