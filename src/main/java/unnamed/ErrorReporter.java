package unnamed;

import android.util.Log;

import java.io.IOException;

/**
 * Reports failures of readers and codecs. report and log only log (the caller returns nothing);
 * fail ends the current read or write with an IOException; rethrow and the throw* calls throw.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void report(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.w(ErrorLogger.TAG, sb.toString());
    }

    public static void report(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void reportError(String message) {
        Log.e(ErrorLogger.TAG, message);
    }

    public static void log(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void fail(String message) {
        throw ErrorReporter.<RuntimeException>sneaky(new IOException(message));
    }

    /** Throws the caught exception on, unchanged, from code that does not declare it. */
    public static void rethrow(Throwable cause) {
        throw ErrorReporter.<RuntimeException>sneaky(cause);
    }

    public static void throwEmptyIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
