/*
 * Serves ViewHtmlActivity in two roles: it receives the result of an activity launched from the
 * viewer, and it receives completion of GetLinkFileNOpenTask. Both paths may reload the activity.
 * The link path instead finishes it with a toast on failure.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.Intent;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import unnamed.ToastUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class HtmlActivityResultHandler implements ActivityResultCallback<Object>, GetLinkFileNOpenTask.OnCompleteListener {
    public final ViewHtmlActivity activity;

    public HtmlActivityResultHandler(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object value) {
        ActivityResult result = (ActivityResult) value;
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        String returnPath = activity.returnPath;
        String filePath = activity.filePath;
        // Reloads with restored state only when the result is OK, and both the activity's current
        // file and the returned filePath extra equal returnPath. The result must also report
        // html.editor.originalSaved and the activity must still be alive. Any other result clears
        // the restore flag.
        if (resultCode == Activity.RESULT_OK && data != null && returnPath != null
                && returnPath.equals(filePath)
                && returnPath.equals(data.getStringExtra("filePath"))
                && data.getBooleanExtra("html.editor.originalSaved", false)
                && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.restoreReturnState = true;
            activity.reload();
        } else {
            activity.restoreReturnState = false;
        }
    }

    @Override
    public void onCompleted(boolean ret, String path) {
        if (ret) {
            // On success the resolved path replaces the current file before the reload.
            activity.filePath = path;
            activity.reload();
        } else {
            ToastUtils.showToast(activity.mContext, R.string.err_msg_load_file);
            activity.finish();
        }
    }
}
