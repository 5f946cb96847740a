package unnamed;

import java.util.function.LongSupplier;

/**
 * A small long-valued source chosen by kind: kind 0 reports the memory the heap can still
 * grant, in bytes (used by the document memory guard); any other kind is a monotonic clock
 * in nanoseconds (used to bound preview rendering time).
 */
public final class TimeBudget implements LongSupplier {

    private final byte kind;

    public TimeBudget(byte kind) {
        this.kind = kind;
    }

    @Override
    public long getAsLong() {
        if (kind == 0) {
            Runtime runtime = Runtime.getRuntime();
            long used = runtime.totalMemory() - runtime.freeMemory();
            return Math.max(0L, runtime.maxMemory() - used);
        }
        return System.nanoTime();
    }
}
