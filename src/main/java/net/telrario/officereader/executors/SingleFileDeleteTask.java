package net.telrario.officereader.executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.telrario.officereader.ui.DeleteFileDialog;

import unnamed.PendingDeleteState;
import unnamed.ExecutorSink;
import unnamed.NamedThreadFactory;
import unnamed.DeleteJob;

/**
 * Deletes a single file off the main thread on a one-worker executor and
 * reports the result back on the main thread.
 */
public final class SingleFileDeleteTask {

    /**
     * One worker and up to 8 waiting deletes; the idle thread exits after 30 seconds.
     */
    public static final ThreadPoolExecutor deleteExecutor = new ThreadPoolExecutor(
            0, 1, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(8),
            new NamedThreadFactory((byte) 2, "file-delete"));

    /**
     * One shared job instance serves every delete.
     */
    public static final DeleteJob deleteJob = new DeleteJob((byte) 20);

    /**
     * Deletes path off the main thread; the result reaches onResult through
     * the returned handle (see DeleteFileDialog.PendingDelete).
     */
    public static DeleteFileDialog.PendingDelete start(Context context, String path,
                                                       Consumer<Boolean> onResult) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPoolExecutor executor = deleteExecutor;
        ExecutorSink sink = new ExecutorSink(mainHandler);
        DeleteJob run = deleteJob;

        PendingDeleteState token = new PendingDeleteState();
        token.onResult = onResult;

        // The application context is queued, so a pending delete does not keep the Activity alive.
        Context applicationContext = context.getApplicationContext();
        try {
            // Any RuntimeException from execute, including rejection when 8 deletes are queued, is
            // routed to the main thread instead.
            executor.execute(() -> {
                boolean deleted = run.delete(applicationContext, path);
                sink.execute(() -> token.deliver(deleted));
            });
        } catch (RuntimeException e) {
            // Could not enqueue: hand the pending delete back on the main thread.
            sink.execute(() -> token.deliver(false));
        }
        // The token is returned even when enqueueing failed; the outcome then comes through the
        // main-thread dispatch.
        return token;
    }
}
