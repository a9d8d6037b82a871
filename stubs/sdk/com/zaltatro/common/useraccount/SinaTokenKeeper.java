// Stand-in for the host program's Sina Weibo token store (part of its sign-in service), which is
// not in this tree: the token, its expiry and the uid, kept in the app's preferences.
package com.zaltatro.common.useraccount;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class SinaTokenKeeper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sina_token", Context.MODE_PRIVATE);
    }

    public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
        prefs(context).edit().putString("token", token.getToken()).putLong("expiresTime", token.getExpiresTime())
                .putString("uid", uid).commit();
    }

    /** The kept token; an empty, invalid one when none is kept. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(prefs(context).getString("token", ""));
        token.setExpiresTime(prefs(context).getLong("expiresTime", 0));
        return token;
    }
}
