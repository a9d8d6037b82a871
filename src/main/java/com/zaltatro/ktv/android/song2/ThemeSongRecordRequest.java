/*
 * Records a song against a theme. songId and theme type fill a ReqThemeSongRecord, which is posted
 * to the themeSongRecordUrl endpoint on the song server. The RespThemeSongRecord reply or the
 * failure is forwarded unchanged to the optional callback.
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

public class ThemeSongRecordRequest extends ProtoRequest {

    public interface ThemeSongRecordCallback extends ResultCallback<Newsongs.RespThemeSongRecord> {

    }

    public ThemeSongRecordRequest(Context ctx) {
        super(ctx);
    }

    /**
     * Unlike recordPlaySong, a songId of 0 is not filtered out here and is sent as is.
     */
    public void recordThemeSong(int songId, int type, final ThemeSongRecordCallback callback) {
        Newsongs.ReqThemeSongRecord.Builder builder = Newsongs.ReqThemeSongRecord.newBuilder();
        builder.setSongId(songId);
        builder.setThemeType(type);
        ConfigKey key = KtvUrlKeys.themeSongRecordUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The song-server URL and the method string both come from themeSongRecordUrl, and the
        // reply type matches the callback type.
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Newsongs.RespThemeSongRecord>(Newsongs.RespThemeSongRecord.class) {

            @Override
            public void onSuccess(Newsongs.RespThemeSongRecord object) {
                // Without a callback, the reply and any failure are discarded.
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
