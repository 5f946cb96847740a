package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

import net.telrario.officereader.executors.OpenDocumentElsewhereTask;

// One pending "open in another app" request of a screen. It is cancelled when the screen is
// destroyed; launch starts the chooser and reports whether it could be started.
public final class OpenElsewhereRequest implements LifecycleEventObserver {
    // Weak, since the pending map holds this request under the same context as a weak key.
    public final WeakReference<Context> contextRef;
    public final Consumer<Boolean> onResult;
    public volatile boolean cancelled;

    public OpenElsewhereRequest(Context context, Consumer<Boolean> onResult) {
        this.contextRef = new WeakReference<>(context);
        this.onResult = onResult;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            cancelled = true;
            finish(source);
        }
    }

    /** Runs on the main thread with the chooser built by the worker, or null when it failed. */
    public void launch(Intent intent) {
        Context context = contextRef.get();
        finish(context);
        boolean started = false;
        if (!cancelled && intent != null && context != null && OpenDocumentElsewhereTask.isContextAlive(context)) {
            try {
                context.startActivity(intent);
                started = true;
            } catch (RuntimeException e) {
                ErrorLogger.log(e);
            }
        }
        if (onResult != null && !cancelled) onResult.accept(started);
    }

    private void finish(Object context) {
        if (context == null) return;
        synchronized (OpenDocumentElsewhereTask.pendingCallbacks) {
            if (OpenDocumentElsewhereTask.pendingCallbacks.get(context) == this) {
                OpenDocumentElsewhereTask.pendingCallbacks.remove(context);
            }
        }
        if (context instanceof LifecycleOwner) ((LifecycleOwner) context).getLifecycle().removeObserver(this);
    }
}
