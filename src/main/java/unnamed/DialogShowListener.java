/*
 * Builds a text mark from the dialog's input at a tap position given as page fractions, so x and y
 * are in 0..1, and sizes the box to fit the page. The listener is attached when the dialog shows
 * and replaces the positive button's click handler. As a result, a failed check leaves the dialog
 * open instead of closing it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;
import net.telrario.officereader.ui.edit.pdf.PdfEditorTextAppearance;

/** Gives the PDF editor's text dialog an add button that checks the text and places it as a text mark at x, y. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final float x;
    public final float y;
    public final AlertDialog dialog;
    public final TextInputEditText input;
    public final TextInputLayout layout;
    public final EditPdfActivity activity;

    public DialogShowListener(float x, float y, AlertDialog dialog, TextInputEditText input, TextInputLayout layout,
                              EditPdfActivity activity) {
        this.x = x;
        this.y = y;
        this.dialog = dialog;
        this.input = input;
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface d) {
        // getButton returns the button only after the dialog is shown, which is why this is done
        // in onShow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this::add);
    }

    private void add(View v) {
        // A null Editable counts as empty text, and text that is only whitespace is rejected with
        // the hint as the error.
        String text = input.getText() == null ? "" : input.getText().toString();
        if (text.trim().isEmpty()) {
            layout.setError(activity.getString(R.string.pdf_edit_text_hint));
            return;
        }
        float pageWidth = activity.session.getPageWidthPoints();
        float pageHeight = activity.session.getPageHeightPoints();
        // The box starts at most 80% across and 90% down, is at most 65% of the page wide and keeps a 2% margin.
        float left = Math.min(0.8f, x);
        float top = Math.min(0.9f, y);
        float width = Math.min(0.65f, 1f - left - 0.02f);
        // Example: on a 600-point-wide page with a width of 0.65, the text wraps in floor(390 - 4)
        // = 386 points. The value is never below 1.
        int wrapWidth = Math.max(1, (int) Math.floor(pageWidth * width - 4f));
        // The laid-out height plus 7 points becomes a fraction of the page height, the same unit
        // as top.
        float height = (PdfEditorTextAppearance.createLayout(text, activity.fontSize, activity.selectedColor, wrapWidth)
                .getHeight() + 7f) / pageHeight;
        // A box that runs past 0.99 is moved up to end there, but not above 0.01. For example, top
        // 0.9 with height 0.2 becomes top 0.79.
        if (top + height > 0.99f) top = Math.max(0.01f, 0.99f - height);
        PdfEditorMark mark;
        try {
            // Only a box taller than 0.985 of the page still passes 0.995 after the move. It
            // shares the error path with the PdfEditorMark constructor, which throws
            // IllegalArgumentException.
            if (top + height > 0.995f) throw new IllegalArgumentException("Text too tall");
            mark = new PdfEditorMark(0, activity.session.getDraft().getSelectedPage(),
                    new float[]{left, top, left + width, top + height}, activity.selectedColor, activity.strokeWidth,
                    activity.fontSize, text);
        } catch (IllegalArgumentException e) {
            layout.setError(activity.getString(R.string.pdf_edit_text_does_not_fit));
            return;
        }
        // The entry state is cleared and the dialog closed only after the mark is added, so
        // rejected text stays in the field.
        activity.session.add(mark);
        activity.textEntryOpen = false;
        activity.textDraft = "";
        dialog.dismiss();
    }
}
