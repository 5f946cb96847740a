package unnamed;

import android.app.Activity;
import android.app.Dialog;

import net.telrario.officereader.ui.StorageAccessDialog;

// Closing the storage-access sheet (close button or back): runs once, dismisses the sheet and
// hands over to the caller's close action.
public final class DialogFinishTask implements Runnable {
    public final boolean[] pendingStart;
    public final boolean[] done;
    public final Activity activity;
    public final Dialog dialog;
    public final Runnable close;
    public final byte kind;

    public DialogFinishTask(boolean[] pendingStart, boolean[] done, Activity activity, Dialog dialog, Runnable close, byte kind) {
        this.pendingStart = pendingStart;
        this.done = done;
        this.activity = activity;
        this.dialog = dialog;
        this.close = close;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (done[0]) {
            return;
        }
        done[0] = true;
        StorageAccessDialog.dismissQuietly(dialog);
        if (close != null && !activity.isFinishing() && !activity.isDestroyed()) {
            close.run();
        }
    }
}
