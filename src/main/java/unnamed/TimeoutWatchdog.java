/*
 * Thread, started by its own constructor, that cancels a CancellableTask if a one-count latch is
 * not released within timeoutMillis or the wait is interrupted. The task is held through a
 * WeakReference so the watchdog does not keep it alive; if the task has been collected, nothing is
 * cancelled and timedOut stays false.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TimeoutWatchdog extends Thread
{
    public final WeakReference owner;
    public final long timeoutMillis;
    public final CountDownLatch latch;
    public boolean timedOut;
    
    @Override
    public final void run() {
        final WeakReference owner = this.owner;
        try {
            // Releasing the latch before the deadline lets the thread end without cancelling.
            if (!this.latch.await(this.timeoutMillis, TimeUnit.MILLISECONDS)) {
                final CancellableTask cancellableTask = (CancellableTask)owner.get();
                if (cancellableTask != null) {
                    cancellableTask.cancel();
                    this.timedOut = true;
                    return;
                }
            }
        }
        catch (InterruptedException ex) {
            final CancellableTask cancellableTask2 = (CancellableTask)owner.get();
            if (cancellableTask2 != null) {
                cancellableTask2.cancel();
                this.timedOut = true;
            }
        }
    }
    
    public TimeoutWatchdog(final CancellableTask cancellableTask, final long timeoutMillis) {
        this.owner = new WeakReference(cancellableTask);
        this.timeoutMillis = timeoutMillis;
        this.latch = new CountDownLatch(1);
        this.timedOut = false;
        this.start();
    }
}
