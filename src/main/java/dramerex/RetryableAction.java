// A deferred action: run() runs it now, scheduler schedules it later, retry(attempt) runs it again as a retry.
package dramerex;

public final class RetryableAction {
    /** Runs a task after a delay in milliseconds. */
    public interface Scheduler {
        void schedule(Runnable task, long delayMillis);
    }

    public final Scheduler scheduler;
    public final Runnable action;
    public int attempt;

    public RetryableAction(Scheduler scheduler, Runnable action) {
        this.scheduler = scheduler;
        this.action = action;
    }

    public void run() {
        action.run();
    }

    public void retry(int attempt) {
        this.attempt = attempt;
        action.run();
    }
}
