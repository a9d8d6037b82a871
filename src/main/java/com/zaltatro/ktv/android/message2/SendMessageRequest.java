/*
 * Sends a message of a given type to another player. The target player id and message type fill a
 * CSendMessage proto, which is posted to the sendMessageUrl endpoint. The Boolean reply or the
 * failure goes to the optional callback.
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
 * 发送消息
 */
public class SendMessageRequest extends ProtoRequest {

    public interface SendMessageCallback extends ResultCallback<Boolean>{

    }

    public SendMessageRequest(Context ctx) {
        super(ctx);
    }

    /**
     * toPid and type are copied into the request without checks, so any int, including zero or a
     * negative value, is sent as given.
     */
    public void sendMessage(int toPid,int type,final SendMessageCallback callback){
        News.CSendMessage.Builder builder = News.CSendMessage.newBuilder();
        builder.setTargetPlayerId(toPid);
        builder.setMessageType(type);
        ConfigKey key = KtvUrlKeys.sendMessageUrl;
        // Uses the server-host URL like the other message requests, unlike the song requests,
        // which use buildSongUrl.
        String url = UrlBuilder.buildServerUrl(key);
        String method = ServerUrls.getUrl(key);
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<Boolean>(Boolean.class) {

            @Override
            public void onSuccess(Boolean object) {
                // Without a callback, both the Boolean result and any failure are discarded.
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
