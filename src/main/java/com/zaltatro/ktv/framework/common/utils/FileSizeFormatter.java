package com.zaltatro.ktv.framework.common.utils;

import java.util.Locale;

/**
 * A file size for people: bytes, K or M with one decimal (e.g. 3563520 gives "3.4M").
 */
public class FileSizeFormatter {

    public static String format(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
    }
}
