package net.telrario.officereader.ui;

import unnamed.sh1;
import unnamed.w04;

public final class PasswordDialogDestroyObserver implements sh1 {
    public final PasswordDialog dialog;

    public PasswordDialogDestroyObserver(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDestroy(w04 owner) {
        // Dismisses the password dialog when its owner reports onDestroy.
        dialog.dismiss();
    }
}
