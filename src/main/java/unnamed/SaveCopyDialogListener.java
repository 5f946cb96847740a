/*
 * Dispatches the click by the target's runtime type, not by kind, so only the target decides which
 * editor's save-copy path runs.
 */
package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditHwpActivity;
import net.telrario.officereader.ui.activities.edit.EditXsvActivity;

/** "Save a copy" on an editor's save-error dialog: kind 1 the HWP editor, 7 the CSV/TSV editor. */
public final class SaveCopyDialogListener implements DialogInterface.OnClickListener {
    public final byte kind;
    public final Object target;

    public SaveCopyDialogListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A target that is not an EditHwpActivity is cast to EditXsvActivity, and any other type
        // throws ClassCastException.
        if (target instanceof EditHwpActivity) {
            ((EditHwpActivity) target).requestSaveCopy();
        } else {
            ((EditXsvActivity) target).openSaveCopyPicker();
        }
    }
}
