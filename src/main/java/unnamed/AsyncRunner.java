/* Starts a background task on the shared thread pool with one parameter (which may be null). */
package unnamed;

import android.os.AsyncTask;

public abstract class AsyncRunner {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AsyncTask run(AsyncTask task, Object param) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[]{param});
    }
}
