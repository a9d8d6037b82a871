// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: the outcome of an
// API call, on the call's own thread.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);

    void onIOException(IOException e);

    void onError(WeiboException e);
}
