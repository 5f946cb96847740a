package net.telrario.advancedasynctask;

import android.os.AsyncTask;

// Starts background tasks on the shared thread pool, so that tasks run side by side.
public class TaskExecutor {

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
