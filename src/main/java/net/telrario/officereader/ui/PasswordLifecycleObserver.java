/* Closes the password prompt when its activity is destroyed, so the dialog window does not leak. */
package net.telrario.officereader.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;


public final class PasswordLifecycleObserver implements DefaultLifecycleObserver {
    public final PasswordDialog dialog;

    public PasswordLifecycleObserver(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        dialog.dismiss();
    }
}
