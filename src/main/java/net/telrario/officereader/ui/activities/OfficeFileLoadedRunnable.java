/*
 * Delivers the result of an office file copy to ViewOfficeActivity. The result is applied only if
 * its token still equals the activity's copyGeneration, the copy was not cancelled and the
 * activity is not closing. The runnable then clears the copy handles and takes the paths from the
 * result before running the follow-up callback, or shows an error toast and finishes when there is
 * no result.
 */
package net.telrario.officereader.ui.activities;

import android.util.Pair;

import net.telrario.officereader.R;
import net.telrario.officereader.global.ContentPathFinder;

import unnamed.ToastUtils;
import unnamed.StringUtils2;

public final class OfficeFileLoadedRunnable implements Runnable {
    public final ViewOfficeActivity activity;
    public final int expectedToken;
    public final ContentPathFinder.CopyCancellation copyCancellation;
    /**
     * first holds an optional db file path and second the file path to open.
     */
    public final Pair loadResult;
    public final Runnable onLoaded;

    public OfficeFileLoadedRunnable(ViewOfficeActivity activity, int expectedToken,
                             ContentPathFinder.CopyCancellation copyCancellation, Pair loadResult,
                             Runnable onLoaded) {
        this.activity = activity;
        this.expectedToken = expectedToken;
        this.copyCancellation = copyCancellation;
        this.loadResult = loadResult;
        this.onLoaded = onLoaded;
    }

    @Override
    public void run() {
        // A newer copyGeneration, a cancellation, or a closing activity drops the result without
        // changing any state.
        if (expectedToken != activity.copyGeneration
                || copyCancellation.isCancelled()
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }

        // The in-flight copy handles are cleared only after the result is accepted.
        activity.copyFuture = null;
        activity.copyCancellation = null;
        if (loadResult == null) {
            ToastUtils.showMessage(activity.mContext, R.string.err_msg_load_file);
            activity.finish();
            return;
        }

        // An empty first keeps the existing dbFilePath, while second always replaces filePath.
        if (StringUtils2.isNotEmpty(loadResult.first)) {
            activity.dbFilePath = (String) loadResult.first;
        }
        activity.filePath = (String) loadResult.second;
        // onLoaded runs last, so it sees the new paths.
        onLoaded.run();
    }
}
