// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not in this tree: a request
// from WeChat to the app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
