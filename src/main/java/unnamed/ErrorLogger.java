package unnamed;

import android.util.Log;

/**
 * The app's error log: writes caught failures to the system log under one tag. An instance is a
 * load failure that can be thrown (LoadException extends it).
 */
public class ErrorLogger extends RuntimeException {
    public static final String TAG = "OfficeReader";

    public ErrorLogger(String message) {
        super(message);
    }

    public ErrorLogger(String message, Throwable cause) {
        super(message, cause);
    }

    /** Logs a failure message; kind 3 is an error, anything else a warning. */
    public ErrorLogger(String message, byte kind) {
        super(message);
        if (kind == 3) {
            Log.e(TAG, String.valueOf(message));
        } else {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void log(Throwable t) {
        Log.e(TAG, describe(t), t);
    }

    public static void error(Throwable t) {
        log(t);
    }

    public static void report(Throwable t) {
        log(t);
    }

    public static void logError(Throwable t) {
        log(t);
    }

    public static void logException(Throwable t) {
        log(t);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, describe(t), t);
    }

    public static void logWarning(Throwable t) {
        warn(t);
    }

    private static String describe(Throwable t) {
        return t == null ? "null" : t.getClass().getName() + ": " + t.getMessage();
    }
}
