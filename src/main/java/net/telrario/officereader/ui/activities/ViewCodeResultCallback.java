package net.telrario.officereader.ui.activities;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.ui.activities.edit.EditCodeActivity;

import unnamed.ToastUtil;

/**
 * The code viewer's two hand-backs: the code editor's result (a saved original is shown again) and
 * the download of a web link (the fetched file becomes the viewer's document, a failure closes it).
 */
public final class ViewCodeResultCallback implements GetLinkFileNOpenTask.OnCompleteListener, ActivityResultCallback<Object> {
    public final ViewCodeActivity activity;

    public ViewCodeResultCallback(ViewCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        ViewCodeActivity a = activity;
        boolean originalSaved = activityResult.getResultCode() == Activity.RESULT_OK
                && activityResult.getData() != null
                && activityResult.getData().getBooleanExtra(EditCodeActivity.EXTRA_ORIGINAL_SAVED, false);
        if (originalSaved && !a.isFinishing() && !a.isDestroyed() && a.binding != null) {
            a.loadDocument();
        }
    }

    @Override
    public void onCompleted(boolean success, String filePath) {
        ViewCodeActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return;
        if (!success || filePath == null) {
            ToastUtil.show(a, R.string.err_msg_load_file);
            a.finish();
            return;
        }
        a.filePath = filePath;
        a.loadDocument();
    }
}
