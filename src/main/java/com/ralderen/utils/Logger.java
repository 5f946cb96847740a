/*
 * Static helpers that write messages or stack traces to logcat at verbose, debug, info, warn and
 * error levels, all under TAG; exception and both error overloads taking only a Throwable end in
 * e(Throwable).
 */
package com.ralderen.utils;

import android.util.Log;

// The maker's logging helper: writes to logcat under one tag.
public class Logger {
    static final String TAG = "OfficeReader";

    public static void verbose(String msg) {
        // String.valueOf turns a null message into the text "null", so Log never receives a null
        // string.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void error(Throwable t) {
        e(t);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void exception(Throwable t) {
        e(t);
    }
}
