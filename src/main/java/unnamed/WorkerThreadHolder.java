/* Records the worker thread of a background job so a cancel can interrupt it; guarded by its own monitor. */
package unnamed;

public final class WorkerThreadHolder {
    public Object value;

    /** Forgets the thread; a cancelled job also clears its interrupt flag so the pool thread is reused clean. */
    public final synchronized void reset(boolean clearInterrupt) {
        this.value = null;
        if (clearInterrupt) {
            Thread.interrupted();
        }
    }
}
