/*
 * Receives completions from a WebView thumbnail task and from two password-check tasks, and
 * applies them to the viewer that started them, cast to its class. Each callback first clears the
 * host's reference to the finished task. The password callbacks then ignore results for a host
 * that is closing or now shows another file. A successful check closes the dialog and starts
 * loading; a failure keeps the dialog open with an error.
 */
package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.OdfPasswordTask;
import net.telrario.officereader.tasks.OfficePasswordTask;
import net.telrario.officereader.ui.PasswordDialog;

import unnamed.ErrorLogger;
import unnamed.IntStringPair;
import unnamed.ToastHelper;

public final class ViewerTaskCallbacks implements CreateWebViewThumbnailTask.CompletionListener, OdfPasswordTask.Listener, OfficePasswordTask.Listener {
    // The target is the WebView for thumbnail callbacks and the expected file
    // path for password callbacks.

    public final BaseViewerActivity activity;
    public final Object target;

    public ViewerTaskCallbacks(BaseViewerActivity host, Object target) {
        activity = host;
        this.target = target;
    }

    @Override
    public void onComplete(boolean cancelled) {
        ViewHtmlActivity html = (ViewHtmlActivity) activity;
        WebView view = (WebView) target;
        // Both are reset before the cancellation check, so a new thumbnail can be scheduled even
        // after a cancelled run.
        html.createWebViewThumbnailTask = null;
        html.thumbnailScheduled = false;
        if (cancelled || html.destroyed)
            return;
        html.retryThumbnail(view);
    }

    @Override
    public boolean onResult(String password, IntStringPair result) {
        ViewOfficeActivity office = (ViewOfficeActivity) activity;
        final String path = (String) target;
        office.passwordTask = null;
        if (office.isFinishing() || office.isDestroyed() || !path.equals(office.filePath))
            return false;
        // A nonzero code or a missing label counts as failure: code 1 shows the wrong-password
        // message and any other code the generic open error.
        if (result.value != 0 || result.label == null) {
            office.password = null;
            office.showPasswordDialog();
            // 1 means the password did not match
            if (office.passwordDialog != null)
                office.passwordDialog.showError(
                        result.value == 1
                                ? R.string.msg_password_incorrect
                                : R.string.err_msg_open_failed);
            return false;
        }
        office.password = password;
        office.sourceFilePath = result.label;
        if (office.passwordDialog != null)
            office.passwordDialog.dismiss();
        office.passwordDialog = null;
        try {
            // A runtime failure while loading is logged and closes the viewer, yet the method
            // still returns true because the password was accepted.
            office.checkAndLoadFile();
        } catch (final RuntimeException e) {
            ErrorLogger.log(e);
            ToastHelper.show(office.mContext, R.string.err_msg_open_failed);
            office.finish();
        }
        return true;
    }

    @Override
    public boolean onResult(OdfPasswordTask.Status status, File cachedFile) {
        ViewOdfActivity odf = (ViewOdfActivity) activity;
        final String path = (String) target;
        odf.passwordTask = null;
        if (odf.destroyed || odf.isFinishing() || odf.isDestroyed() || !path.equals(odf.filePath))
            return false;
        if (status != OdfPasswordTask.Status.SUCCESS || cachedFile == null) {
            if (odf.passwordDialog != null)
                odf.passwordDialog.showError(status == OdfPasswordTask.Status.WRONG_PASSWORD
                        ? R.string.msg_password_incorrect
                        : status == OdfPasswordTask.Status.UNSUPPORTED
                                ? R.string.document_error_unsupported
                                : R.string.err_msg_open_failed);
            return false;
        }
        odf.cachedFile = cachedFile;
        if (odf.passwordDialog != null)
            odf.passwordDialog.dismiss();
        odf.passwordDialog = null;
        odf.loadDocument();
        return true;
    }
}
