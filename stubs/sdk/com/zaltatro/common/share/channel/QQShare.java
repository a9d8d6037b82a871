// Stand-in for the QQ share channel (QQShare over the QQ SDK), which is not in this tree: nothing
// leaves the device. The system property ktv.qq (or the variable KTV_QQ) says how "QQ" behaves:
// "ok" (the default) completes, "cancel" cancels, "error" fails, "missing" reports QQ not
// installed. The outcome reaches the listener on the main thread.
package com.zaltatro.common.share.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QQShare {

    public static final String SETTING = "ktv.qq";

    static String mode() {
        String value = System.getProperty(SETTING);
        if (value == null) {
            value = System.getenv("KTV_QQ");
        }
        return value == null ? "ok" : value;
    }

    public static boolean isQQInstalled(Context context) {
        return !"missing".equals(mode());
    }

    public void init() {
    }

    public void share(Activity activity, final ShareListener listener, String title, String summary,
            String targetUrl, String imageUrl) {
        if (listener == null) {
            return;
        }
        final String mode = mode();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if ("cancel".equals(mode)) {
                    listener.onCancel(new CancelMessage());
                } else if ("error".equals(mode)) {
                    ErrorMessage msg = new ErrorMessage();
                    msg.setMessage("share failed");
                    listener.onError(msg);
                } else {
                    listener.onComplete(new CompleteMessage());
                }
            }
        });
    }
}
