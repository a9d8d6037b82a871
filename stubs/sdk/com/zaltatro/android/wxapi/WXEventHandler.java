// Stand-in for the WeChat SDK's event handler (what WeChat calls back in the app), which is not in
// this tree: WXShareApi delivers WeChat's answer to onResp.
package com.zaltatro.android.wxapi;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;

public interface WXEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
