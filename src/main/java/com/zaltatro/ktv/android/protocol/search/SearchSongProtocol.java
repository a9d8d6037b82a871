/*
 * Searches the online song library over a plain JSON GET rather than the protobuf ProtoRequest
 * path. search sends keyword, page and pagesize through a per-instance HttpRequester, turns each
 * entry of data.info into a SearchSongItem and returns the list. Every answer from any instance
 * writes the static searchState, so it reflects whichever search finished last.
 */
package com.zaltatro.ktv.android.protocol.search;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.protocol.search.entity.SearchSongItem;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.framework.common.request.HttpRequester;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 搜索网络歌库（歌曲搜索 JSON 接口）
 * <p>
 * GET songSearchUrl?keyword=&page=&pagesize= answers
 * {"status":1,"error":"","data":{"total":n,"info":[{"hash","songname","singername","duration"}]}}.
 */
public class SearchSongProtocol {

    /** The status of the last answer: 1 when the web library answered, 0 before that or after a failure. */
    public static int searchState = 0;

    public interface SearchCallback extends ResultCallback<List<SearchSongItem>> {

    }

    /**
     * Each instance owns its requester, so the 20-second timeout set in the constructor applies
     * only to its own searches.
     */
    private final HttpRequester requester = new HttpRequester();

    public SearchSongProtocol(Context context) {
        requester.setTimeout(20000);
    }

    /**
     * page counts from 1; the callback gets the songs of that page (empty when none match).
     */
    public void search(String keyword, int page, int pageSize, final SearchCallback callback) {
        // Hashtable rejects null values, so a null keyword throws NullPointerException here before
        // anything is sent.
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("pagesize", pageSize);
        ConfigKey key = KtvUrlKeys.songSearchUrl;
        // Unlike the protobuf protocols, the callback is invoked without a null check, so one must
        // be given.
        requester.getStringAsync(key, UrlBuilder.getConfigValue(key), params, new HttpRequester.StringCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                List<SearchSongItem> list = new ArrayList<SearchSongItem>();
                try {
                    JSONObject json = new JSONObject(content);
                    // optInt yields 0 when status is missing, so an answer without it fails; for
                    // example {"status":0,"error":"busy"} sets searchState to 0 and reports "busy"
                    // as a protocol error.
                    searchState = json.optInt("status");
                    if (searchState != 1) {
                        callback.onFailure(json.optString("error"), ErrorType.protocol);
                        return;
                    }
                    // getJSONObject and getJSONArray throw when data or info is missing, and the
                    // catch turns that into a server error; absent song fields instead become ""
                    // or 0 through the opt getters.
                    JSONArray info = json.getJSONObject("data").getJSONArray("info");
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject song = info.getJSONObject(i);
                        SearchSongItem item = new SearchSongItem();
                        item.hash = song.optString("hash");
                        item.songName = song.optString("songname");
                        item.singerName = song.optString("singername");
                        item.duration = song.optInt("duration");
                        list.add(item);
                    }
                } catch (Exception e) {
                    searchState = 0;
                    callback.onFailure("数据解析失败", ErrorType.server);
                    return;
                }
                // Called outside the try, so an exception thrown by the callback is not reported
                // back to it as a parsing failure.
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int statusCode, String errorContent) {
                searchState = 0;
                callback.onFailure(errorContent, ErrorType.server);
            }
        });
    }
}
