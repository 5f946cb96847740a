/*
 * Handles two ODF viewer events. When the link-file task finishes, it either sets filePath and
 * loads the document, or closes the viewer with an error. When a password is submitted, it starts
 * OdfPasswordTask on the current file.
 */
package net.telrario.officereader.ui.activities;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.OdfPasswordTask;
import net.telrario.officereader.ui.PasswordDialog;

import unnamed.ToastUtils;

/** Link-file open completion callback and password-dialog submit callback
 *  of the ODF viewer. */
public final class OdfOpenListener
        implements GetLinkFileNOpenTask.OnCompleteListener,
        PasswordDialog.OnSubmitListener {
    public final ViewOdfActivity activity;

    public OdfOpenListener(ViewOdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(boolean status, String value) {
        final ViewOdfActivity owner = activity;
        if (status) {
            owner.filePath = value;
            owner.loadDocument();
        } else {
            ToastUtils.showMessage(owner.mContext, R.string.err_msg_load_file);
            owner.finish();
        }
    }

    @Override
    public void onSubmit(String password) {
        final ViewOdfActivity activity = this.activity;
        // A non-null passwordTask means one is already pending, so repeated submits are ignored; a
        // finishing or destroyed viewer also gets no task.
        if (activity.passwordTask != null
                || activity.isFinishing()
                || activity.isDestroyed()
                || activity.destroyed) {
            return;
        }
        // The path is read once, so the task and its callbacks refer to the same file even if
        // filePath changes later.
        final String loadedPath = activity.filePath;
        activity.passwordTask = new OdfPasswordTask(
                new ViewerTaskCallbacks(activity, loadedPath)
        );
        activity.passwordTask.start(
                activity.getApplicationContext(),
                new File(loadedPath),
                password
        );
    }
}
