/*
 * Click listener for a password dialog: the SUBMIT action submits, and any other action dismisses
 * the dialog if it is still showing.
 */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.PasswordDialog;

public final class PasswordDialogClickListener implements View.OnClickListener {

    public final PasswordDialog dialog;
    public final byte action;

    public PasswordDialogClickListener(PasswordDialog dialog, byte action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case ButtonActions.SUBMIT -> dialog.submit();
            default -> {
                // Only a showing dialog is dismissed, so a click after it has closed does nothing.
                if (dialog.isShowing()) dialog.dismissWithCallback();
            }
        }
    }

    interface ButtonActions {
        byte SUBMIT = 0;
    }
}
