// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which is not in this tree: WeChat's
// answer to a message the app sent.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
