package com.zaltatro.common.utils;

import android.util.Log;

/**
 * The app's log, by level; the one-argument forms log under the tag {@value #TAG}.
 */
public class LogUtils {

    private static final String TAG = "ktv";

    public static void trace(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
