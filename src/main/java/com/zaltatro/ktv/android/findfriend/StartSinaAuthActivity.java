/*
 * Runs Weibo SSO authorization in a short-lived activity and relays the outcome to a static
 * listener. onCreate starts authorize, and the SSO result comes back through onActivityResult,
 * which hands it to the SsoHandler. Each of the four outcomes is passed to pendingAuthListener if
 * one is set, and then the activity finishes. setAuthListener therefore has to be called before
 * the activity is launched.
 */
package com.zaltatro.ktv.android.findfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

/**
 * 新浪授权弹出框
 */
public class StartSinaAuthActivity extends Activity {
    private Weibo weibo;
    private SsoHandler ssoHandler;
    /**
     * Static so the launcher can set it before the activity exists. It is never cleared here, so
     * it keeps the last listener set.
     */
    static WeiboAuthListener pendingAuthListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.music-app.example/");
        // The SsoHandler keeps a reference to this activity so that onActivityResult can pass the
        // authorization result back to it.
        ssoHandler = new SsoHandler(this, weibo);
        // 授权
        ssoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                if (pendingAuthListener != null) {
                    pendingAuthListener.onComplete(values);
                }
                finish();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                if (pendingAuthListener != null) {
                    pendingAuthListener.onWeiboException(e);
                }
                finish();
            }

            @Override
            public void onError(WeiboDialogError e) {
                if (pendingAuthListener != null) {
                    pendingAuthListener.onError(e);
                }
                finish();
            }

            @Override
            public void onCancel() {
                if (pendingAuthListener != null) {
                    pendingAuthListener.onCancel();
                }
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch finishes the activity without notifying pendingAuthListener.
        finish();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Passes the result to the SsoHandler, which resolves it into one of the listener
            // callbacks above.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public static void setAuthListener(WeiboAuthListener authListener) {
        pendingAuthListener = authListener;
    }
}
