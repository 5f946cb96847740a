package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.DeleteFileDialog;

// Cancel of a sheet: 0 tears down a DeleteFileDialog, 5 runs the given finish task.
public final class DeleteCancelListener implements DialogInterface.OnCancelListener {
    public final byte kind;
    public final Object target;

    public DeleteCancelListener(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 0) {
            ((DeleteFileDialog) target).dismiss();
        } else {
            ((Runnable) target).run();
        }
    }
}
