package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** The close button of the PDF editor's error dialog; the dismiss listener does the rest. */
public final class DialogCloseListener implements DialogInterface.OnClickListener {
    public final EditPdfActivity activity;
    public final boolean finishOnClose;
    public final byte kind;

    public DialogCloseListener(EditPdfActivity activity, boolean finishOnClose, byte kind) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
