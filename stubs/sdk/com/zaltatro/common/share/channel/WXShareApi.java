// Stand-in for the WeChat share channel (WXShareApi over the WeChat SDK), which is not in this
// tree: nothing leaves the device. The system property ktv.wechat (or the variable KTV_WECHAT)
// says how "WeChat" behaves: "ok" (the default) answers ERR_OK, "cancel" ERR_USER_CANCEL, "denied"
// ERR_AUTH_DENIED, "missing" reports WeChat not installed, "old" an API level without the
// timeline. The answer reaches the handler given to handleIntent on the main thread. The messages
// sent are kept in sentMessages.
package com.zaltatro.common.share.channel;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.zaltatro.android.wxapi.WXEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WXShareApi {

    public static final String SETTING = "ktv.wechat";
    /** The API level of a WeChat that shares to the timeline. */
    public static final int TIMELINE_API = 0x21020001;

    /** What was sent, oldest first. */
    public static final List<WXMediaMessage> sentMessages = new ArrayList<WXMediaMessage>();

    private final String appId;
    private WXEventHandler handler;

    public WXShareApi(String appId) {
        this.appId = appId;
    }

    static String mode() {
        String value = System.getProperty(SETTING);
        if (value == null) {
            value = System.getenv("KTV_WECHAT");
        }
        return value == null ? "ok" : value;
    }

    public boolean handleIntent(Intent intent, WXEventHandler handler) {
        this.handler = handler;
        return true;
    }

    public boolean isInstalled() {
        return !"missing".equals(mode());
    }

    public int getSupportApi() {
        return "old".equals(mode()) ? TIMELINE_API - 1 : TIMELINE_API;
    }

    /** Sends to a chat, or to the timeline; false when WeChat is not there. */
    public boolean sendMessage(boolean timeLine, WXMediaMessage msg) {
        if (!isInstalled()) {
            return false;
        }
        synchronized (sentMessages) {
            sentMessages.add(msg);
        }
        final BaseResp resp = new BaseResp();
        String mode = mode();
        resp.errCode = "cancel".equals(mode) ? BaseResp.ErrCode.ERR_USER_CANCEL
                : "denied".equals(mode) ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
        final WXEventHandler target = handler;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    target.onResp(resp);
                }
            });
        }
        return true;
    }
}
