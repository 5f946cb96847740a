/* Buttons of the password prompt: 0 submits the entered password, 1 cancels the prompt. */
package unnamed;

import android.view.View;

import net.telrario.officereader.ui.PasswordDialog;

public final class PasswordClickListener implements View.OnClickListener {
    public final PasswordDialog dialog;
    public final byte kind;

    public PasswordClickListener(PasswordDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) dialog.submit();
        else dialog.dismissWithCallback();
    }
}
