package unnamed;

import android.content.DialogInterface;

import net.telrario.officereader.ui.activities.edit.EditPdfActivity;

/** The PDF editor's error dialog closed: another may show, and the editor closes if the error asked for it. */
public final class TitleCloseListener implements DialogInterface.OnDismissListener {
    public final EditPdfActivity activity;
    public final boolean finishOnClose;

    public TitleCloseListener(EditPdfActivity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.errorDialogShown = false;
        if (activity.activeDialog == dialog) activity.activeDialog = null;
        if (finishOnClose && !activity.isFinishing()) activity.finish();
    }
}
