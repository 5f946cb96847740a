package unnamed;

import net.telrario.officereader.ui.activities.ViewPdfActivity;

/** Runs when the PDF password dialog closes: without an opened document the viewer closes too. */
public final class ViewerDialogCallback implements Runnable {
    public final ViewPdfActivity activity;
    public final byte kind;

    public ViewerDialogCallback(ViewPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.passwordDialog = null;
        if (!activity.hasLoadedDocument() && !activity.isFinishing()) activity.finish();
    }
}
