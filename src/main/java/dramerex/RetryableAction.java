// A deferred action: a() runs it now, e schedules it later, c(attempt) runs it again as a retry.
package dramerex;

public final class RetryableAction {
    /** Runs a task after a delay in milliseconds. */
    public interface Scheduler {
        void a(Runnable task, long delayMillis);
    }

    public final Scheduler e;
    public final Runnable action;
    public int attempt;

    public RetryableAction(Scheduler e, Runnable action) {
        this.e = e;
        this.action = action;
    }

    public void a() {
        action.run();
    }

    public void c(int attempt) {
        this.attempt = attempt;
        action.run();
    }
}
