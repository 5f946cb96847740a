/*
 * Only onDestroy is overridden, so other lifecycle events do nothing; on destroy it sets the
 * claimed flag, dismisses the dialog if still showing, then unregisters itself.
 */
package unnamed;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Closes an unsaved-changes sheet without running any choice when its activity is destroyed. */
public final class DismissOnStopObserver implements DefaultLifecycleObserver {
    public final AtomicBoolean claimed;
    public final Dialog dialog;
    public final byte kind;

    public DismissOnStopObserver(AtomicBoolean claimed, Dialog dialog, byte kind) {
        this.claimed = claimed;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The flag is set before dismiss, so a dismiss listener that checks it sees true.
        claimed.set(true);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        owner.getLifecycle().removeObserver(this);
    }
}
