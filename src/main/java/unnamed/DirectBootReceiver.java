/*
 * Single-shot receiver whose boot work starts at most once, even if broadcasts repeat. Because the
 * AtomicBoolean is passed in, all receivers that share it run the work only once between them. The
 * first call unregisters the receiver, builds a BootTask that wraps a BootTaskRunnable for the
 * config, submits it to the executor, and passes the same task to the listener.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unregisters itself on the first broadcast, then runs a boot task on the executor and hands it to
 * the callback.
 */
public final class DirectBootReceiver extends BroadcastReceiver {
    public final AtomicBoolean receiverOnce;
    public final Context context;
    public final ViewOptionsListener callback;
    public final BootConfig config;
    public final Executor executor;

    public DirectBootReceiver(AtomicBoolean receiverOnce, Context context, ViewOptionsListener callback,
                              BootConfig config, Executor executor) {
        super();
        this.receiverOnce = receiverOnce;
        this.context = context;
        this.callback = callback;
        this.config = config;
        this.executor = executor;
    }

    public final void onReceive(Context receiverContext, Intent intent) {
        // compareAndSet flips false to true atomically, so only the first caller goes on and later
        // broadcasts do nothing.
        if (this.receiverOnce.compareAndSet(false, true)) {
            Context appContext = this.context;
            try {
                appContext.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Log.w("DirectBootUtils", "Failed to unregister receiver", e);
            }

            ViewOptionsListener listener = this.callback;
            BootConfig bootConfig = this.config;
            Executor taskExecutor = this.executor;
            BootTask task = new BootTask();
            // The runnable is attached before submission, so the task is complete by the time the
            // executor may start it.
            task.runnable = new BootTaskRunnable(task, bootConfig);
            taskExecutor.execute(task);
            // Dispatch follows submission straight away, so the listener may get the task before
            // it has started or while it is still running.
            listener.dispatch(task);
        }

    }
}
