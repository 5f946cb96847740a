package unnamed;

import java.io.InterruptedIOException;

/** Lets long document walks stop when their thread is interrupted. */
public final class InterruptGuard {
    private InterruptGuard() {
    }

    /** Throws (and keeps the interrupt flag set) when the current thread was interrupted. */
    public static void throwIfInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Interrupted");
        }
    }
}
