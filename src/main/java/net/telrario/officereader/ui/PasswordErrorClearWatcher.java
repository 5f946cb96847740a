/*
 * Clears the error on the password dialog's input layout whenever the text changes, so an error
 * from an earlier attempt goes away once the user edits the field again.
 */
package net.telrario.officereader.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class PasswordErrorClearWatcher implements TextWatcher {
    public final PasswordDialog dialog;

    public PasswordErrorClearWatcher(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dialog.inputLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
