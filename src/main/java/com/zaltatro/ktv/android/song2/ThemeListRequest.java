/*
 * Loads the list of theme categories from the themeCategoryUrl endpoint on the song server,
 * sending no request body. The ThemeInfo list taken from the RespThemeList reply goes to the
 * callback. The outcome is then reported to StatisticsReporter under code 10030, on success and on
 * non-client failures.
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

import java.util.List;

public class ThemeListRequest extends ProtoRequest {

    public interface ThemeListCallback extends ResultCallback<List<Newsongs.ThemeInfo>> {

    }

    public ThemeListRequest(Context ctx) {
        super(ctx);
    }

    public void queryThemeList(final ThemeListCallback callback) {
        ConfigKey key = KtvUrlKeys.themeCategoryUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The body is null because this request carries no parameters.
        super.sendRequest(key, url, method, null, new ResponseHandler<Newsongs.RespThemeList>(Newsongs.RespThemeList.class) {

            @Override
            public void onSuccess(Newsongs.RespThemeList object) {
                // The list is read before the callback check, so it is extracted even when no
                // callback is set.
                List<Newsongs.ThemeInfo> listCategorys = object.getThemeInfoList();
                if (callback != null) {
                    callback.onSuccess(listCategorys);
                }
                // Success is reported only after the callback returns, so if the callback throws,
                // this report is not made.
                StatisticsReporter.reportSuccess(ThemeListRequest.this.context,10030);
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (callback != null) {
                    callback.onFailure(errorMsg, errType);
                }
                // Failures whose type is client are not counted; every other ErrorType is reported
                // under the same code as success.
                if (errType != ErrorType.client) {
                    StatisticsReporter.reportFail(ThemeListRequest.this.context, 10030);
                }
            }
        });
    }
}
