/*
 * Applies one HWP load result, with its status, to the viewer. A result from an older load is
 * dropped. A password request opens or updates the password dialog; any other status updates the
 * page count, ready state and dialogs. A failed load resets page state and reports a limit or
 * render error. A successful one closes the password dialog, applies the first-render layout and
 * zoom, and feeds the thumbnail sheet.
 */
package net.telrario.officereader.ui.activities;

import java.io.File;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.LockedFileHelper;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.fragments.dialogs.HwpThumbnailDialogFragment;
import net.telrario.officereader.utils.HwpLimitDiagnostics;
import net.telrario.officereader.utils.HwpRenderDiagnostics;

import org.json.JSONObject;

import unnamed.HwpActivityCallbacks;
import unnamed.ViewHwpTask;
import unnamed.ToastHelper;

public final class PasswordCallbackRunnable implements Runnable {
    public final ViewHwpActivity activity;
    public final JSONObject result;
    public final String status;
    public final boolean passwordRetry;

    public PasswordCallbackRunnable(ViewHwpActivity viewHwpActivity, JSONObject result, String status, boolean passwordRetry) {
        this.activity = viewHwpActivity;
        this.result = result;
        this.status = status;
        this.passwordRetry = passwordRetry;
    }

    @Override
    public final void run() {
        ViewHwpActivity hwp = activity;
        final JSONObject json = result;
        final String detailStatus = status;
        final boolean wrongPassword = passwordRetry;
        ViewHwpActivity activity = hwp;
        // Stale results are dropped: the result's loadGeneration (-1 when missing) must equal the
        // activity's, and that generation must still be current.
        if (json.optInt("loadGeneration", -1) != activity.loadGeneration
                || !activity.isCurrentLoad(activity.loadGeneration)) return;
        if ("password_required".equals(detailStatus)) {
            activity.setDocumentReady(false);
            LockedFileHelper.addLockedFile(activity.mContext, activity.filePath);
            activity.showLoadingView(false);
            activity.setPasswordSubmitting(false);
            // An open dialog means a password was just submitted. Only a wrong one needs a
            // message, and the dialog stays open.
            if (activity.passwordDialog != null && activity.passwordDialog.isShowing()) {
                if (wrongPassword) activity.passwordDialog.showError(R.string.msg_password_incorrect);
                return;
            }
            activity.passwordDialog = PasswordDialog.show(activity, new File(activity.filePath).getName(),
                    new HwpActivityCallbacks(activity), new ViewHwpTask(activity, (byte) 6));
            if (wrongPassword && activity.passwordDialog != null) {
                activity.passwordDialog.showError(R.string.msg_password_incorrect);
            }
            return;
        }
        // If a page was already shown before this error, the reading spot is saved: the page
        // number in horizontal mode, otherwise scrollYCss (NaN when absent) scaled to pixels at
        // the WebView's zoom.
        if ("error".equals(detailStatus) && activity.pageRendered) {
            activity.pageRendered = false;
            activity.pendingInitialScroll = false;
            if (activity.horizontalMode) {
                activity.horizontalPage = activity.currentPage;
                activity.rememberService.setHwpHorizontalPage(activity.filePath, activity.horizontalPage);
            } else {
                activity.savedScrollY = ViewHwpActivity.scaleToPixels(json.optDouble("scrollYCss", Double.NaN),
                        activity.binding.webView.getScale(), activity.savedScrollY);
                activity.rememberService.setReadingBookmarkPosition(activity.filePath, activity.savedScrollY);
            }
        }
        if ("rendered".equals(detailStatus)) {
            activity.pageCount = Math.max(0, json.optInt("pageCount"));
            // Clamps currentPage to 1..pageCount: with 12 pages, page 15 becomes 12; with 0 pages
            // it becomes 1.
            activity.currentPage = Math.max(1, Math.min(activity.currentPage, Math.max(1, activity.pageCount)));
        } else {
            // Any status but rendered clears the page state and closes the pages, view options and
            // thumbnail dialogs. dismissAllowingStateLoss does not throw if the state was already
            // saved.
            activity.pageCount = 0;
            activity.onHwpThumbnailsClosed();
            activity.pagesOpen = false;
            activity.pagesDraft = null;
            activity.reopenOptions = false;
            activity.readingScrollY = 0;
            String[] tags = {"hwp_pages", "hwp_view_options", "hwp_thumbnails"};
            for (int i = 0; i < 3; i++) {
                String tag = tags[i];
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof DialogFragment) ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        activity.setDocumentReady("rendered".equals(detailStatus));
        activity.showLoadingView(false);
        if (!activity.documentReady) {
            // Code LIMIT picks the limit diagnostics and toast; any other code picks the render
            // ones.
            activity.reportFailure("LIMIT".equals(json.optString("code"))
                            ? HwpLimitDiagnostics.fromStatus(json) : HwpRenderDiagnostics.fromStatus(json), false);
            activity.setPasswordSubmitting(false);
            if (activity.passwordDialog != null) {
                activity.passwordDialog.showError(R.string.err_msg_open_failed);
            }
            activity.searchMatchCount = 0;
            activity.binding.appbar.searchview.clearResultCount();
            ToastHelper.showToast(activity, "LIMIT".equals(json.optString("code"))
                    ? R.string.document_error_limit : R.string.document_error_render);
            return;
        }
        if (activity.passwordDialog != null) activity.passwordDialog.dismiss();
        activity.passwordDialog = null;
        activity.passwordSubmitting = false;
        final int load = activity.loadGeneration;
        // Layout, night mode, zoom and the initial scroll run only while pendingInitialScroll is
        // set for a load that is still current.
        if (activity.isCurrentLoad(load) && activity.pendingInitialScroll) {
            activity.applyInsets();
            activity.applyNightMode(activity.rememberService.isDarkMode(activity.filePath));
            if (activity.editorOriginalReload && Float.isFinite(activity.editorScale) && activity.editorScale > 0.0f) {
                float scale = activity.binding.webView.getScale();
                // Restores the editor's zoom: editorScale 2.0 at scale 0.8 gives factor 2.5. A
                // factor outside 0.01..100 or not finite, as when scale is 0, is skipped.
                float factor = activity.editorScale / scale;
                if (Float.isFinite(factor) && factor >= 0.01f && factor <= 100.0f) {
                    activity.binding.webView.zoomBy(factor);
                }
            }
            activity.handleDocumentRendered(load, activity.pendingScrollY);
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("hwp_thumbnails");
        // With the thumbnail sheet open, pendingThumbnails is cleared and the sheet is told the
        // ready generation. The flush below runs either way.
        if (fragment instanceof HwpThumbnailDialogFragment) {
            activity.pendingThumbnails.clear();
            ((HwpThumbnailDialogFragment) fragment).onDocumentReady(activity.loadGeneration);
        }
        activity.flushThumbnailRequests();
    }
}
