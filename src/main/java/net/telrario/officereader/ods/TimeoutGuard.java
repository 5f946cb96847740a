package net.telrario.officereader.ods;

import java.util.function.BooleanSupplier;

import unnamed.DocumentLimits;

/** Checks cancellation and an elapsed-time limit. */
public final class TimeoutGuard {
    public int stepCount;
    public int entryCount;
    public int cellCount;
    /** Timestamp captured at construction. */
    public final long startNanos = System.nanoTime();
    /** External cancellation signal; returning false cancels. */
    public final BooleanSupplier cancelled;
    /** Longest allowed elapsed time, in nanoseconds. */
    public final long limitNanos;

    /** Binds one guard to ``cancelled``. */
    public TimeoutGuard(BooleanSupplier cancelled, long limitNanos) {
        this.cancelled = cancelled;
        this.limitNanos = limitNanos;
    }

    /** Reports CANCELLED on interruption or cancellation, otherwise LIMIT once the time limit is passed. */
    public final void checkLimit() {
        // Interruption is checked before the clock, so it is reported as CANCELLED even after the
        // time limit has passed.
        if (!Thread.currentThread().isInterrupted()) {
            if (cancelled == null || cancelled.getAsBoolean()) {
                // Subtracting nanoTime values tolerates wraparound. Elapsed time equal to the
                // limit still passes.
                if (System.nanoTime() - startNanos <= limitNanos) {
                    return;
                }
                DocumentLimits.reportFailure(OdsDocument.Failure.LIMIT);
                return;
            }
        }
        DocumentLimits.reportFailure(OdsDocument.Failure.CANCELLED);
    }
}
