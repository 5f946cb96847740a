// A background executor that runs its tasks one at a time, in order (the failure reporter's and the converters' worker).
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class TaskExecutor implements Executor {
    public static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactoryImpl((byte) 0));

    public Future<?> submit(Runnable task) {
        return executor.submit(task);
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
