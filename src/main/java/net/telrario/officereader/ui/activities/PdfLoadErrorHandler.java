/*
 * Reacts to a failed PDF load. A password error marks the file encrypted and records it as locked.
 * It then shows an incorrect-password error in the open dialog or opens a new password dialog. Any
 * other error restores rotation, shows an open-failed toast and finishes the activity.
 */
package net.telrario.officereader.ui.activities;

import android.content.Context;

import com.shockwave.pdfium.PdfPasswordException;

import java.io.File;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.PasswordDialog;

import unnamed.ViewerDialogCallback;
import unnamed.ViewPdfCallback;
import unnamed.StringUtils2;
import unnamed.ToastHelper;

public final class PdfLoadErrorHandler {
    public final ViewPdfActivity activity;

    public PdfLoadErrorHandler(ViewPdfActivity activity) {
        this.activity = activity;
    }

    public final void onLoadError(Throwable error) {
        ViewPdfActivity activity = this.activity;
        // An error arriving while the activity is closing is dropped, so no dialog or toast
        // appears on a dead window.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.showLoadingView(false);

        if (error instanceof PdfPasswordException) {
            activity.encrypted = true;
            LockedFileHelper.addLockedFile(activity.mContext, activity.filePath);
            // An open dialog shows the error and is reused rather than a second one being stacked.
            if (activity.passwordDialog != null && activity.passwordDialog.isShowing()) {
                activity.passwordDialog.showError(R.string.msg_password_incorrect);
                return;
            }
            if (!activity.isFinishing() && !activity.isDestroyed() && (activity.passwordDialog == null || !activity.passwordDialog.isShowing())) {
                activity.passwordDialog = PasswordDialog.show(activity, new File(activity.filePath).getName(), true, new ViewPdfCallback(activity), new ViewerDialogCallback(activity, (byte) 4));
            }
            // A password was already entered, so the failure means it was wrong
            if (StringUtils2.isNotEmpty(activity.password) && activity.passwordDialog != null) {
                activity.passwordDialog.showError(R.string.msg_password_incorrect);
            }
        } else {
            activity.unlockScreenRotationAfterFileLoading();
            Context context = activity.mContext;
            String message = activity.getString(R.string.err_msg_open_failed);
            // Guards against a null context or message before toasting; the activity finishes
            // either way.
            if (context != null && message != null) {
                ToastHelper.show(context, message, false);
            }
            activity.finish();
        }
    }
}
