/* Clears the password prompt's error as soon as the entry changes. */
package net.telrario.officereader.ui;

import android.text.Editable;
import android.text.TextWatcher;


public final class PasswordTextWatcher implements TextWatcher {
    public final PasswordDialog dialog;

    public PasswordTextWatcher(PasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (dialog.inputLayout.getError() != null) dialog.inputLayout.setError(null);
    }
}
