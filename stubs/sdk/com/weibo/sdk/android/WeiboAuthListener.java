// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: the outcome of
// an authorization.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values: access_token, expires_in (seconds), uid. */
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
