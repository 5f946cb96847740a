/* The keyboard action of a PDF form dialog's text input: Done on a single-line field confirms, as the
 * confirm button does (a multi-line field's Enter stays a new line). */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.shockwave.pdfium.PdfDocument;

public final class FormEditorActionListener implements TextView.OnEditorActionListener {
    public final PdfDocument.FormField field;
    public final Runnable confirmAction;

    public FormEditorActionListener(PdfDocument.FormField field, Runnable confirmAction) {
        this.field = field;
        this.confirmAction = confirmAction;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (field.isMultiline() || actionId != EditorInfo.IME_ACTION_DONE) return false;
        confirmAction.run();
        return true;
    }
}
