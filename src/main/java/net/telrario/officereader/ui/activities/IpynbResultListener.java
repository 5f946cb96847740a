/*
 * Handles two completions for the notebook viewer: the editor screen's result and the outcome of
 * fetching a linked file. When the editor reports the original was saved and the viewer and its
 * web view are still alive, the notebook is reloaded in place. Otherwise the saved zoom is
 * discarded. A successful fetch points filePath at the produced file and rebuilds the viewer. A
 * failed fetch shows an error and closes the activity.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;

import unnamed.ToastHelper;
import androidx.activity.result.ActivityResult;
import unnamed.WebViewHelper;
import androidx.activity.result.ActivityResultCallback;

public final class IpynbResultListener implements GetLinkFileNOpenTask.OnCompleteListener, ActivityResultCallback<Object> {
    public final ViewIpynbActivity activity;

    public IpynbResultListener(ViewIpynbActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        ViewIpynbActivity activity = this.activity;
        boolean originalSaved = activityResult.getResultCode() == Activity.RESULT_OK
                && activityResult.getData() != null
                && activityResult.getData().getBooleanExtra("ipynb.editor.originalSaved", false);
        if (originalSaved && !activity.isFinishing() && !activity.isDestroyed()
                && activity.binding != null && WebViewHelper.isAlive(activity.binding.webView)) {
            // The notebook was saved by the editor: reload it, keeping the scroll position and zoom
            activity.pendingScrollY = activity.editorScrollY >= 0 ? activity.editorScrollY : Math.max(0, activity.currentScrollY);
            // A non-finite value, such as the NaN set below when no reload happens, means no saved
            // zoom, so the current scale is taken.
            if (!Float.isFinite(activity.editorScale)) {
                activity.editorScale = activity.binding.webView.getScale();
            }
            activity.isTextSelected = false;
            activity.binding.webView.clearFocus();
            // Search state refers to the old content, so it is invalidated and the count cleared
            // before reloading.
            AccentInsensitiveWebViewSearch.invalidate(activity.binding.webView);
            activity.binding.appbar.searchview.clearResultCount();
            if (activity.thumbnailScheduler != null) {
                activity.thumbnailScheduler.release();
            }
            // The old scheduler is released before its replacement is created, so it is not left
            // running alongside the new one.
            activity.thumbnailScheduler = new WebViewThumbnailScheduler(activity);
            activity.setupViewer();
        } else {
            activity.editorScale = Float.NaN;
        }
        // Reset on every result, saved or not, so a later result cannot reuse a stale position.
        activity.editorScrollY = -1;
    }

    @Override
    public final void onCompleted(boolean success, String outputFileName) {
        ViewIpynbActivity activity = this.activity;
        if (success) {
            activity.filePath = outputFileName;
            activity.setupViewer();
        } else {
            ToastHelper.showToast(activity.mContext, R.string.err_msg_load_file);
            activity.finish();
        }
    }
}
