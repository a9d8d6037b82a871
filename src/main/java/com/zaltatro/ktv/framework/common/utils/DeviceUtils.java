package com.zaltatro.ktv.framework.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Facts about the device: its network, its id and the app's version.
 */
public class DeviceUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The network type as statistics name it: "wifi", or "" for any other or none. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "";
    }

    /** The device's id (ANDROID_ID), or a fixed id when the system gives none. */
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "000000000000000" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Model and system version, as the server logs the device. */
    public static String getDeviceLabel(Context context) {
        return Build.MODEL + "|" + Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
