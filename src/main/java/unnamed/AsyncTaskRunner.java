package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Trace;

/** Starts the app's background tasks on the shared pool, so they run side by side. */
public final class AsyncTaskRunner {
    private AsyncTaskRunner() {
    }

    // Generic, so that each call makes its arguments an array of the task's own Params type.
    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> execute(AsyncTask<P, ?, ?> task, P... params) {
        // No arguments from a raw task go as null: an empty Object[] fails the cast to its own Params[].
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params != null && params.length == 0 ? null : params);
    }

    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> run(AsyncTask<P, ?, ?> task, P... params) {
        return execute(task, params);
    }

    /** Whether system tracing is on, so long steps may mark trace sections. */
    public static boolean isTracingEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Trace.isEnabled();
    }
}
