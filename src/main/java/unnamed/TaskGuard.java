package unnamed;

import java.util.concurrent.CancellationException;

// Ends background mail work once its thread was interrupted (the viewer moved on).
public final class TaskGuard {
    private TaskGuard() {
    }

    public static void ensureActive() {
        if (Thread.currentThread().isInterrupted()) throw new CancellationException("Mail rendering cancelled");
    }
}
