/*
 * Handles three ViewHwpActivity events: a password submitted in the dialog, the result returned by
 * the editor, and seek fractions from the reading scroll handle. Each method first checks the
 * activity's state flags. It then either drives the rhwp bridge and the WebView, or updates page,
 * scale and scroll fields on the activity before reloading or moving.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.net.Uri;

import android.webkit.WebView;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class HwpActivityCallbacks
        implements PasswordDialog.OnSubmitListener, androidx.activity.result.ActivityResultCallback<Object>, ReadingScrollHandle.OnSeek {
    public final ViewHwpActivity activity;

    public HwpActivityCallbacks(ViewHwpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubmit(String pwd) {
        // Does nothing once the activity is released, finishing or destroyed.
        if (activity.isWebViewReady()) {
            ViewHwpActivity.RhwpBridge bridge = activity.webBridge;
            if (bridge != null) {
                // The password is written while holding the bridge's lock, before the retry script
                // runs.
                synchronized (bridge) {
                    bridge.pendingPassword = pwd;
                }
                activity.setPasswordSubmitting(true);
                // The script returns false when the page defines no rhwpRetryWithPassword; the
                // dialog then shows the open-failed error.
                WebViewScripts.evaluate(activity.binding.webView, "(function(){if(typeof window.rhwpRetryWithPassword==='function'){window.rhwpRetryWithPassword();return true;}return false;})()", value -> {
                    if ("false".equals(value)) {
                        activity.setPasswordSubmitting(false);
                        if (activity.passwordDialog != null) activity.passwordDialog.showError(R.string.err_msg_open_failed);
                    }
                });
                return;
            }
            // With no bridge, the dialog shows the open-failed error, if a dialog exists.
            PasswordDialog dialog = activity.passwordDialog;
            if (dialog != null) {
                dialog.showError(R.string.err_msg_open_failed);
            }
        }
    }

    @Override
    public void onActivityResult(Object rawData) {
        ActivityResult data = (ActivityResult) rawData;
        // Reloads only on result -1 (Android's RESULT_OK), with the originalSaved extra set and
        // canReload true; every other case goes to onEditorClosed.
        if (data.getResultCode() == -1 && data.getData() != null && data.getData().getBooleanExtra("hwp.editor.originalSaved", false) && activity.isWebViewReady()) {
            // Keeps the page captured when the editor opened; without one the current page is used.
            if (activity.editorPage <= 0) activity.editorPage = Math.max(1, activity.currentPage);
            // Keeps an existing finite scale and captures the WebView's current scale only when
            // the saved value is NaN or infinite.
            if (!Float.isFinite(activity.editorScale)) {
                activity.editorScale = activity.binding.webView.getScale();
            }
            activity.editorOriginalReload = true;
            activity.binding.webView.clearFocus();
            Uri sourceUri = data.getData().getData();
            // A content URI is first resolved asynchronously as application/x-hwp; a missing URI
            // or any other scheme reloads directly.
            if (sourceUri == null || !"content".equalsIgnoreCase(sourceUri.getScheme())) {
                activity.loadDocument();
            } else {
                activity.resolveContentFileAsync(sourceUri, "application/x-hwp", new ViewHwpTask(activity, (byte) 1));
            }
        } else {
            activity.resetEditorState();
        }
    }

    @Override
    public void seek(float p) {
        // Seeking only happens when the viewer, the document and the layout are all ready.
        if (activity.canNavigate()) {
            if (activity.horizontalMode) {
                // Maps the fraction to a 1-based page: p 0.5 with 11 pages gives round(0.5 × 10) +
                // 1 = 6.
                int targetPage = Math.round(p * ((float) (activity.pageCount - 1))) + 1;
                int i = activity.requestedPage;
                // Compares against a positive requestedPage, otherwise against currentPage, so that
                // goToPage runs only when the target differs.
                if (targetPage != (i <= 0 ? activity.currentPage : i)) {
                    activity.goToPage(targetPage);
                    return;
                }
                return;
            }
            WebView view = activity.binding.webView;
            // Scroll mode clears requestedPage and then scrolls to fraction p of the maximum scroll,
            // so 0.25 of 4000 gives 1000.
            activity.requestedPage = 0;
            view.scrollTo(view.getScrollX(), Math.round(((float) ReadingScrollHandle.webViewMaxScroll(view)) * p));
        }
    }
}
