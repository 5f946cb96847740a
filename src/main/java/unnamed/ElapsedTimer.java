/*
 * Measures the time elapsed since a start value read from SystemClock.elapsedRealtimeNanos.
 */
package unnamed;

import android.os.SystemClock;

public abstract class ElapsedTimer {
    public static double elapsedMillis(long start) {
        double originalResult;

        long time = SystemClock.elapsedRealtimeNanos();
        long diff = time - start;
        double result = (double) diff;
        // Multiplying by 1e-6 converts nanoseconds to milliseconds; for example, a 2,500,000 ns
        // gap gives 2.5.
        originalResult = result * 1.0E-6d;

        return originalResult;
    }
}
