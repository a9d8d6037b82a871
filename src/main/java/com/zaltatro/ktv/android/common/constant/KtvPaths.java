/*
 * Picks one set of four server base URLs in a static initializer and builds the app's
 * external-storage folder paths when the class loads. UrlBuilder joins per-request path segments
 * onto baseUrl, rankUrl, songUrl or relationUrl, so these must be set before any URL is built.
 * Only the switch and the isOnlineEnv check in UrlBuilder decide which server set is active.
 */
package com.zaltatro.ktv.android.common.constant;

import android.os.Environment;

public class KtvPaths {

    public static String baseUrl;
    public static String rankUrl;
    public static String songUrl;
    public static String relationUrl;

    static {
        // env is a compile-time constant 3, so only case 3 runs and every other case is dead at
        // run time. Changing it picks another server set. A value outside 0–12 falls to default
        // and leaves all four URLs null, which UrlBuilder would then join onto.
        // UrlBuilder.isOnlineEnv also hard-codes 3 and must be changed in step.
        final int env = 3;
        switch(env){
        case 0:  // 内网服务器
            baseUrl =    "http://192.168.0.151/sing7";
            rankUrl =    "http://192.168.0.151/sing7/rank";
            songUrl =    "http://192.168.0.151/sing7/song";
            relationUrl =    "http://192.168.0.151/sing7/relation";
            break;
        case 1:  // 内网服务器
            baseUrl =    "http://192.168.0.152/sing7";
            rankUrl =    "http://192.168.0.152/sing7/rank";
            songUrl =    "http://192.168.0.152/sing7/song";
            relationUrl =    "http://192.168.0.152/sing7/relation";
            break;
        case 2:  // 内网服务器
            baseUrl =    "http://192.168.0.154/sing7";
            rankUrl =    "http://192.168.0.154/sing7/rank";
            songUrl =    "http://192.168.0.154/sing7/song";
            relationUrl =    "http://192.168.0.154/sing7/relation";
            break;
        case 3:  // 线上服务器
            baseUrl =    "http://service.example/sing7";
            rankUrl =    "http://service.example/sing7/rank";
            songUrl =    "http://service.example/sing7/song";
            relationUrl =    "http://service.example/sing7/relation";
            break;
        case 4:  // 另一台线上服务器
            baseUrl =    "http://203.0.113.1/sing7";
            rankUrl =    "http://203.0.113.1/sing7/rank";
            songUrl =    "http://203.0.113.1/sing7/song";
            relationUrl =    "http://203.0.113.1/sing7/relation";
            break;
        case 5:  // 另一台线上服务器
            baseUrl =    "http://203.0.113.2/sing7";
            rankUrl =    "http://203.0.113.2/sing7/rank";
            songUrl =    "http://203.0.113.2/sing7/song";
            relationUrl =    "http://203.0.113.2/sing7/relation";
            break;
        // Case 6 differs from the usual host/sing7/... layout: base and song URLs carry explicit
        // ports, and songUrl has no /sing7/song path. Song requests built against it therefore hit
        // the port root plus method.do.
        case 6:  // 内网服务器
            baseUrl =    "http://192.168.28.70:9090";
            rankUrl =    "http://192.168.28.70/sing7/rank";
            songUrl =    "http://192.168.28.70:9707"; // 歌曲搜索
            relationUrl =    "http://192.168.28.70/sing7/relation";
            break;
        case 7:  // 内测服务器
            baseUrl =  "http://192.168.28.200/sing7";
            rankUrl = "http://192.168.28.200/sing7/rank";
            songUrl = "http://192.168.28.200/sing7/song";
            relationUrl = "http://192.168.28.200/sing7/relation";
            break;
        case 8:  // 内网服务器
            baseUrl =  "http://192.168.28.185/sing7";
            rankUrl = "http://192.168.28.185/sing7/rank";
            songUrl = "http://192.168.28.185/sing7/song";
            relationUrl = "http://192.168.28.185/sing7/relation";
            break;
        case 9:  // 内网服务器
            baseUrl =  "http://192.168.19.209/sing7";
            rankUrl = "http://192.168.19.209/sing7/rank";
            songUrl = "http://192.168.19.209/sing7/song";
            relationUrl = "http://192.168.19.209/sing7/relation";
            break;
        case 10:  // 内网服务器
            baseUrl =  "http://192.168.19.18/sing7";
            rankUrl = "http://192.168.19.18/sing7/rank";
            songUrl = "http://192.168.19.18/sing7/song";
            relationUrl = "http://192.168.19.18/sing7/relation";
            break;
        // Case 11 mixes hosts. Base and relation URLs point at one machine, while rank and song
        // point at the machine from case 1.
        case 11:  // 测试服务器
            baseUrl =  "http://192.168.19.191:9090";
            rankUrl = "http://192.168.0.152/sing7/rank";
            songUrl = "http://192.168.0.152/sing7/song";
            relationUrl = "http://192.168.19.191/sing7/relation";
            break;
        case 12:  // 测试服务器
            baseUrl =  "http://192.168.31.52/sing7";
            rankUrl = "http://192.168.31.52/sing7/rank";
            songUrl = "http://192.168.31.52/sing7/song";
            relationUrl = "http://192.168.31.52/sing7/relation";
            break;
        default:
            break;
        }
    }



    /**
     * The external storage path is read once, when the class initializes, and every directory
     * below is fixed from it. A later change in storage location is not picked up.
     */
    public static final String externalStorageDir =
            Environment.getExternalStorageDirectory().getPath();
    /**
     * ktvDir has no trailing slash, while each subfolder constant below ends with one, so callers
     * can append a file name directly.
     */
    public static final String ktvDir = externalStorageDir + "/kugou/ktv";
    public static final String downloadDir = ktvDir + "/download/";
    public static final String krcDir = ktvDir + "/krc/";
    public static final String pitchDir = ktvDir + "/pitch/";
    public static final String recordDir = ktvDir + "/record/";
    public static final String notificationDir = ktvDir + "/ktv_notification/";

    /**
     * The folder names start with a dot, which hides them from listings that skip dot-files.
     */
    public static final String userImageDir = ktvDir + "/.images/.user/";  // 临时目录
    public static final String cropImageDir = ktvDir + "/.images/.crop/";  // 临时目录

    /**
     * The result is built by plain concatenation, for example hash "abc" gives the storage root +
     * "/kugou/ktv/download/abc.mp3". A null hash becomes the text "null.mp3", and the hash is not
     * checked or escaped.
     */
    public static String getMp3Path(String hash) {
        return downloadDir + hash + ".mp3";
    }
}
