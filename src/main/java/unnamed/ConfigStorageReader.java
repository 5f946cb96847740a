/*
 * Loads a ConfigContainer from a ConfigFileStore on a background executor and keeps the resulting
 * task so later reads can reuse it. fetchTask starts a load only when there is no task yet or the
 * last one failed. readConfigContainer returns a finished result directly; otherwise it blocks on
 * fetchTask through awaitTask. Both methods read cachedTask under this object's monitor.
 */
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
    public final ConfigFileStore storage;

    public com.google.android.gms.tasks.Task cachedTask;

    static {
        HashMap map = new HashMap();
        cache = map;
        completionListener = new ListenerExecutor((byte) 2);
    }

    public ConfigStorageReader(Executor executor, ConfigFileStore storage) {
        this.executor = executor;
        this.storage = storage;
        this.cachedTask = null;
    }

    /**
     * Registers one listener for success, failure and cancellation, then waits at most five
     * seconds on its latch. A failed or cancelled task becomes an ExecutionException, and a wait
     * that runs out becomes a TimeoutException.
     */
    public static Object awaitTask(com.google.android.gms.tasks.Task task) throws InterruptedException, ExecutionException, TimeoutException {
        AwaitListener listener = new AwaitListener((byte) 0);
        ListenerExecutor listenerExecutor = completionListener;
        task.addOnSuccessListener(listenerExecutor, listener);
        task.addOnFailureListener(listenerExecutor, listener);
        task.addOnCanceledListener(listenerExecutor, listener);
        if (listener.latch.await(5L, TimeUnit.SECONDS)) {
            if (!task.isSuccessful()) {
                throw new ExecutionException(task.getException());
            }
            return task.getResult();
        }
        throw new TimeoutException("Task await timed out.");
    }

    public final synchronized com.google.android.gms.tasks.Task fetchTask() {
        com.google.android.gms.tasks.Task current = this.cachedTask;
        // A running or successful task is returned as is; only a missing or failed task triggers a
        // new read.
        if (current == null || (current.isComplete() && !this.cachedTask.isSuccessful())) {
            Executor executor = this.executor;
            ConfigFileStore storage = this.storage;
            this.cachedTask = com.google.android.gms.tasks.Tasks.call(executor, new TaskCallable((byte) 1, storage));
        }
        return this.cachedTask;
    }

    public final ConfigContainer readConfigContainer() {
        synchronized (this) {
            com.google.android.gms.tasks.Task current = this.cachedTask;
            if (current != null && current.isSuccessful()) {
                return (ConfigContainer) this.cachedTask.getResult();
            }
        }
        // The wait happens outside the synchronized block, so other threads can still reach
        // fetchTask while this one blocks; any failure is logged and returned as null.
        try {
            return (ConfigContainer) awaitTask(fetchTask());
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.d("FirebaseRemoteConfig", "Reading from storage file failed.", e);
            return null;
        }
    }
}
