package unnamed;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs its tasks one after another, in submission order, on the shared background pool.
public final class SerialExecutor implements Executor {
    public final byte kind;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(byte kind) {
        this.kind = kind;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.offer(() -> {
            try {
                command.run();
            } finally {
                scheduleNext();
            }
        });
        if (active == null) scheduleNext();
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
    }
}
