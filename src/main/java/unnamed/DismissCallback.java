/*
 * On dismissal it sets the flag first, then detaches the destroy observer, then runs the optional
 * callback, so anything reading the flag during the callback already sees true.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

// When a message dialog goes away: stops watching its activity's lifecycle and runs the
// dismissed callback.
public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final AtomicBoolean dismissed;
    public final Activity activity;
    public final DismissOnDestroyObserver observer;
    public final Runnable onDismissed;

    public DismissCallback(AtomicBoolean dismissed, Activity activity, DismissOnDestroyObserver observer, Runnable onDismissed) {
        this.dismissed = dismissed;
        this.activity = activity;
        this.observer = observer;
        this.onDismissed = onDismissed;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed.set(true);
        // When the activity is not a LifecycleOwner there is no lifecycle to detach from, so the
        // removal is skipped.
        if (activity instanceof LifecycleOwner) ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
        if (onDismissed != null) onDismissed.run();
    }
}
