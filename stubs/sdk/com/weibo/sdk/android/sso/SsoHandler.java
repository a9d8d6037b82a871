// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: authorization.
// No Weibo app or page is shown; the account in Weibo's settings (see Weibo) answers, on the main
// thread.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {

    public SsoHandler(Activity activity, Weibo weibo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final String account = Weibo.account();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (account == null || account.length() == 0) {
                    listener.onError(new WeiboDialogError("no Weibo account set"));
                } else if ("cancel".equals(account)) {
                    listener.onCancel();
                } else {
                    Bundle values = new Bundle();
                    values.putString("access_token", Weibo.tokenFor(account));
                    values.putString("expires_in", String.valueOf(Weibo.TOKEN_SECONDS));
                    values.putString("uid", account);
                    listener.onComplete(values);
                }
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
