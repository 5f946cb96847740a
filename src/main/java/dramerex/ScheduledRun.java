// A scheduled run of a deferred action: action holds it weakly, delayMillis is the delay in milliseconds.
package dramerex;

import java.lang.ref.WeakReference;

public final class ScheduledRun {
    public final WeakReference<RetryableAction> action;
    public final long delayMillis;

    public ScheduledRun(RetryableAction deferred, long delayMillis) {
        this.action = new WeakReference<>(deferred);
        this.delayMillis = delayMillis;
    }
}
