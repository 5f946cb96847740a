/*
 * A TextWatcher whose only work is in onTextChanged, which runs during the edit, before
 * afterTextChanged; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

// Clears a text field's error as soon as the user edits the text.
public final class InputErrorClearer implements TextWatcher {
    public final TextInputLayout inputLayout;
    public final byte kind;

    public InputErrorClearer(TextInputLayout inputLayout, byte kind) {
        this.inputLayout = inputLayout;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only an error that is showing is cleared, so keystrokes made while no error is shown
        // never call setError.
        if (inputLayout.getError() != null) inputLayout.setError(null);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
