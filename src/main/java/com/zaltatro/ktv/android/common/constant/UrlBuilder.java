/*
 * Turns a ConfigKey into a full request URL. It looks up the key's path segment through ServerUrls
 * and joins it onto one of the KtvPaths base URLs, or onto a fixed log prefix. Each builder
 * returns "" when the lookup yields null or empty, so callers get an empty string rather than
 * null.
 */
package com.zaltatro.ktv.android.common.constant;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.location.UrlUtil;

public class UrlBuilder {

    public static boolean isOnlineEnv() {
        boolean online;
        // This hard-coded 3 mirrors the env selector in KtvPaths, and the two must be changed
        // together for the online check to match the chosen servers.
        final int env = 3;
        switch (env) {
        case 3:
            online = true;
            break;
        default:
            online = false;
            break;
        }
        return online;
    }

    public static String getConfigValue(ConfigKey cfgkey) {
        return ServerUrls.getUrl(cfgkey);
    }

    public static String buildLogUrl(ConfigKey cfgkey) {
        String url = "";
        String method = getConfigValue(cfgkey);
        if (!TextUtils.isEmpty(method)) {
            String urlPrefix = "";
            // Both branches assign the same prefix, so the log URL currently does not depend on
            // the environment.
            if (isOnlineEnv()) {
                urlPrefix = "http://log.example";
            }
            else {
                urlPrefix = "http://log.example";
            }
            url = UrlUtil.joinUrl(urlPrefix, method);
        }
        return url;
    }

    public static String buildServerUrl(ConfigKey cfgkey) {
        String url = "";
        String method = getConfigValue(cfgkey);
        if (!TextUtils.isEmpty(method)) {
            // If KtvPaths picked no server, baseUrl is null here, and the outcome then depends on
            // UrlUtil.joinUrl.
            url = UrlUtil.joinUrl(KtvPaths.baseUrl, method);
        }
        return url;
    }

    public static String buildRankUrl(ConfigKey cfgkey) {
        String url = "";
        String method = getConfigValue(cfgkey);
        if (!TextUtils.isEmpty(method)) {
            url = UrlUtil.joinUrl(KtvPaths.rankUrl, method);
        }
        return url;
    }

    public static String buildSongUrl(ConfigKey cfgkey) {
        String url = "";
        String method = getConfigValue(cfgkey);
        if (!TextUtils.isEmpty(method)) {
            // Only song URLs get ".do" appended, and only after the empty check, so an empty value
            // still yields "" and not ".do".
            method = method + ".do";
            url = UrlUtil.joinUrl(KtvPaths.songUrl, method);
        }
        return url;
    }
    
    public static String buildRelationUrl(ConfigKey cfgkey){
        String url = "";
        String method = getConfigValue(cfgkey);
        if (!TextUtils.isEmpty(method)) {
            url = UrlUtil.joinUrl(KtvPaths.relationUrl, method);
        }
        return url;
    }
}
