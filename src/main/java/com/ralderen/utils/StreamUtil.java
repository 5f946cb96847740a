/*
 * Closes each AutoCloseable in turn; nulls are skipped, and a close that throws is logged through
 * Logger without stopping the rest.
 */
package com.ralderen.utils;

// Closes streams, cursors and other closeables, ignoring nulls and close failures.
public class StreamUtil {

    public static void close(AutoCloseable... closeables) {
        closeAll(closeables);
    }

    public static void closeAll(AutoCloseable... closeables) {
        // A null array does nothing.
        if (closeables == null) return;
        for (AutoCloseable c : closeables) closeQuietly(c);
    }

    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
