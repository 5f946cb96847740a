/*
 * onCompleted runs when a linked file has been fetched. On success it stores the downloaded path
 * in the target's filePath and then calls that viewer's load method. On failure most viewers show
 * a load-error toast and finish. onActivityResult handles editor results: the office editor with
 * kind 12 and the text editor with any other kind. It reloads the viewer when the editor reports
 * that the original file was saved.
 */
package net.telrario.officereader.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;

import java.lang.ref.WeakReference;

import net.telrario.officereader.R;
import net.telrario.officereader.tasks.GetLinkFileNOpenTask;
import net.telrario.officereader.ui.edit.CodeLanguage;

import unnamed.ToastHelper;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Completion and activity-result callback shared by the viewer activities;
 * {@code kind} selects which activity {@code target} refers to.
 */
public final class ViewerCallback implements GetLinkFileNOpenTask.OnCompleteListener, ActivityResultCallback<Object> {

    public final byte             kind;
    public final Object           target;

    public ViewerCallback(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCompleted(boolean isFileDownloaded, String filePath) {
        // The kind must match the type of target given at construction, because a mismatch throws
        // ClassCastException at the cast. Kinds without a case, such as 12, reach the default
        // branch, which treats target as ViewXdwActivity. Where default sits in the switch does
        // not change which case matches.
        switch (kind) {
        case 0: {
            var activity = (ViewComicActivity) target;
            // The comic viewer drops a download that finishes after the activity has closed, so
            // neither load nor finish runs on a closed activity.
            if (activity.destroyed || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadComic();
            } else {
                // With no downloaded file there is nothing to show, so the viewer reports the
                // error and closes.
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 6: {
            var activity = (ViewFb2Activity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.setUpViewer();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 5: {
            var activity = (ViewEpubActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 11: {
            var activity = (ViewMobiActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 2: {
            var activity = (ViewDjvuActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 14: {
            // Only a weak reference to the text viewer is held here.
            var activity = (WeakReference<ViewTextActivity>) target;
            // A viewer that has been garbage collected or is no longer alive drops the result. Its
            // own activity context is used for the toast.
            var viewer = activity.get();
            if (viewer == null || !viewer.isViewAlive()) {
                return;
            }
            if (isFileDownloaded) {
                viewer.filePath = filePath;
                viewer.loadFile();
            } else {
                ToastHelper.showError(viewer, R.string.err_msg_load_file);
                viewer.finish();
            }
            break;
        }
        case 8: {
            var activity = (ViewMarkDownActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 10: {
            var activity = (ViewMhtmlActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 3: {
            var activity = (ViewEmailEmlActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 4: {
            var activity = (ViewEmailMsgActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.reloadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 1: {
            var activity = (ViewCsvActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                // The CSV viewer restarts conversion with its stored csvEncoding, so a chosen
                // encoding still applies to the downloaded file.
                activity.startConversion(activity.csvEncoding);
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 7: {
            var activity = (ViewHwpActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 13: {
            var activity = (ViewPgnActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocument();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        // The XDW viewer reports a failed download through showLoadFailure with "INVALID_FILE"
        // instead of a toast and finish.
        default: {
            var activity = (ViewXdwActivity) target;
            if (!isFileDownloaded) {
                activity.showLoadFailure("INVALID_FILE");
            } else {
                activity.filePath = filePath;
                activity.loadDocument();
            }
            break;
        }
        case 9: {
            var activity = (ViewMathmlActivity) target;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadDocumentFile();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        case 18: {
            var activity = (ViewOfficeActivity) target;
            // For the office viewer, break here has the same effect as returning: a closing
            // activity ignores the result.
            if (activity.isFinishing() || activity.isDestroyed()) break;
            if (isFileDownloaded) {
                activity.filePath = filePath;
                activity.loadFile();
            } else {
                ToastHelper.showError(activity.mContext, R.string.err_msg_load_file);
                activity.finish();
            }
            break;
        }
        }
    }

    @Override
    public void onActivityResult(Object result) {
        // Only kind 12 is the office editor; every other kind treats target as ViewTextActivity.
        switch (kind) {
        default: {
            var activity = (ViewTextActivity) target;
            var activityResult = (ActivityResult) result;
            // All five conditions must hold for a reload: an OK result, an intent, the
            // originalSaved extra set, a live viewer and a plain-text path. Otherwise the result
            // is dropped.
            if (activityResult.getResultCode() == Activity.RESULT_OK
                    && activityResult.getData() != null
                    && activityResult.getData().getBooleanExtra("code.editor.originalSaved", false)
                    && activity.isViewAlive()
                    && CodeLanguage.isPlainTextPath(activity.filePath)) {
                // The reload resumes at the reader's current character offset; releaseReader (in
                // loadFile) keeps the reader's zoom in zoomFactor for the new reader.
                if (activity.textReader != null) {
                    activity.savedCharOffset = activity.textReader.position();
                }
                // Selection, focus and search state are reset before the document is loaded
                // again; loadFile also cancels the old thumbnail.
                activity.isTextSelected = false;
                activity.binding.largeTextList.clearFocus();
                activity.binding.appbar.searchview.clearResultCount();
                activity.loadFile();
            }
            break;
        }
        case 12: {
            var activity = (ViewOfficeActivity) target;
            var activityResult = (ActivityResult) result;
            // The page saved at editor launch is read once and reset.
            var page = activity.editorSourcePage;
            activity.editorSourcePage = 0;
            // The memoryReadOnly check is separate from the saved check below, so a single result
            // can switch the viewer to read-only and also reload it.
            if (activityResult.getResultCode() == Activity.RESULT_OK
                    && activityResult.getData() != null
                    && activityResult.getData().getBooleanExtra(
                    "office.editor.memoryReadOnly", false)
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.memoryReadOnly = true;
                activity.binding.appbar.toolbar.setSubtitle(R.string.md_edit_preview_read_only);
                activity.refreshMenuState();
            }
            if (activityResult.getResultCode() == Activity.RESULT_OK
                    && activityResult.getData() != null
                    && activityResult.getData().getBooleanExtra(
                    "office.editor.originalSaved", false)
                    && !activity.isFinishing() && !activity.isDestroyed()) {
                // Only a positive page is kept for restoring. For example, page 5 recorded at
                // launch sets editorRestorePage to 5, while 0 leaves the restore page unchanged.
                if (page > 0) {
                    activity.editorRestorePage = page;
                }
                activity.uriLoadPending = true;
                var data = activityResult.getData().getData();
                // A content URI returned by the editor is copied and opened, with an
                // OfficeViewerRunnable of kind 1 passed along. A missing URI or one with another
                // scheme recreates the activity instead.
                if (data != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(data.getScheme())) {
                    activity.uriLoadPending = true;
                    activity.providerUri = data;
                    activity.copyUriAndOpen(data, activity.filePath,
                            new OfficeViewerRunnable(activity, (byte) 1));
                } else {
                    activity.recreate();
                }
            }
            break;
        }
        }
    }
}
