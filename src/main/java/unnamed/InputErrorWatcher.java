/*
 * A TextWatcher whose only work is in afterTextChanged, so the error is cleared once each edit is
 * complete; the other two callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/** Clears a text field's error as soon as its text is edited (add-bookmark dialog). */
public final class InputErrorWatcher implements TextWatcher {
    public final TextInputLayout layout;

    public InputErrorWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check skips the setError call on edits made while no error is shown.
        if (layout.getError() != null) {
            layout.setError(null);
        }
    }
}
