/*
 * Forwards canvas events to the editing activity. Marks are added to its session, text taps open
 * the text input dialog at the tapped fractions, and viewport changes are stored in the session.
 * After a mark or a viewport change the controls are refreshed.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCanvasView;
import net.telrario.officereader.ui.edit.pdf.PdfEditorMark;

/** Hands the PDF editor canvas's marks, text taps and viewport changes to the session. */
public final class CanvasListener implements PdfEditorCanvasView.Listener {
    public final EditPdfActivity activity;
    public final PdfEditorCanvasView canvasView;

    public CanvasListener(EditPdfActivity activity, PdfEditorCanvasView canvasView) {
        this.activity = activity;
        this.canvasView = canvasView;
    }

    @Override
    public void onMark(PdfEditorMark mark) {
        try {
            activity.session.add(mark);
        } catch (IllegalArgumentException e) {
            activity.showErrorDialog(R.string.pdf_edit_save_failed, false);
        }
        activity.updateControls();
    }

    @Override
    public void onTextPosition(float xFraction, float yFraction) {
        activity.showTextInputDialog(xFraction, yFraction);
    }

    @Override
    public void onViewport(float zoom, float centerXFraction, float centerYFraction) {
        activity.session.viewport(zoom, centerXFraction, centerYFraction);
        activity.updateControls();
    }
}
