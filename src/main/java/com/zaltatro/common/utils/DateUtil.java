package com.zaltatro.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text.
 */
public class DateUtil {

    /** The moment (ms since 1970) in the pattern of SimpleDateFormat, e.g. "yyyy-MM-dd HH:mm:ss". */
    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
