package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;

/** Typing in the page-jump field: the text becomes the user's draft, any range error goes, the step buttons follow it. */
public final class InputTextWatcher implements TextWatcher {
    public final byte kind;
    public final PdfPagesJumpUi ui;

    public InputTextWatcher(byte kind, PdfPagesJumpUi ui) {
        this.kind = kind;
        this.ui = ui;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text set by the UI itself is no edit.
        if (ui.closed || ui.settingText) return;
        ui.hasDraft = true;
        ui.hideError();
        ui.updateButtons();
        ui.layoutForWidth();
    }
}
