/*
 * Routes log calls to android.util.Log at debug, info, warning and error level, passing the tag
 * unchanged and building each message through the shared format step, with an optional throwable
 * for debug and error.
 */
package com.fentazo.auctions.util;

import android.util.Log;

/** Logging helpers; the message is a String.format pattern only when arguments are given. */
public final class LogUtil {

    private LogUtil() {
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is logged as written, so a stray '%' in it cannot make
        // String.format throw.
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void LOGD(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void LOGD(String tag, Throwable t, String msg, Object... args) {
        Log.d(tag, format(msg, args), t);
    }

    public static void LOGI(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void LOGW(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    public static void LOGE(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void LOGE(String tag, Throwable t, String msg, Object... args) {
        Log.e(tag, format(msg, args), t);
    }
}
