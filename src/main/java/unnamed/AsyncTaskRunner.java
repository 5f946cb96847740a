package unnamed;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Trace;

/** Starts the app's background tasks on the shared pool, so they run side by side. */
public final class AsyncTaskRunner {
    private AsyncTaskRunner() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask execute(AsyncTask task, Object... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static AsyncTask run(AsyncTask task, Object... params) {
        return execute(task, params);
    }

    /** Whether system tracing is on, so long steps may mark trace sections. */
    public static boolean isTracingEnabled() {
        return Build.VERSION.SDK_INT >= 29 && Trace.isEnabled();
    }
}
