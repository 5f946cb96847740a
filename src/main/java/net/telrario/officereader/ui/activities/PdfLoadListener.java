/*
 * Serves two PDF viewer callbacks. On completion of the link-file task, success stores the
 * returned path as filePath and loads the document, while failure shows a load-error toast and
 * finishes the activity. finishLoading always stops read-aloud. When load is true it then gives a
 * short vibration and shows the selection toolbar; otherwise it hides the toolbar.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import unnamed.LoadingCallback;
import unnamed.TextAndVibrateUtil;
import unnamed.ToastHelper;

public final class PdfLoadListener implements LoadingCallback, GetLinkFileNOpenTask.OnCompleteListener {

    public final ViewPdfActivity activity;

    public PdfLoadListener(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompleted(boolean success, String result) {
        ViewPdfActivity activity = this.activity;
        if (success) {
            // filePath is replaced before loadDocument runs, so the document is loaded from the
            // returned result rather than the earlier path.
            activity.filePath = result;
            activity.loadDocument();
        } else {
            ToastHelper.show(activity.mContext, R.string.err_msg_load_file);
            activity.finish();
        }
    }

    @Override
    public final void finishLoading(boolean load) {
        ViewPdfActivity activity = this.activity;
        // Read-aloud is stopped in both branches, before the toolbar visibility changes.
        activity.readAloudController.stop();
        if (load) {
            TextAndVibrateUtil.vibrate2(activity.mContext, 40L, 20);
            activity.setSelectionToolbarVisible(true);
        } else {
            activity.setSelectionToolbarVisible(false);
        }
    }
}
