/*
 * Shortens a link: request sends the long URL as the url parameter through an HttpRequester, reads
 * the url field of the JSON answer into a ShortUrlEntity, and reports either that entity or a
 * server-type failure to the callback.
 */
package com.zaltatro.ktv.android.request.shorturl;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.android.request.shorturl.entity.ShortUrlEntity;
import com.zaltatro.ktv.framework.common.request.HttpRequester;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * 长链接换短链接
 * <p>
 * GET shortUrl?url=LONG answers {"url":"SHORT"}.
 */
public class ShortUrlProtocol {

    public interface Callback extends ResultCallback<ShortUrlEntity> {

    }

    private final HttpRequester requester = new HttpRequester();

    public ShortUrlProtocol(Context context) {
        // The requester's timeout is set once here, before any request.
        requester.setTimeout(20000);
    }

    public void request(String longUrl, final Callback callback) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // Hashtable rejects null, so a null longUrl throws NullPointerException before any request
        // is made.
        params.put("url", longUrl);
        ConfigKey key = KtvUrlKeys.shortUrl;
        requester.getStringAsync(key, UrlBuilder.buildServerUrl(key), params, new HttpRequester.StringCallback() {

            @Override
            public void onSuccess(int statusCode, String content) {
                ShortUrlEntity entity = new ShortUrlEntity();
                try {
                    entity.url = new JSONObject(content).getString("url");
                } catch (Exception e) {
                    callback.onFailure("数据解析失败", ErrorType.server);
                    return;
                }
                // Called outside the try, so an exception thrown by the callback is not reported
                // as a parse failure.
                callback.onSuccess(entity);
            }

            @Override
            public void onFailure(int statusCode, String errorContent) {
                callback.onFailure(errorContent, ErrorType.server);
            }
        });
    }
}
