/*
 * Dismisses the held PasswordDialog when the observed lifecycle owner reaches its destroy event,
 * by calling the dialog's own dismiss method directly.
 */
package net.telrario.officereader.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class PasswordDialogDestroyObserver implements DefaultLifecycleObserver {
    public final PasswordDialog dialog;

    public PasswordDialogDestroyObserver(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        dialog.dismiss();
    }
}
