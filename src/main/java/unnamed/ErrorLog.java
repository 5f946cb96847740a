/*
 * Static helpers that write warnings and errors through android.util.Log under ErrorLogger.TAG,
 * next to helpers that throw. The single-cause log and the warn overloads funnel into report, and
 * error joins its three strings into one Log.e line.
 */
package unnamed;

import android.util.Log;

import java.security.GeneralSecurityException;

/**
 * Logs recoverable failures (report, record, log, warn, w, error); the fail and throw* calls end
 * the operation instead.
 */
public final class ErrorLog {
    private ErrorLog() {
    }

    public static void report(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void report(Throwable cause) {
        // The message is String.valueOf(cause), so a null cause is logged as "null".
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void report(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void record() {
        // The new Throwable is never thrown; it only carries the caller's stack trace into the
        // log.
        Log.w(ErrorLogger.TAG, "Iteration past the end", new Throwable());
    }

    public static void log(Throwable cause) {
        report(cause);
    }

    public static void log(String message, Throwable cause) {
        report(message, cause);
    }

    public static void warn(String message, Throwable cause) {
        report(message, cause);
    }

    public static void error(String first, String second, String third) {
        Log.e(ErrorLogger.TAG, first + second + third);
    }

    /** A refused key or cipher setting. */
    public static void fail(String message) {
        // sneaky lets the checked GeneralSecurityException leave a method that declares none. The
        // cast to T is erased, so the exception escapes as it is, and callers can catch it as
        // GeneralSecurityException.
        throw ErrorLog.<RuntimeException>sneaky(new GeneralSecurityException(message));
    }

    public static void fail() {
        throw new IllegalStateException("Unexpected value");
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * Despite its name, this method throws IndexOutOfBoundsException and does not log.
     */
    public static void reportIndexError(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
