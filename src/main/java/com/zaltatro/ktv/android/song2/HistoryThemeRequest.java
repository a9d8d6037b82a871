/*
 * Fetches one page of past themes. The size and page values fill a ReqHisTheme sent to the
 * historyThemeUrl endpoint on the song server. The whole RespHisTheme reply goes to the callback,
 * not just a list, and failures are forwarded with their ErrorType.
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
 * 主题历史列表
 */
public class HistoryThemeRequest extends ProtoRequest {

    public interface HistoryThemeCallback extends ResultCallback<Newsongs.RespHisTheme>{

    }

    public HistoryThemeRequest(Context ctx) {
        super(ctx);
    }

    /**
     * size and page are sent as given with no range check, and nothing here fixes whether the
     * first page is zero or one.
     */
    public void queryHistoryThemes(int size,int page,final HistoryThemeCallback callback){
        Newsongs.ReqHisTheme.Builder builder = Newsongs.ReqHisTheme.newBuilder();
        builder.setSize(size);
        builder.setPage(page);
        ConfigKey key = KtvUrlKeys.historyThemeUrl;
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        // The handler and callback share the RespHisTheme type, so the reply needs no conversion.
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Newsongs.RespHisTheme>(Newsongs.RespHisTheme.class) {

            @Override
            public void onSuccess(Newsongs.RespHisTheme object) {
                // A null callback drops both the reply and any failure.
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
