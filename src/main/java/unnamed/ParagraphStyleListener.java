/*
 * Maps the picked dialog row to a block tag, asks the editor activity to apply it through its
 * "block" command, and then closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditHtmlActivity;

/** The HTML editor's paragraph style choice (body, heading 1, heading 2) sent to the page. */
public final class ParagraphStyleListener implements DialogInterface.OnClickListener {
    /**
     * Indexed by the dialog row: row 1 gives "h1".
     */
    private static final String[] BLOCKS = {"p", "h1", "h2"};
    public final EditHtmlActivity activity;
    public final String[] labels;
    public final byte kind;

    public ParagraphStyleListener(EditHtmlActivity activity, String[] labels, byte kind) {
        this.activity = activity;
        this.labels = labels;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A row outside 0..2 sends nothing, but the dialog is still dismissed.
        if (which >= 0 && which < BLOCKS.length) {
            activity.sendCommand("block", BLOCKS[which]);
        }
        dialog.dismiss();
    }
}
