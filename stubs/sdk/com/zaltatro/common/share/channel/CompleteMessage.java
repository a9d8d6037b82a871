// Part of the stand-in for the share channels (WeChat, QQ, QZone), which are not in this tree:
// a share outcome as ShareListener receives it (code 0 or 1 is success).
package com.zaltatro.common.share.channel;

public class CompleteMessage {
    private int code;
    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
