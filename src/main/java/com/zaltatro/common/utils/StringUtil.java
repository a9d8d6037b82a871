package com.zaltatro.common.utils;

import android.text.TextUtils;

/**
 * Null-safe string tests.
 */
public class StringUtil {

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** True when both are null or both hold the same characters. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
