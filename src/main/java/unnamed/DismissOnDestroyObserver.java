/*
 * Watches lifecycle events but acts only on ON_DESTROY: it unregisters itself, sets the flag, and
 * dismisses the dialog only if it is still showing.
 */
package unnamed;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

// Closes a message dialog when its activity is destroyed, without running any of its buttons.
public final class DismissOnDestroyObserver implements LifecycleEventObserver {
    public final AtomicBoolean dismissed;
    public final AlertDialog dialog;
    public final byte kind;

    public DismissOnDestroyObserver(AtomicBoolean dismissed, AlertDialog dialog, byte kind) {
        this.dismissed = dismissed;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_DESTROY) return;
        source.getLifecycle().removeObserver(this);
        dismissed.set(true);
        // dismiss() also fires any dismiss listener set on the dialog, and that listener can then
        // read the flag already set to true.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
