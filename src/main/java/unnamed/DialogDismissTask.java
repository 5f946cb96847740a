package unnamed;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import net.telrario.officereader.ui.AddBookmarkDialog;

/**
 * Cleanup after the add-bookmark dialog closes (or failed to open), run at most once: removes the
 * lifecycle observer if it was registered, gives the activity back the orientation it had before
 * the dialog locked it, and tells the listener.
 */
public final class DialogDismissTask implements Runnable {
    public final boolean[] cleanedUp;
    public final Activity activity;
    public final LifecycleObserver observer;
    public final boolean[] observerRegistered;
    public final int requestedOrientation;
    public final AddBookmarkDialog.OnAddListener listener;

    public DialogDismissTask(boolean[] cleanedUp, Activity activity, LifecycleObserver observer,
                             boolean[] observerRegistered, int requestedOrientation,
                             AddBookmarkDialog.OnAddListener listener) {
        this.cleanedUp = cleanedUp;
        this.activity = activity;
        this.observer = observer;
        this.observerRegistered = observerRegistered;
        this.requestedOrientation = requestedOrientation;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (cleanedUp[0]) {
            return;
        }
        cleanedUp[0] = true;
        if (observerRegistered[0] && activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
        }
        try {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                activity.setRequestedOrientation(requestedOrientation);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
