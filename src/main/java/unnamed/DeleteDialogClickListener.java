package unnamed;

import android.view.View;

import net.telrario.officereader.ui.selection.FileDeleteDialog;

// Buttons of the selection delete dialog: 0 confirm, 1 close, 2 cancel.
public final class DeleteDialogClickListener implements View.OnClickListener {
    public final FileDeleteDialog dialog;
    public final byte kind;

    public DeleteDialogClickListener(FileDeleteDialog dialog, byte kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            FileSelectionTask listener = dialog.listener;
            // Runs before dismiss, which bumps the controller's dialog id.
            if (listener != null && dialog.isOwnerActive()) {
                listener.run();
            }
            dialog.dismiss();
        } else if (kind == 1) {
            dialog.dismiss();
        } else {
            dialog.cancel();
        }
    }
}
