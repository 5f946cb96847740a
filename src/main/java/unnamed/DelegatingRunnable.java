/* Runs a task on a worker thread at background priority. */
package unnamed;

import android.os.Process;

public final class DelegatingRunnable implements Runnable {
    public final byte kind;
    public final Runnable delegate;

    public DelegatingRunnable(Runnable delegate, byte kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        delegate.run();
    }
}
