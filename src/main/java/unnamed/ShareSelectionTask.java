/*
 * Packing the selected files into one ZIP to share: owns the cancel flag the worker polls, and on the
 * main thread hands progress and the result (zip, chooser intent, code 0-3) to its callback; the host's
 * destruction cancels it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;

public class ShareSelectionTask implements CompletionListener, DefaultLifecycleObserver {
    /** The running job's state; the worker checks cancelled between reads. */
    public static final class Operation {
        public volatile boolean cancelled;
        public volatile boolean running;

        public void begin() {
            running = true;
        }

        public void end() {
            running = false;
        }
    }

    public final Operation operation = new Operation();
    public final Activity activity;
    public ZipCallback callback;

    public ShareSelectionTask(Activity activity, ZipCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Stops the job; its late result is dropped and its file deleted. */
    public void cancel() {
        operation.cancelled = true;
        callback = null;
        if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().removeObserver(this);
    }

    public final void onProgress(int files, long bytes) {
        ZipCallback current = callback;
        if (current != null && !operation.cancelled) current.onProgress(files, bytes);
    }

    @Override
    public void onComplete(Object result, Object error, int status) {
        File zip = (File) result;
        ZipCallback current = callback;
        if (current == null || operation.cancelled) {
            ShareZipFiles.deleteQuietly(zip);
            return;
        }
        callback = null;
        if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().removeObserver(this);
        current.onFinished(this, activity, zip, (Intent) error, status);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        cancel();
    }
}
