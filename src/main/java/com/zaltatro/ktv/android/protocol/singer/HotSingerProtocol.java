/*
 * Loads the hot singers of one singer type together with that type's letter-grouped list. request
 * puts the type into a ReqHotSingerList and sends it through the ProtoRequest base under
 * hotSingerUrl. It passes the decoded HotSingerList or the failure to the optional callback.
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
 * 热门歌手，连同按字母排序的歌手列表
 */
public class HotSingerProtocol extends ProtoRequest {

    public interface HotSingerCallback extends ResultCallback<Songs.HotSingerList> {

    }

    public HotSingerProtocol(Context ctx) {
        super(ctx);
    }

    /**
     * The hot singers of one type and all singers of that type grouped by letter.
     */
    public void request(Songs.SingerType singerType, final HotSingerCallback callback) {
        // Only the type is sent; the request has no paging.
        Songs.ReqHotSingerList.Builder builder = Songs.ReqHotSingerList.newBuilder();
        builder.setSingerType(singerType);
        ConfigKey key = KtvUrlKeys.hotSingerUrl;
        // The URL comes from buildSongUrl, not the buildServerUrl used by the opus and star
        // requests.
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Songs.HotSingerList>(Songs.HotSingerList.class) {

            @Override
            public void onSuccess(Songs.HotSingerList object) {
                // A null callback makes the request fire and forget.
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
