/*
 * Each public overload passes a duration to the private show, which alone checks the context and
 * text before building the toast.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short and long toasts of a text or a string resource; an empty text shows nothing.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // The context must not be null here, because getString runs before the null check in the
        // private show.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        // TextUtils.isEmpty counts null as empty, so a null text also shows nothing.
        if (context != null && !TextUtils.isEmpty(text)) {
            // The application context keeps the toast from holding on to the caller's context.
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }
}
