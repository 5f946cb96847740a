/* Dismiss listener of a dialog: kind 6 ends a password prompt that was closed without submitting. */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.PasswordDialog;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final byte kind;
    public final Object target;

    public DismissHandler(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ((PasswordDialog) target).dismissWithCallback();
    }
}
