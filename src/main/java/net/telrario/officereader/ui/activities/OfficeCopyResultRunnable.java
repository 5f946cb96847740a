/*
 * Applies the result of a file copy to the office viewer. A result from an older request, a
 * cancelled copy, or a finishing activity is dropped. A null result shows an error and closes the
 * activity. Otherwise the copy bookkeeping is cleared, the resulting paths are stored, and the
 * load continues through onComplete.
 */
package net.telrario.officereader.ui.activities;

import android.util.Pair;

import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;

import unnamed.ToastUtils;
import unnamed.FileTypeChecks;

public final class OfficeCopyResultRunnable implements Runnable {

    public final int requestId;

    public final ViewOfficeActivity activity;

    public final ContentPathFinder.CopyCancellation cancellation;
    public final Pair result;
    public final Runnable onComplete;

    public OfficeCopyResultRunnable(ViewOfficeActivity activity, int requestId, ContentPathFinder.CopyCancellation cancellation, Pair result, Runnable onComplete) {
        this.activity = activity;
        this.requestId = requestId;
        this.cancellation = cancellation;
        this.result = result;
        this.onComplete = onComplete;
    }

    @Override
    public final void run() {
        // Compares against the activity's latest request id, so a copy started earlier never
        // overwrites a newer file.
        if (requestId != activity.copyGeneration || cancellation.isCancelled() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // The future and cancellation are cleared only after the checks, so a stale result cannot
        // clear a newer request's handles.
        activity.copyFuture = null;
        activity.copyCancellation = null;
        if (result == null) {
            ToastUtils.showError(activity.mContext, R.string.err_msg_load_file);
            activity.finish();
            return;
        }
        // The first value replaces dbFilePath only when it is not empty. The second value always
        // becomes filePath.
        if (FileTypeChecks.isNotEmpty(result.first)) activity.dbFilePath = (String) result.first;
        activity.filePath = (String) result.second;
        onComplete.run();
    }

}
