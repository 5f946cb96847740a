/*
 * Only ON_DESTROY matters. The observer removes itself so it acts once, reads the adapter's active
 * task under the adapter's lock, and cancels that task after the lock is released. When no task is
 * running, nothing is cancelled. kind is stored but not read here.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.ui.text.pdf.TextPrintAdapter;

/** Watches the screen that started a text print (kind 7): when it is destroyed, the running print step is cancelled. */
public final class LifecycleCallback implements LifecycleEventObserver {
    public final byte kind;
    public final TextPrintAdapter adapter;

    public LifecycleCallback(byte kind, TextPrintAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
            CancelableFileRead task;
            synchronized (adapter) {
                task = adapter.activeTask;
            }
            if (task != null) task.cancel();
        }
    }
}
