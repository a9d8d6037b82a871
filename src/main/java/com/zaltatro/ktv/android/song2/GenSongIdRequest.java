/*
 * Asks the song server to assign an id to a song described on the client. genSongId builds a Song
 * proto from the name, singer, hash and play time, keeps it in currentSong, and sends it inside a
 * ReqGenSongId. On reply, a copy of that song with the returned id set is handed to the callback
 * together with the id. Because the handler reads currentSong only when the reply arrives,
 * overlapping calls on one instance would all see the most recently built song.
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
import com.zaltatro.proto.sing.song.Newsongs;
import com.zaltatro.proto.sing.song.Songs;

/**
 * 生成songId
 */
public class GenSongIdRequest extends ProtoRequest {

    /**
     * This is its own callback type rather than a ResultCallback, so the success method receives
     * both the completed Song and its id.
     */
    public interface GenSongIdCallback {

        void onSongIdGenerated(Songs.Song song, int songId);

        void onError(String errMsg, ErrorType errType);
    }

    public GenSongIdRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Holds the last song built by genSongId. It is set before the request is sent and read back
     * in the success handler.
     */
    private Songs.Song currentSong = null;

    public void genSongId(String songName, String singerName, String hashKey, int playTime, boolean isKrc, final GenSongIdCallback callback) {
        Songs.Song.Builder songBuilder = Songs.Song.newBuilder();
        songBuilder.setSongName(songName);
        songBuilder.setSingerName(singerName);
        // The hash key is upper-cased before sending, and a null hashKey throws here before any
        // request is made.
        songBuilder.setHashKey(hashKey.toUpperCase());
        songBuilder.setPlayTime(playTime);
        // krcId gets a fixed value only when isKrc is true; otherwise the field is left unset.
        if (isKrc) {
            songBuilder.setKrcId(100000000);
        }
        currentSong = songBuilder.build();
        Newsongs.ReqGenSongId.Builder builder = Newsongs.ReqGenSongId.newBuilder();
        builder.setSong(currentSong);
        ConfigKey key = KtvUrlKeys.genSongIdUrl;
        // Uses the song-server URL, unlike the message requests, which use buildServerUrl.
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Newsongs.RespGenSongId>(Newsongs.RespGenSongId.class) {

            @Override
            public void onSuccess(Newsongs.RespGenSongId object) {
                // A null reply reaches neither callback method, so the caller gets no notification
                // in that case.
                if (null != object) {
                    int songId = object.getSongId();
                    // The stored song is copied and given the new id. For example, a reply with
                    // songId 42 yields the original song with songId 42.
                    Songs.Song.Builder builder = GenSongIdRequest.this.currentSong.toBuilder();
                    builder.setSongId(songId);
                    if (null != callback) {
                        callback.onSongIdGenerated(builder.build(), songId);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (null != callback) {
                    callback.onError(errorMsg, errType);
                }
            }


        });
    }
}
