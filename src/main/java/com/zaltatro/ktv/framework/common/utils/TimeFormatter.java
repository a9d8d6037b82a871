package com.zaltatro.ktv.framework.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown on the screens.
 */
public class TimeFormatter {

    /** A length or position in ms as minutes and seconds, e.g. 65000 -> "01:05". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A moment in ms since 1970 as date and time, e.g. "2014-05-01 20:30". */
    public static String formatDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(ms));
    }
}
