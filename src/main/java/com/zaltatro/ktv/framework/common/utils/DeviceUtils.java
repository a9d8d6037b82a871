package com.zaltatro.ktv.framework.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.zaltatro.ktv.R;

/**
 * Facts about the device: its network, its id, the app's version, its screen, storage, camera and
 * headset.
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

    /** Wifi or a 4G mobile network. */
    public static boolean isFastNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE);
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The height of the system status bar, 0 when the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Whether external storage is mounted for reading and writing. */
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean isHeadsetPlugged(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    /** The track and progress of the app's progress bars and seek bars. */
    public static Drawable getProgressDrawable(Context context) {
        Drawable progress = new ClipDrawable(new ColorDrawable(
                context.getResources().getColor(R.color.ktv_progress_played)),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                new ColorDrawable(context.getResources().getColor(R.color.ktv_progress_track)),
                progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
