package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ConfigStorageReader {
    public static final ListenerExecutor completionListener;
    public static final HashMap cache;
    public final Executor executor;
    public final ConfigStorage storage;

    public TaskHandleImpl cachedTask;

    static {
        HashMap map = new HashMap();
        cache = map;
        completionListener = new ListenerExecutor((byte) 2);
    }

    public ConfigStorageReader(Executor executor, ConfigStorage storage) {
        this.executor = executor;
        this.storage = storage;
        this.cachedTask = null;
    }

    /**
     * Blocks the caller for up to five seconds; the listener covers success, failure and
     * cancellation, so any completion releases the latch.
     */
    public static Object awaitTask(TaskHandle task) throws InterruptedException, ExecutionException, TimeoutException {
        AwaitListener listener = new AwaitListener((byte) 0);
        ListenerExecutor listenerExecutor = completionListener;
        task.addSuccessListener(listenerExecutor, listener);
        task.addFailureListener(listenerExecutor, listener);
        task.addCanceledListener(listenerExecutor, listener);
        // If the latch times out, this throws TimeoutException even when the task completes later.
        if (listener.latch.await(5L, TimeUnit.SECONDS)) {
            if (!task.isSuccessful()) {
                throw new ExecutionException(task.getException());
            }
            return task.getResult();
        }
        throw new TimeoutException("Task await timed out.");
    }

    /**
     * Reuses the cached task unless none exists or it finished unsuccessfully, so a task in flight
     * is shared and a failed read is retried.
     */
    public final synchronized TaskHandle fetchTask() {
        TaskHandleImpl current = this.cachedTask;
        if (current == null || (current.isComplete() && !this.cachedTask.isSuccessful())) {
            Executor executor = this.executor;
            ConfigStorage storage = this.storage;
            this.cachedTask = TaskRunner.call(new TaskCallable((byte) 1, storage), executor);
        }
        return this.cachedTask;
    }

    public final StoredConfig readStoredConfig() {
        // Fast path under the lock: a successful cached result is returned without waiting.
        synchronized (this) {
            TaskHandleImpl current = this.cachedTask;
            if (current != null && current.isSuccessful()) {
                return (StoredConfig) this.cachedTask.getResult();
            }
        }
        // The wait happens outside this object's lock, so other callers are not held for up to
        // five seconds.
        try {
            return (StoredConfig) awaitTask(fetchTask());
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.d("FirebaseRemoteConfig", "Reading from storage file failed.", e);
            return null;
        }
    }
}
