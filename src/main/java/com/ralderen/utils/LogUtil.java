package com.ralderen.utils;

import android.util.Log;

// Logger under its other name, with the two calls that only LogUtil's callers use.
public class LogUtil extends Logger {

    public static void log(String msg) {
        debug(msg);
    }

    public static void logException(Throwable t) {
        Log.w(TAG, Log.getStackTraceString(t));
    }
}
