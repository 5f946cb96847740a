/*
 * Static helpers that all write warnings under ErrorLogger.TAG through Log.w. The many names fall
 * into a few forms: message only, message with cause, cause alone, no argument, and messages built
 * from parts. Callers pick a name, but two methods of the same form log the same way. Only the
 * last four methods throw.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Logs the failures of the document readers and helpers, whose callers then return an empty
 * result or throw their own error. Running past the end of a sequence or changing a read-only
 * collection throws, as those callers expect.
 */
public final class AppLogger {
    /**
     * No instances: every member is static.
     */
    private AppLogger() {
    }

    /**
     * Message-only form: the text is logged as given, with no stack trace. Every one-String method
     * down to reportInvalidValue behaves the same.
     */
    public static void error(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void fail(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void warn(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportFailure(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void logError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void log(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void report(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void securityFailure(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void illegalArgument(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void argumentError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void stateError(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void illegalState(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void invalidArgument(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    public static void reportInvalidValue(String message) {
        Log.w(ErrorLogger.TAG, message);
    }

    /**
     * With a cause, Log.w appends the throwable's stack trace after the message.
     */
    public static void error(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void warn(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void logWarning(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void ioFailure(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void log(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void logError(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void reportFailureWithCause(String message, Throwable cause) {
        Log.w(ErrorLogger.TAG, message, cause);
    }

    public static void report(Throwable cause) {
        // Cause-only form: the message is String.valueOf(cause), its toString, such as
        // "java.io.IOException: closed", or "null" for a null cause.
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void logThrowable(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void logError(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void propagate(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void handleIoException(Throwable cause) {
        Log.w(ErrorLogger.TAG, String.valueOf(cause), cause);
    }

    public static void unexpectedState() {
        // No-argument form: a Throwable is created only so the log carries the caller's stack and
        // shows where the state was reached; nothing is thrown.
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void logError() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void logUnexpected() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void log() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void report() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void handleSceneTag() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void logFailure() {
        Log.w(ErrorLogger.TAG, "unexpected state", new Throwable());
    }

    public static void nullParameter(String name) {
        // nullParameter("uri") logs "Parameter specified as non-null is null: uri".
        Log.w(ErrorLogger.TAG, "Parameter specified as non-null is null: " + name);
    }

    public static void failArgument(String message, Object... args) {
        // The arguments are shown through Arrays.toString, so failArgument("bad", 1, "x") logs
        // "bad [1, x]".
        Log.w(ErrorLogger.TAG, message + " " + Arrays.toString(args));
    }

    public static void reportFormatted(String format, Object... args) {
        // String.format uses the default locale, and a format that does not match its arguments
        // throws IllegalFormatException here instead of logging.
        Log.w(ErrorLogger.TAG, String.format(format, args));
    }

    public static void fail(String first, String second, String third) {
        // The three parts are joined with no separator, so each part must carry its own spacing.
        Log.w(ErrorLogger.TAG, first + second + third);
    }

    public static void reportTooLong(int length) {
        // reportTooLong(70000) logs "Too long: 70000".
        Log.w(ErrorLogger.TAG, "Too long: " + length);
    }

    public static void reportOutOfRange(String message, int value) {
        // The value goes straight after the message, so reportOutOfRange("index ", 5) logs "index
        // 5".
        Log.w(ErrorLogger.TAG, message + value);
    }

    /**
     * read is appended the same way as a long, so a short read of 12 after "read " logs "read 12".
     */
    public static void reportShortRead(String message, long read) {
        Log.w(ErrorLogger.TAG, message + read);
    }

    public static void noSuchElement() {
        // From here on the methods log nothing and throw instead, so a caller never carries on
        // past them.
        throw new NoSuchElementException();
    }

    public static void reportNoSuchElement() {
        throw new NoSuchElementException();
    }

    public static void indexError() {
        throw new IndexOutOfBoundsException();
    }

    public static void failImmutable() {
        // The message is fixed, so every caller gets the same text whatever collection it changed.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
