/*
 * Reports one app event to the statistics service. onEvent puts the event name, a value and the
 * device IMEI into a UTF-8 form body and hands it to HttpRequester.postAsync for the stats event
 * url. The post is fire and forget: both callbacks are empty, so the caller learns neither success
 * nor failure.
 */
package com.zaltatro.ktv.statistics;

import android.content.Context;

import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.framework.common.request.HttpRequester;
import com.zaltatro.ktv.framework.common.utils.DeviceUtils;

import java.util.ArrayList;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Counts the app's events: each one is posted to the statistics event url, with its value.
 */
public class KtvStatistics {

    public static void onEvent(Context context, String event) {
        // Without a value the event is sent with an empty string, so the form always carries a
        // value field.
        onEvent(context, event, "");
    }

    public static void onEvent(Context context, String event, String value) {
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("event", event));
        params.add(new BasicNameValuePair("value", value));
        params.add(new BasicNameValuePair("imei", DeviceUtils.getImei(context)));
        try {
            new HttpRequester().postAsync(KtvUrlKeys.statsEventUrl,
                    UrlBuilder.buildLogUrl(KtvUrlKeys.statsEventUrl), null,
                    new UrlEncodedFormEntity(params, "UTF-8"), new HttpRequester.BinaryCallback() {
                        @Override
                        public void onSuccess(int statusCode, byte[] content) {
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMessage) {
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while building the form entity or starting the post is only
            // printed, and the event is not sent.
            e.printStackTrace();
        }
    }
}
