// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: a failed
// authorization.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    private static final long serialVersionUID = 1L;

    public WeiboDialogError(String message) {
        super(message);
    }
}
