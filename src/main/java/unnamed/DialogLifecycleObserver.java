/*
 * The AtomicBoolean is shared with the code that built the dialog. It is set before the dismiss,
 * so any listener that checks it during the dismiss already sees true.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Closes a dialog without running its actions when its activity is destroyed (kind 2: the CSV/TSV encoding dialog). */
public final class DialogLifecycleObserver implements DefaultLifecycleObserver {
    public final AtomicBoolean handled;
    public final Dialog dialog;
    public final byte kind;

    public DialogLifecycleObserver(AtomicBoolean handled, Dialog dialog, byte kind) {
        this.handled = handled;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        handled.set(true);
        owner.getLifecycle().removeObserver(this);
        // The isShowing check skips the dismiss for a dialog that is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
