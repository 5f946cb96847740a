/*
 * Serves ViewRtfActivity in two roles. It takes the editor's result and reloads the document when
 * the original file was saved. It also takes the outcome of resolving and opening a linked file.
 * On reload, the scroll and zoom positions are kept in pending fields for setupDocumentView, and
 * search and thumbnail state from the old content is reset.
 */
package net.telrario.officereader.ui.activities;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;

import androidx.activity.result.ActivityResult;
import unnamed.ActivityResultListener;
import unnamed.ToastHelper;
import unnamed.WebViewHelper;

public final class RtfEditorResultListener implements ActivityResultListener, GetLinkFileNOpenTask.OnCompleteListener
{
    public final ViewRtfActivity activity;
    public RtfEditorResultListener(ViewRtfActivity activity) { this.activity = activity; }

    // Reloads the document when the editor reports that the original file was saved.
    @Override public void onActivityResult(Object value)
    {
        ActivityResult result = (ActivityResult) value;
        if (result.getResultCode() == android.app.Activity.RESULT_OK
            && result.getData() != null
            && result.getData().getBooleanExtra("rtf.editor.originalSaved", false)
            && !activity.isFinishing() && !activity.isDestroyed()
            && activity.binding != null
            && WebViewHelper.isAlive(activity.binding.webView))
        {
            // The scroll position saved before opening the editor wins when it is 0 or more.
            // Otherwise the current scroll is used, clamped to at least 0; for example -5 becomes
            // 0.
            activity.pendingScrollY = activity.pendingEditorScrollY >= 0
                ? activity.pendingEditorScrollY
                : Math.max(0, activity.currentScrollY);
            // An already pending finite scale is kept. Only a NaN or infinite value is replaced
            // with the WebView's current scale.
            if (!Float.isFinite(activity.pendingScale))
                activity.pendingScale = activity.binding.webView.getScale();
            activity.isTextSelected = false;
            activity.binding.webView.clearFocus();
            // Search state and the result count from the old content are cleared before the
            // content is rebuilt.
            net.telrario.officereader.utils.AccentInsensitiveWebViewSearch.invalidate(activity.binding.webView);
            activity.binding.appbar.searchview.clearResultCount();
            // The old thumbnail scheduler is released before a new one replaces it.
            if (activity.thumbnailScheduler != null) activity.thumbnailScheduler.release();
            activity.thumbnailScheduler = new net.telrario.officereader.tasks.WebViewThumbnailScheduler(activity);
            activity.setupDocumentView();
        }
        else
        {
            // Without a reload, the pending scale is set to NaN, which the branch above treats as
            // unset.
            activity.pendingScale = Float.NaN;
        }
        // Reset to -1 on both paths, so the saved editor scroll applies to one result only.
        activity.pendingEditorScrollY = -1;
    }

    @Override public void onCompleted(boolean success, String filePath)
    {
        // On success the resolved path replaces filePath before setup. On failure an error toast
        // is shown and the activity finishes.
        if (success) { activity.filePath = filePath; activity.setupDocumentView(); }
        else { ToastHelper.showToast(activity.mContext, R.string.err_msg_load_file); activity.finish(); }
    }
}
