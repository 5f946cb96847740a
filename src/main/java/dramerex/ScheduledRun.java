// A scheduled run of a deferred action: a holds the action weakly, e is the delay in milliseconds.
package dramerex;

import java.lang.ref.WeakReference;

public final class ScheduledRun {
    public final WeakReference<z64> a;
    public final long e;

    public ScheduledRun(z64 deferred, long e) {
        this.a = new WeakReference<>(deferred);
        this.e = e;
    }
}
