/*
 * Wraps DateUtils.formatTime with three fixed patterns: a date, a date with hours and minutes, and
 * a digits-only compact date.
 */
package com.evrarel.shareplus.helper;

import com.evrarel.shareplus.utils.DateUtils;

public class DateFormatter {
    public static String formatDate(long time) {
        return DateUtils.formatTime(time, "yyyy-MM-dd");
    }

    /**
     * The time arrives as decimal text; Long.parseLong throws NumberFormatException on null or
     * non-numeric input.
     */
    public static String formatDateTime(String time) {
        return DateUtils.formatTime(Long.parseLong(time), "yyyy-MM-dd HH:mm");
    }

    public static String formatDateCompact(long time) {
        return DateUtils.formatTime(time, "yyyyMMdd");
    }

}
