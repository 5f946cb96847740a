/*
 * Runs one PDF editor command, fixed by the kind byte given at construction, against the
 * activity's session, canvas view and dialog state.
 */
package unnamed;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/**
 * Commands of the PDF editor: save and leave (0), keep editing (1), discard and leave (2) from the unsaved-changes
 * dialog; fit page (5), text size (6), line width (7), undo (8), redo (9).
 */
public final class ToolbarActionListener implements Runnable {
    public final EditPdfActivity activity;
    public final byte kind;

    public ToolbarActionListener(EditPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        EditPdfActivity a = activity;
        switch (kind) {
            case 0:
                // The three dialog choices each clear activeDialog first, so the activity stops
                // holding the dialog that has just closed.
                a.activeDialog = null;
                a.saveOriginal(true);
                break;
            case 1:
                a.activeDialog = null;
                break;
            case 2:
                a.activeDialog = null;
                a.session.discardDraft();
                a.finish();
                break;
            case 5:
                a.canvasView.fitPage();
                // After the canvas view is fitted, the session's viewport is reset as well, and
                // updateControls then refreshes the controls for the new view.
                a.session.viewport(1f, 0.5f, 0.5f);
                a.updateControls();
                break;
            case 6:
                // The current fontSize is passed along with the fixed list of choices. The
                // PickerCallback kind is 0 here and 1 for line width.
                a.showSizePicker(R.string.pdf_edit_text_size, new float[]{8f, 10f, 12f, 14f, 16f, 20f, 24f, 32f, 48f},
                        a.fontSize, new PickerCallback(a, (byte) 0));
                break;
            case 7:
                a.showSizePicker(R.string.pdf_edit_stroke_width, new float[]{1f, 2f, 3f, 4f, 6f, 8f}, a.strokeWidth,
                        new PickerCallback(a, (byte) 1));
                break;
            case 8:
                a.session.undo();
                break;
            // Kind 9 lands here, but so does any kind without its own case, including 3 and 4,
            // which would therefore redo.
            default:
                a.session.redo();
                break;
        }
    }
}
