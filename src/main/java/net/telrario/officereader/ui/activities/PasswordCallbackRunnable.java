// An HWP page status on the main thread: "rendered" shows the document, "password_required" asks for the
// password (again, when the last one was wrong) and "error" reports the failure and closes the viewer.
package net.telrario.officereader.ui.activities;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.PasswordDialog;

import unnamed.HwpActivityCallbacks;
import unnamed.ToastUtils;

public final class PasswordCallbackRunnable implements Runnable {
    public final ViewHwpActivity activity;
    public final JSONObject json;
    public final String type;
    public final boolean incorrectPassword;

    public PasswordCallbackRunnable(ViewHwpActivity activity, JSONObject json, String type, boolean incorrectPassword) {
        this.activity = activity;
        this.json = json;
        this.type = type;
        this.incorrectPassword = incorrectPassword;
    }

    @Override
    public void run() {
        ViewHwpActivity a = activity;
        int generation = json.optInt("loadGeneration", -1);
        if (!a.isCurrentLoadGeneration(generation)) return;
        switch (type) {
            case "rendered": {
                int pages = json.optInt("pageCount", 0);
                if (pages < 1) {
                    fail(a, "hwp_no_pages");
                    return;
                }
                a.pageCount = pages;
                if (a.passwordDialog != null) {
                    a.passwordDialog.dismiss();
                    a.passwordDialog = null;
                }
                a.setPasswordSubmitting(false);
                a.setDocumentReady(true);
                a.showLoadingView(false);
                a.handleDocumentRendered(generation, json.optInt("page", a.currentPage));
                break;
            }
            case "password_required":
                a.showLoadingView(false);
                a.setPasswordSubmitting(false);
                if (a.passwordDialog != null && a.passwordDialog.isShowing()) {
                    if (incorrectPassword) a.passwordDialog.showError(R.string.msg_password_incorrect);
                } else {
                    // Closing the dialog without a password leaves the document closed.
                    a.passwordDialog = PasswordDialog.show(a, new File(a.filePath).getName(),
                            new HwpActivityCallbacks(a), a::finish);
                }
                break;
            default:
                fail(a, json.optString("message", "hwp_render_failed"));
                break;
        }
    }

    private static void fail(ViewHwpActivity a, String reason) {
        a.showLoadingView(false);
        a.reportFailure(new IOException(reason), true);
        ToastUtils.show(a, R.string.err_msg_open_failed);
        a.finish();
    }
}
