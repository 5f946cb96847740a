package unnamed;

import android.util.Log;

/**
 * A clock on elapsed real time: kind 0 reads nanoseconds, kind 1 milliseconds (devices without the
 * nanosecond call). mark and log note a reader's progress or its end in the log.
 */
public final class ElapsedClock {
    public final byte kind;

    public ElapsedClock(byte kind) {
        this.kind = kind;
    }

    public static void mark(String event) {
        Log.d(ErrorLogger.TAG, event);
    }

    public static void log(String event) {
        Log.i(ErrorLogger.TAG, event);
    }
}
