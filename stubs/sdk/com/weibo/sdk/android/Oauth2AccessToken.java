// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: an access token
// and when it expires.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    /** When the token expires, in milliseconds since the epoch. */
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /** expiresIn: seconds from now. */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token == null ? "" : token;
        if (expiresIn != null && expiresIn.length() > 0) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
