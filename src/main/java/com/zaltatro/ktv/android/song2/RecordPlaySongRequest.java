/*
 * Records that a song was played and links it to a singer. songId and singerId fill a
 * ReqRecordPlaySong, which is posted to the songRecordUrl endpoint on the song server. The
 * RespRecordPlaySong reply or the failure goes to the callback. A songId of zero ends the call
 * before anything is built.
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
 * 历史记录-歌曲关联歌手
 */
public class RecordPlaySongRequest extends ProtoRequest {

    public interface RecordPlaySongCallback extends ResultCallback<Newsongs.RespRecordPlaySong>{

    }

    public RecordPlaySongRequest(Context ctx) {
        super(ctx);
    }

    /**
     * singerId is not checked, so a zero singer id is still sent as long as songId is non-zero.
     */
    public void recordPlaySong(int songId,int singerId,final RecordPlaySongCallback callback){
        // songId 为 0 时不发请求
        if (songId == 0){
            // Returning here calls neither onSuccess nor onFailure, so a caller waiting on the
            // callback gets no answer when songId is 0.
            return;
        }
        Newsongs.ReqRecordPlaySong.Builder builder = Newsongs.ReqRecordPlaySong.newBuilder();
        builder.setSongId(songId);
        builder.setSingerId(singerId);
        ConfigKey key = KtvUrlKeys.songRecordUrl;
        // The song-server URL and the method string both come from songRecordUrl.
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key,url,method,builder.build(), new ResponseHandler<Newsongs.RespRecordPlaySong>(Newsongs.RespRecordPlaySong.class) {
            @Override
            public void onSuccess(Newsongs.RespRecordPlaySong object) {
                // A null callback is allowed, and the reply is then discarded.
                if (callback != null){
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(String errorMsg,ErrorType errType) {
                if (callback != null){
                    callback.onFailure(errorMsg,errType);
                }
            }
        });
    }
}
