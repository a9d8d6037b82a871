// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android), which is not in this tree: the app's
// registration. Authorizing (SsoHandler) signs in the account named by the system property
// ktv.weibo.account (or the variable KTV_WEIBO_ACCOUNT): a numeric uid completes with a token for
// it, "cancel" cancels, unset fails. The API calls (StatusesAPI, FriendshipsAPI) go to the URL the
// app's settings give for weibo.api.url (ConfigManager), the stub server's Weibo endpoints.
package com.weibo.sdk.android;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;

public class Weibo {

    public static final String ACCOUNT_SETTING = "ktv.weibo.account";
    public static final ConfigKey API_URL = new ConfigKey("weibo.api.url");
    /** How long a token lasts, in seconds. */
    public static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private static Weibo instance;

    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }

    /** The account the stand-in signs in, or null. */
    public static String account() {
        String value = System.getProperty(ACCOUNT_SETTING);
        return value != null ? value : System.getenv("KTV_WEIBO_ACCOUNT");
    }

    /** The token the stand-in gives an account; the stub server reads the uid back from it. */
    public static String tokenFor(String uid) {
        return "weibo-token-" + uid;
    }

    public static String apiUrl() {
        return ConfigManager.getInstance().getUrl(API_URL);
    }
}
