package unnamed;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

// Runs its tasks one after another, in submission order, on the shared background pool.
public final class SerialExecutor implements Executor {
    public final byte kind;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;
    public Object target;

    public SerialExecutor(byte kind) {
        this.kind = kind;
    }

    // Kind 3 posts its tasks to the main-thread Handler held in ((ClientConfig) target).fourth.
    public SerialExecutor(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (kind == 3) {
            ((Handler) ((ClientConfig) target).fourth).post(command);
            return;
        }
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
