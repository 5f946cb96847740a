/*
 * Undoes a temporary orientation lock at most once. It detaches the given lifecycle observer, and
 * only if the lock was applied and the activity is still alive does it request the orientation
 * saved before the lock.
 */
package unnamed;

import android.app.Activity;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Ends the convert dialog's orientation lock once: stops watching the activity and restores the orientation it requested before. */
public final class OrientationRestorer implements Runnable {
    /**
     * Element 0 is set before any other work, so a second run returns at once.
     */
    public final boolean[] restored;
    public final Activity activity;
    public final LifecycleObserver observer;
    /**
     * When element 0 is false the lock never took effect, so the orientation is left untouched.
     */
    public final boolean[] locked;
    public final int orientation;
    public final byte kind;

    public OrientationRestorer(boolean[] restored, Activity activity, LifecycleObserver observer, boolean[] locked,
                               int orientation, byte kind) {
        this.restored = restored;
        this.activity = activity;
        this.observer = observer;
        this.locked = locked;
        this.orientation = orientation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (restored[0]) {
            return;
        }
        restored[0] = true;
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
        }
        // A finishing or destroyed activity gets no orientation request.
        if (locked[0] && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
