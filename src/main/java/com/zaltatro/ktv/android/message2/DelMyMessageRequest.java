/*
 * Deletes the user's messages by sending a CDelMyMessage proto that carries a time value to the
 * endpoint resolved from deleteMyMessageUrl. The Boolean outcome, or the failure message and
 * ErrorType, is relayed to the caller's callback. Each call builds a fresh request and shares no
 * state with other calls.
 */
package com.zaltatro.ktv.android.message2;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvUrlKeys;
import com.zaltatro.ktv.android.common.constant.ServerUrls;
import com.zaltatro.ktv.android.common.constant.UrlBuilder;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.ProtoRequest;
import com.zaltatro.ktv.android.request.ResponseHandler;
import com.zaltatro.ktv.android.request.ResultCallback;
import com.zaltatro.proto.sing.News;

/**
 * 所有消息-删除消息
 */
public class DelMyMessageRequest extends ProtoRequest {

    /**
     * Typed to Boolean to match the ResponseHandler below, so the handler's result is forwarded
     * unchanged.
     */
    public interface DelMyMessageCallback extends ResultCallback<Boolean>{}

    public DelMyMessageRequest(Context ctx) {
        super(ctx);
    }

    public void deleteMessages(long time, final DelMyMessageCallback callback) {
        News.CDelMyMessage.Builder builder = News.CDelMyMessage.newBuilder();
        builder.setTime(time);
        // One key yields both the URL, through buildServerUrl, and the method string, so the three
        // values given to sendRequest stay consistent.
        ConfigKey key = KtvUrlKeys.deleteMyMessageUrl;
        String url = UrlBuilder.buildServerUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

            @Override
            public void onSuccess(Boolean object) {
                // A null callback is allowed, and both outcomes are then dropped without notice.
                if (null != callback) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(String errorMsg, ErrorType errType) {
                if (null != callback) {
                    callback.onFailure(errorMsg, errType);
                }
            }
        });
    }
}
