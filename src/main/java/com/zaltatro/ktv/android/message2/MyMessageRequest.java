/*
 * Queries the user's message list. The given time becomes the start time of a CMyMessage request
 * sent to the myMessageUrl endpoint. The SMyMessage reply is unwrapped to its list of MyMessage
 * entries before it reaches the callback, and failures pass through with their message and
 * ErrorType.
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

import java.util.List;

/**
 * 消息列表
 */
public class MyMessageRequest extends ProtoRequest {

    public interface MyMessageCallback extends ResultCallback<List<News.MyMessage>>{

    }

    public MyMessageRequest(Context ctx) {
        super(ctx);
    }

    public void queryMyMessages(long time, final MyMessageCallback callback){
        News.CMyMessage.Builder builder = News.CMyMessage.newBuilder();
        builder.setStartTime(time);
        ConfigKey key = KtvUrlKeys.myMessageUrl;
        String url = UrlBuilder.buildServerUrl(key);
        String method = ServerUrls.getUrl(key);
        // The handler is typed to SMyMessage while the callback expects a List, so onSuccess does
        // the conversion.
        super.sendRequest(key,url,method,builder.build(),new ResponseHandler<News.SMyMessage>(News.SMyMessage.class) {
            @Override
            public void onSuccess(News.SMyMessage object) {
                // The reply object is only dereferenced inside this check, so when no callback is
                // set the reply is not read at all.
                if (callback != null){
                    callback.onSuccess(object.getMyMsgList());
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
