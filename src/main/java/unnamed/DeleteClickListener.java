package unnamed;

import android.view.View;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.DeleteFileDialog;
import net.telrario.officereader.utils.DialogUtils;

// Buttons of the delete sheet: 0 confirm starts the delete, 1 cancel and 2 close dismiss the sheet.
public final class DeleteClickListener implements View.OnClickListener {
    public final DeleteFileDialog owner;
    public final byte kind;

    public DeleteClickListener(DeleteFileDialog owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        DeleteFileDialog d = owner;
        if (kind != 0) {
            if (!d.inProgress) {
                d.dismiss();
                DialogUtils.dismiss(d.dialog);
            }
            return;
        }
        if (d.dismissed || d.inProgress || d.listener == null) {
            return;
        }
        d.inProgress = true;
        final int generation = ++d.generation;
        d.errorView.setVisibility(View.GONE);
        d.confirmButton.setEnabled(false);
        d.cancelButton.setEnabled(false);
        d.closeButton.setEnabled(false);
        d.dialog.setCancelable(false);
        d.progressView.setVisibility(View.VISIBLE);
        AccessibilityUtils.setStateDescription(d.confirmButton, d.dialog.getContext().getString(R.string.lbl_deleting));
        DeleteFileDialog.PendingDelete pending = d.listener.onDelete(deleted -> d.onDeleteFinished(generation, deleted));
        // A handler that finished at once has already cleared the run; only a running one is kept.
        if (d.inProgress && d.generation == generation) {
            d.pendingDelete = pending;
        }
    }
}
