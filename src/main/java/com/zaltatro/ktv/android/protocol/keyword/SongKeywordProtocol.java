/*
 * Sends a keyword song search as a ReqSongKeyword protobuf through ProtoRequest and hands the
 * decoded RespSongKeyword, or the failure, to an optional callback. The URL comes from the
 * song-server builder for keywordUrl, and the method name is looked up under the same key.
 */
package com.zaltatro.ktv.android.protocol.keyword;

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
 * 点歌检索：按歌曲名或歌手名关键词搜本站歌库，分页
 */
public class SongKeywordProtocol extends ProtoRequest {

    /** Songs per page. */
    public static final int PAGE_SIZE = 20;

    /**
     * Typed ResultCallback for the search answer; it adds nothing.
     */
    public interface SongKeywordCallback extends ResultCallback<Songs.RespSongKeyword> {

    }

    public SongKeywordProtocol(Context ctx) {
        super(ctx);
    }

    /**
     * page counts from 1. The answer's songPager carries the songs of the page, the page number
     * and the page count.
     */
    public void request(String keyword, int page, final SongKeywordCallback callback) {
        Songs.ReqSongKeyword.Builder builder = Songs.ReqSongKeyword.newBuilder();
        builder.setKeyword(keyword);
        builder.setPage(page);
        // The page size is fixed at PAGE_SIZE; callers choose only the page.
        builder.setPageSize(PAGE_SIZE);
        ConfigKey key = KtvUrlKeys.keywordUrl;
        // Built with buildSongUrl, unlike the opus protocols here, which use buildServerUrl.
        String url = UrlBuilder.buildSongUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Songs.RespSongKeyword>(Songs.RespSongKeyword.class) {

            @Override
            public void onSuccess(Songs.RespSongKeyword object) {
                // A null callback is allowed; the answer is then discarded.
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (callback != null) {
                    // The failure message and error type pass through unchanged.
                    callback.onFailure(errorMsg, errType);
                }
            }
        });
    }
}
