/*
 * A dismiss listener that sets a flag it shares with its creator and unregisters a lifecycle
 * observer from the owner.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

// When the storage-access sheet goes away, its activity stops watching for destroy on its behalf.
public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final boolean[] pendingStart;
    public final LifecycleOwner owner;
    public final LifecycleObserver observer;
    public final byte kind;

    public DialogDismissHandler(boolean[] pendingStart, LifecycleOwner owner, LifecycleObserver observer, byte kind) {
        this.pendingStart = pendingStart;
        this.owner = owner;
        this.observer = observer;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // pendingStart is a one-element array, so any holder of the same array sees this write; it
        // is set on every dismiss, whatever caused it.
        pendingStart[0] = true;
        // After this the observer gets no further lifecycle events once the dialog is gone.
        owner.getLifecycle().removeObserver(observer);
    }
}
