/*
 * Static helpers for list and text code. report only logs a warning under ErrorLogger.TAG and
 * returns. The fail methods, raiseIllegalArgument and intOverflow throw at once, while atIndex and
 * asThrowable only build an exception for the caller to throw.
 */
package unnamed;

import android.util.Log;

import java.util.List;

/** Failures of list and text helpers: report logs, the others throw. */
public final class Failures {
    private Failures() {
    }

    public static void report(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void raiseIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void intOverflow() {
        throw new ArithmeticException("integer overflow");
    }

    public static RuntimeException atIndex(int index, List<?> list) {
        // Only list.size() is read; the index itself is never checked.
        return new IndexOutOfBoundsException("Index: " + index + ", Size: " + list.size());
    }

    public static RuntimeException asThrowable(Object value) {
        return ErrorFactory.toError(value);
    }
}
