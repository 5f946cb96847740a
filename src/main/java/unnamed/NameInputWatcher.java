package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.telrario.officereader.ui.activities.HomeCreateFileDialog;

// Typing a new file's name clears the last error and refreshes the suffix hint and the confirm button.
public final class NameInputWatcher implements TextWatcher {
    public final byte kind;
    public final HomeCreateFileDialog dialog;

    public NameInputWatcher(byte kind, HomeCreateFileDialog dialog) {
        this.kind = kind;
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
        dialog.clearErrors();
        dialog.updateUi();
    }
}
