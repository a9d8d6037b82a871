/*
 * Loads the top song list from the songTopUrl endpoint on the song server, sending no request
 * body. The whole RespSongTopList reply goes to the callback. The outcome is then reported to
 * StatisticsReporter under code 10031, on success and on non-client failures.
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
import com.zaltatro.ktv.statistics.StatisticsReporter;
import com.zaltatro.proto.sing.song.Newsongs;

public class TopSongListRequest extends ProtoRequest {

    public interface TopSongListCallback extends ResultCallback<Newsongs.RespSongTopList> {

    }

    public TopSongListRequest(Context ctx) {
        super(ctx);
    }

    public void queryTopSongs(final TopSongListCallback callback) {
        ConfigKey key = KtvUrlKeys.songTopUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The body is null because the top list takes no parameters.
        super.sendRequest(key, url, method, null, new ResponseHandler<Newsongs.RespSongTopList>(Newsongs.RespSongTopList.class) {

            @Override
            public void onSuccess(Newsongs.RespSongTopList object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
                // Success is counted after the callback runs, and it is counted even when no
                // callback was given.
                StatisticsReporter.reportSuccess(TopSongListRequest.this.context, 10031);
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (callback != null) {
                    callback.onFailure(errorMsg, errType);
                }
                // client-type failures are left out of the statistics, and any other ErrorType is
                // reported as a failure under 10031.
                if (errType != ErrorType.client) {
                    StatisticsReporter.reportFail(TopSongListRequest.this.context, 10031);
                }
            }
        });
    }
}
