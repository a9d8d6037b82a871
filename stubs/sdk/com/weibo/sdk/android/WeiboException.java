// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: a failed API
// call; the message is the server's JSON error ({"error_code": n, "error": "..."}).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }
}
