/*
 * Builds one shared ElapsedClock when the class loads, using selector 0 if
 * SystemClock.elapsedRealtimeNanos can be called. If that call throws, it uses selector 1 after
 * calling elapsedRealtime.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ClockSource {
    public static final ElapsedClock clock;

    // Выбирает режим часов в зависимости от доступности elapsedRealtimeNanos.
    static {
        ElapsedClock selected;
        try {
            SystemClock.elapsedRealtimeNanos();
            selected = new ElapsedClock((byte)0);
        } catch(Throwable unused) {
            SystemClock.elapsedRealtime();
            selected = new ElapsedClock((byte)1);
        }
        clock = selected;
    }
}
