/*
 * Shared base of the upload requests: subclasses call get or post and supply parse. deliver turns
 * the answer text into a JSONObject, calls parse and reports either the entity or a parsing
 * failure. get and post both check connectivity first and fail with ErrorType.offline without
 * touching the network. HTTP failures become ErrorType.server.
 */
package com.zaltatro.ktv.android.protocol.upload;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.ktv.framework.common.request.HttpRequester;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The upload steps speak plain HTTP with JSON answers (not the signed protocol): GET with query
 * parameters, or POST of raw bytes with the parameters in the query. Answers reach the callback on
 * the main thread.
 */
abstract class JsonUploadRequest<T> {

    /**
     * In this class it serves only the connectivity check.
     */
    protected final Context context;

    JsonUploadRequest(Context context) {
        this.context = context;
    }

    /** Builds the entity from the answer's JSON. */
    protected abstract T parse(JSONObject json) throws Exception;

    /** The URL configured for the key (ConfigManager), else the one ServerUrls registers. */
    static String urlOf(ConfigKey key) {
        // A non-empty configured URL wins outright; the fallback is tried only for null or empty.
        String url = ConfigManager.getInstance().getUrl(key);
        if (TextUtils.isEmpty(url)) {
            url = UrlBuilder.getConfigValue(key);
            // A value that doesn't start with http is not taken as a full address and is rebuilt
            // with buildServerUrl.
            if (!url.startsWith("http")) {
                url = UrlBuilder.buildServerUrl(key);
            }
        }
        return url;
    }

    /**
     * Appends the parameters form-encoded in UTF-8 and in the map's iteration order; for example
     * "/up" with type=img and ext=jpg gives "/up?type=img&ext=jpg", and "/up?x=1" gives
     * "/up?x=1&type=img&ext=jpg".
     */
    static String withQuery(String url, Map<String, Object> params) {
        ArrayList<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" rather than dropping it.
            list.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(list, "UTF-8");
    }

    void get(String url, Hashtable<String, Object> params, final ResultCallback<T> callback) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            callback.onFailure("似乎没有网络哦", ErrorType.offline);
            return;
        }
        new HttpRequester().getStringAsync(null, url, params, new HttpRequester.StringCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                deliver(content, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorContent) {
                // The error body is dropped; the message is only the status, e.g. "status:500".
                callback.onFailure("status:" + statusCode, ErrorType.server);
            }
        });
    }

    void post(String url, Map<String, Object> params, byte[] body, final ResultCallback<T> callback) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            callback.onFailure("似乎没有网络哦", ErrorType.offline);
            return;
        }
        new HttpRequester().postAsync(null, withQuery(url, params), null, new ByteArrayEntity(body),
                new HttpRequester.BinaryCallback() {
                    @Override
                    public void onSuccess(int statusCode, byte[] content) {
                        // A null body becomes "", which JSONObject rejects, so it ends in the
                        // protocol failure of deliver.
                        deliver(content == null ? "" : new String(content, Charset.forName("UTF-8")), callback);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMessage) {
                        callback.onFailure("status:" + statusCode, ErrorType.server);
                    }
                });
    }

    private void deliver(String content, ResultCallback<T> callback) {
        T entity;
        try {
            // Any exception from the JSON text or from parse yields one protocol failure;
            // onSuccess sits outside the try, so a callback exception is not reported to it as a
            // parsing error.
            entity = parse(new JSONObject(content));
        } catch (Exception e) {
            callback.onFailure("解析数据错误", ErrorType.protocol);
            return;
        }
        callback.onSuccess(entity);
    }
}
