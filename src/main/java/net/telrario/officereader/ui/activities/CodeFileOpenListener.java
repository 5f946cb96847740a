/*
 * Connects the code viewer to two asynchronous sources: the link-file task that resolves the path
 * to open, and the code editor whose result may report that the original was saved. Both paths end
 * in the owner's loadDocument, which reads filePath, so filePath must be set before that call.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import unnamed.StringUtils2;
import unnamed.ToastUtils;

/** Link-file open callback and code-editor activity-result callback of the
 *  code viewer. A single instance serves both roles. */
public final class CodeFileOpenListener implements GetLinkFileNOpenTask.OnCompleteListener,
        ActivityResultCallback<Object> {
    public final ViewCodeActivity activity;

    public CodeFileOpenListener(ViewCodeActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onActivityResult(Object value) {
        final ViewCodeActivity owner = activity;
        // The cast works only when this callback receives ActivityResult values; any other type
        // throws ClassCastException.
        final ActivityResult result = (ActivityResult) value;
        // Reload the code view when the editor reports that the original
        // file was saved.
        if (result.getResultCode() == Activity.RESULT_OK
                && result.getData() != null
                && result.getData().getBooleanExtra(
                        "code.editor.originalSaved", false)) {
            // A result can arrive after the viewer has started finishing, or before any file was
            // resolved, and the reload is skipped in both cases.
            if (!owner.isFinishing() && !owner.isDestroyed()
                    && StringUtils2.isNotEmpty(owner.filePath)) {
                owner.loadDocument();
            }
        }
    }

    @Override
    public void onCompleted(boolean status, String path) {
        final ViewCodeActivity owner = activity;
        // On failure the viewer has nothing to show, so it reports the error and closes itself.
        if (status) {
            owner.filePath = path;
            owner.loadDocument();
        } else {
            ToastUtils.showMessage(owner.mContext, R.string.err_msg_load_file);
            owner.finish();
        }
    }
}
