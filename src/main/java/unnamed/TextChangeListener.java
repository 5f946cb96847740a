/*
 * Copies the field's whole text into the activity's textDraft after every change; the two earlier
 * callbacks are left empty.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** Keeps the text typed for a PDF text mark, so it survives recreation. */
public final class TextChangeListener implements TextWatcher {
    public final byte kind;
    public final EditPdfActivity activity;

    public TextChangeListener(byte kind, EditPdfActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // toString yields an immutable String, so later edits to the Editable do not change
        // textDraft.
        activity.textDraft = s.toString();
    }
}
