/*
 * Fetches system messages. The given time becomes the start time of a CSysMessage request sent to
 * the endpoint behind sysMessageV2Url. The SSysMessage reply is reduced to its list of SysMessage
 * entries for the callback, and failures are forwarded unchanged.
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
 * 系统消息列表
 */
public class SysMessageRequest extends ProtoRequest {

    public interface SysMessageCallback extends ResultCallback<List<News.SysMessage>>{

    }

    public SysMessageRequest(Context ctx) {
        super(ctx);
    }

    public void querySysMessages(long time, final SysMessageCallback callback){
        News.CSysMessage.Builder builder = News.CSysMessage.newBuilder();
        builder.setStartTime(time);
        // The V2 system-message key selects both the URL and the method string passed to
        // sendRequest.
        ConfigKey key = KtvUrlKeys.sysMessageV2Url;
        String url = UrlBuilder.buildServerUrl(key);
        String method = ServerUrls.getUrl(key);
        // The reply is parsed as SSysMessage, and only its sysMsg list reaches the callback, so no
        // other part of the reply is passed on.
        super.sendRequest(key, url, method, builder.build(), new ResponseHandler<News.SSysMessage>(News.SSysMessage.class) {
            @Override
            public void onSuccess(News.SSysMessage object) {
                // A null callback drops the result, and the reply is then never read.
                if (callback != null){
                    callback.onSuccess(object.getSysMsgList());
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
