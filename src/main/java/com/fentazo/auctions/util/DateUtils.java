/*
 * Turns durations and dates into display text. Only the date patterns use the default locale, for
 * day names, month names and AM/PM markers. A new SimpleDateFormat is made on each call.
 */
package com.fentazo.auctions.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts for display, in the device's time zone. */
public final class DateUtils {

    private DateUtils() {
    }

    /** "1d 02:03:04", or "02:03:04" under a day. */
    public static String convertDateToTimeLeftString(long millis) {
        // Negative input clamps to zero, and leftover milliseconds are dropped, so 999 ms shows
        // 00:00:00.
        long seconds = Math.max(0, millis) / 1000;
        long days = seconds / 86400;
        // Hours are taken modulo 24 because whole days are shown separately; 93784 s gives 1 day
        // and 02:03:04.
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    /** e.g. "Thursday, December 17, 2026" */
    public static String convertDateToFullDateString(Date date) {
        return new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(date);
    }

    /** e.g. "Dec 17, 2026" */
    public static String convertDateToString(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    /** e.g. "1:00 PM" */
    public static String convertDateToTime(Date date) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(date);
    }
}
