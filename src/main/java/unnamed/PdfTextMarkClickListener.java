/*
 * Handles the confirm click of a dialog that places typed text as a mark on the selected page of a
 * PDF in EditPdfActivity. It checks the text, clamps the fractional position, and sizes the mark
 * box from a text layout at the activity's size. It then adds a PdfEditorMark to the editor,
 * clears the activity's pending-text state and dismisses the dialog. Empty or oversized text shows
 * an error on the input layout and leaves the dialog open.
 */
package unnamed;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;
import net.telrario.officereader.ui.edit.pdf.PdfEditorTextAppearance;

public final class PdfTextMarkClickListener implements View.OnClickListener {

    /**
     * Position as fractions of page width and height, since the values are clamped against 0.8 and
     * 0.9 and the height is divided by page height.
     */
    public final float left;
    public final float top;
    public final Dialog2 dialog;
    public final TextInputEditText input;
    public final TextInputLayout layout;
    public final EditPdfActivity activity;

    public PdfTextMarkClickListener(float left, float top, Dialog2 dialog, TextInputEditText input, TextInputLayout layout, EditPdfActivity activity) {
        this.activity = activity;
        this.input = input;
        this.layout = layout;
        this.left = left;
        this.top = top;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        float left = this.left;
        float top = this.top;
        Dialog2 dialog = this.dialog;

        String text;
        // Null text is treated as empty and rejected below.
        if (input.getText() == null) {
            text = "";
        } else {
            text = input.getText().toString();
        }

        // Text that is only whitespace counts as empty.
        if (text.trim().isEmpty()) {
            this.layout.setError(this.activity.getString(R.string.pdf_edit_text_hint));
            return;
        }
        try {
            float validLeft = Math.min(0.8f, left);
            float validTop = Math.min(0.9f, top);
            // The box is at most 65% of the page wide and ends 2% before the right edge; a left of
            // 0.5 gives min(0.65, 0.48) = 0.48.
            float maxWidth = Math.min(0.65f, 1.0f - validLeft - 0.02f);
            float pageWidth = this.activity.pageMetrics.getPageWidthPoints();
            float pageHeight = this.activity.pageMetrics.getPageHeightPoints();
            // The box width is converted to points, less 4, floored, and kept at least 1; this
            // becomes the wrap width for the layout.
            int wrapWidth = Math.max(1, (int) Math.floor((double) (pageWidth * maxWidth - 4.0f)));
            // Height as a page fraction is the layout height plus 4 and 3 points of padding, over
            // the page height; 93 + 7 = 100 points on an 800-point page gives 0.125.
            float height = ((float) PdfEditorTextAppearance.createLayout(text, activity.textSize, activity.textColor, wrapWidth).getHeight() + 4.0f + 3.0f) / pageHeight;
            // Move the mark up when it would run past the bottom of the page
            if (validTop + height > 0.99f) {
                // A top of 0.9 with a height of 0.125 moves up to 0.865. The top never goes below
                // 0.01, so a box nearly a page tall can still overrun 0.995 and is rejected.
                validTop = Math.max(0.01f, 0.99f - height);
                if (validTop + height > 0.995f) {
                    throw new IllegalArgumentException();
                }
            }
            PdfEditorMark mark = new PdfEditorMark(0, this.activity.editor.getDraft().getSelectedPage(), new float[]{validLeft, validTop, validLeft + maxWidth, validTop + height}, this.activity.textColor, this.activity.textStyle, this.activity.textSize, text);
            try {
                this.activity.editor.add(mark);
            } catch (IllegalArgumentException exception) {
                // If the editor rejects the mark, a save-failed message is shown, but the dialog
                // still closes and the pending text is cleared.
                this.activity.showMessage(R.string.pdf_edit_save_failed, false);
            }
            this.activity.addingText = false;
            this.activity.pendingText = "";
            dialog.dismiss();
            return;
        } catch (IllegalArgumentException exception) {
            // Reached through the fit check above; the does-not-fit error keeps the dialog open so
            // the user can shorten the text.
            this.layout.setError(this.activity.getString(R.string.pdf_edit_text_does_not_fit));
            return;
        }
    }
}
