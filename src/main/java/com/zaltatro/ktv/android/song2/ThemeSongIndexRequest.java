/*
 * Fetches one page of songs belonging to a theme. The theme type, page size and page number fill a
 * ReqThemeSongIndex, which is sent to the themeSongListUrl endpoint on the song server. The whole
 * RespThemeSongIndex reply, or the failure, goes to the callback.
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

public class ThemeSongIndexRequest extends ProtoRequest {

    public interface ThemeSongIndexCallback extends ResultCallback<Newsongs.RespThemeSongIndex> {

    }

    public ThemeSongIndexRequest(Context ctx) {
        super(ctx);
    }

    /**
     * type goes into themeType, and size and page choose the slice; all three are sent without
     * checks.
     */
    public void queryThemeSongs(int type, int size, int page, final ThemeSongIndexCallback callback) {
        Newsongs.ReqThemeSongIndex.Builder builder = Newsongs.ReqThemeSongIndex.newBuilder();
        builder.setThemeType(type);
        builder.setSize(size);
        builder.setPage(page);
        ConfigKey key = KtvUrlKeys.themeSongListUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The handler and the callback use the same reply type, so nothing is converted before
        // forwarding.
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Newsongs.RespThemeSongIndex>(Newsongs.RespThemeSongIndex.class) {

            @Override
            public void onSuccess(Newsongs.RespThemeSongIndex object) {
                // A null callback drops both outcomes, and the reply is then never read.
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
