/*
 * On owner destroy, marks the shared flag as dismissed, then dismisses the dialog through
 * StorageAccessDialog.dismissQuietly.
 */
package net.telrario.officereader.ui;

import android.app.Dialog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class StorageDialogDestroyObserver implements DefaultLifecycleObserver {
    /**
     * One-element array shared with whoever created this observer, so setting index 0 here is
     * visible through the same array elsewhere.
     */
    public final boolean[] dismissedFlag;
    public final Dialog dialog;

    public StorageDialogDestroyObserver(boolean[] dismissedFlag, Dialog dialog) {
        this.dismissedFlag = dismissedFlag;
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        dismissedFlag[0] = true;
        StorageAccessDialog.dismissQuietly(dialog);
    }
}
