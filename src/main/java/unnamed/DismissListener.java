/*
 * Dismiss callback for two sources. A dropdown's dismissal marks its end-icon helper as dismissed,
 * stamps the time and unchecks the icon. A dialog's dismissal runs a stored action and detaches a
 * lifecycle observer. Each constructor fills only the fields its own source uses and leaves the
 * rest null.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.widget.AutoCompleteTextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DismissListener implements AutoCompleteTextView.OnDismissListener, DialogInterface.OnDismissListener {
    public final DropdownEndIconHelper owner;
    private Activity activity;
    private LifecycleObserver observer;
    private Runnable action;

    public DismissListener(DropdownEndIconHelper helper) {
        this.owner = helper;
    }

    /** For the unsaved-changes sheet (kind 2): a dismissed sheet stops watching the activity. */
    public DismissListener(AtomicBoolean claimed, Activity activity, LifecycleObserver observer, byte kind) {
        this.owner = null;
        this.activity = activity;
        this.observer = observer;
    }

    /** kind 2 of the convert dialog: a dismissed sheet runs its orientation restorer. */
    public DismissListener(byte kind, Runnable action) {
        this.owner = null;
        this.action = action;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Set only by the Runnable constructor, so dialog dismissals on instances built any other
        // way skip this step.
        if (action != null) {
            action.run();
        }
        // A null activity also fails instanceof, so only instances from the activity and observer
        // constructor reach removeObserver.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(observer);
        }
    }

    @Override
    public final void onDismiss() {
        // Only the helper constructor sets owner; the other two leave it null, so this callback
        // needs an instance built from a helper. uptimeMillis gives a monotonic time that
        // wall-clock changes do not shift.
        DropdownEndIconHelper helper = this.owner;
        helper.dismissed = true;
        helper.dismissedAt = SystemClock.uptimeMillis();
        helper.setIconChecked(false);
    }
}
