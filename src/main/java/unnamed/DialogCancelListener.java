package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** Backing out of the PDF editor's save-to-Downloads prompt: nothing is saved and the editor stays. */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final byte kind;
    public final EditPdfActivity activity;

    public DialogCancelListener(byte kind, EditPdfActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.exitAfterSave = false;
        if (activity.activeDialog == dialog) activity.activeDialog = null;
        activity.updateControls();
    }
}
