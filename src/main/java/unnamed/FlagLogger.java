/*
 * Static helpers that each write a message to the Android error log under ErrorLogger's tag; the
 * kind field plays no part in them.
 */
package unnamed;

import android.util.Log;

/** Logs failures that a caller answers by returning nothing (a missing view, a null argument). */
public final class FlagLogger {
    public final byte kind;

    public FlagLogger(byte kind) {
        this.kind = kind;
    }

    public static void report(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    public static void fail(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    public static void log(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    public static void error(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    public static void reportError(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    /**
     * The message is built from the name, so "view" becomes "view must not be null".
     */
    public static void reportNull(String name) {
        Log.e(ErrorLogger.TAG, name + " must not be null");
    }
}
