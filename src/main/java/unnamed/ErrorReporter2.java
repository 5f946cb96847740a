/*
 * Every method writes one warning through Log.w under ErrorLogger.TAG and then returns normally.
 * fail, invalidArgument, stateError, illegalState and the other error-sounding names throw
 * nothing, so a caller that must stop has to return on its own. The String overloads log only the
 * message. report(Throwable) also logs the stack trace, and reportEndOfStream logs a fixed text.
 */
package unnamed;

import android.util.Log;

/** Logs failures of the editors, converters and stream helpers; the caller decides what follows. */
public final class ErrorReporter2 {
    /**
     * The private constructor keeps other classes from creating an instance, so only the static
     * methods are used.
     */
    private ErrorReporter2() {
    }

    public static void report(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    /**
     * Unlike ErrorReporter.fail and ErrorLog.fail, this fail only logs, and control returns to the
     * caller.
     */
    public static void fail(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void invalidArgument(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void warn(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void logError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportWarning(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportFailure(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void argumentError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void stateError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void error(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void invalidState(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void illegalState(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void ASungOfTheSand(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportUsageError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportLimitExceeded(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void illegalArgument(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    /**
     * The message is String.valueOf(cause), so a null cause is logged as "null" with no stack
     * trace.
     */
    public static void report(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    /**
     * Logs the same text that EndOfStreamException carries, but throws nothing.
     */
    public static void reportEndOfStream() {
        Log.w(ErrorLogger.TAG, "Unexpected end of stream");
    }
}
