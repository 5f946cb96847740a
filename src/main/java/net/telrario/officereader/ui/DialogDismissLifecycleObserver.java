/*
 * Ties a dialog to a lifecycle: once it is registered with an owner, the destroy callback passes
 * the held dialog to DialogUtils.dismiss.
 */
package net.telrario.officereader.ui;

import net.telrario.officereader.utils.DialogUtils;

import android.app.Dialog;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class DialogDismissLifecycleObserver implements DefaultLifecycleObserver {
    public final Dialog dialog;

    public DialogDismissLifecycleObserver(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DialogUtils.dismiss(dialog);
    }
}
