// A scheduled run of a deferred action: a holds the action weakly, e is the delay in milliseconds.
package dramerex;

import java.lang.ref.WeakReference;

public final class ScheduledRun {
    public final WeakReference<RetryableAction> a;
    public final long e;

    public ScheduledRun(RetryableAction deferred, long e) {
        this.a = new WeakReference<>(deferred);
        this.e = e;
    }
}
