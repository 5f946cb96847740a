/*
 * Routes callbacks from many unrelated screens through one class. Each instance pairs a byte type
 * code with a target object. Each method either switches on that code or assumes one fixed target
 * type, and casts target accordingly before acting on it. Activity-result branches check the
 * result code and an editor "originalSaved" extra, then reload or re-import the document only
 * while the target screen is still alive. The seek branches turn a fraction into a page or scroll
 * position, execute runs its SQLite reads and writes inside transactions, and onResult hands its
 * work to the main looper instead of running it on the calling thread.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.services.ComicReadingPreferences;
import net.telrario.officereader.ui.activities.ReaderDispatchTask;
import net.telrario.officereader.ui.activities.ViewCloudOfficeActivity;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.comic.ComicSpreadAdapter;
import net.telrario.officereader.ui.fragments.dialogs.XdwThumbnailDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletPreviewEditAvailability;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/**
 * The type code must agree with the class of target that the called method expects for that code;
 * if they disagree, the cast fails with ClassCastException.
 */
public final class MultiTypeCallback
implements ActivityResultListener, Executable, TaskContinuation, OnApplyWindowInsetsListener, ReadingScrollHandle.OnSeek, OnItemClickListener {
    /**
     * Selects the branch in onResult, execute, onActivityResult and seek; for example 7 sends an
     * activity result to the CSV viewer handling and 2 sends execute to the metrics cleanup.
     */
    public final byte type;
    /**
     * Untyped so one class can serve all branches; each branch casts it to its own type and reads
     * or writes that object's fields directly.
     */
    public final Object target;

    public MultiTypeCallback(byte by, Object object) {
        this.type = by;
        this.target = object;
    }

    /**
     * Shows the search position as "current / total", so 3 and 12 give "3 / 12"; it is skipped
     * once the code viewer is finishing or destroyed, so a late search result never touches a
     * closing screen's views.
     */
    public final void updateSearchCount(int current, int total) {
        ViewCodeActivity activity = (ViewCodeActivity)this.target;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.binding.appbar.searchview.setSearchCount(current + " / " + total);
    }

    /**
     * Type 15 posts a DispatchRunnable5 with code 27 to the main thread; every other type casts
     * target to MultiTypeCallback and posts one with code 28. The result is forwarded unchanged,
     * and nothing else runs on the calling thread.
     */
    public final void onResult(CallbackResult result) {
        byte by = this.type;
        Object object = this.target;
        switch (by) {
            default: {
                object = (MultiTypeCallback)object;
                new Handler(Looper.getMainLooper()).post((Runnable)new DispatchRunnable5(object, result, (byte)28));
                return;
            }
            case 15:
        }
        new Handler(Looper.getMainLooper()).post((Runnable)new DispatchRunnable5(object, result, (byte)27));
    }

    /**
     * Forwards a thumbnail tap to the dialog's item listener at most once. It returns silently
     * unless the dialog is still showing, the fragment is added, the activity is at least STARTED
     * with its state not saved, the source and listener are set, and n lies in 0..pageCount-1;
     * with 5 pages a tap at 5 is ignored.
     */
    @Override
    public final void clicked(int n) {
        XdwThumbnailDialogFragment xdwThumbnailDialogFragment = (XdwThumbnailDialogFragment)this.target;
        FragmentActivity appActivity = xdwThumbnailDialogFragment.getActivity();
        Dialog dialog = xdwThumbnailDialogFragment.getDialog();
        if (xdwThumbnailDialogFragment.dismissed || !xdwThumbnailDialogFragment.isAdded() || xdwThumbnailDialogFragment.thumbnailSource == null || xdwThumbnailDialogFragment.itemClickListener == null || xdwThumbnailDialogFragment.pageCount <= 0 || appActivity == null || appActivity.isFinishing() || appActivity.isDestroyed() || dialog == null || !dialog.isShowing() || !appActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) || xdwThumbnailDialogFragment.getParentFragmentManager().isStateSaved() || n < 0 || n >= xdwThumbnailDialogFragment.pageCount) {
            return;
        }
        // Set before dismissing, so a second tap that arrives while the dialog closes fails the
        // dismissed check above.
        xdwThumbnailDialogFragment.dismissed = true;
        // The listener is read into a local and invoked only after dismiss, so the receiver runs
        // with the dialog already closed.
        OnItemClickListener onItemClickListener = xdwThumbnailDialogFragment.itemClickListener;
        xdwThumbnailDialogFragment.dismiss();
        onItemClickListener.clicked(n);
    }

    /**
     * Type 2 clears the dropped-event records and stamps the upload time; every other type
     * re-schedules each transport context that still has stored events. Both paths return null.
     */
    @Override
    public final Object execute() {
        byte by = this.type;
        Object object = this.target;
        switch (by) {
            default: {
                UploadInitializer viewModelProviderFactory = (UploadInitializer)object;
                // The rows are read inside a transaction and collected into a list first, so
                // scheduling runs only after the transaction has ended.
                SQLiteDatabase database = viewModelProviderFactory.eventStore.getDatabase();
                database.beginTransaction();
                ArrayList requests;
                try {
                    // DISTINCT over the join yields one row per context that has at least one
                    // event; contexts without events never appear.
                    Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        requests = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            TransportContext.Builder builder = TransportContext.builder();
                            builder.setBackendName(cursor.getString(1));
                            builder.priority = PriorityMapper.valueOf(cursor.getInt(2));
                            String extras = cursor.getString(3);
                            // A null extras column stays null; otherwise the Base64 text is
                            // decoded with default flags into raw bytes.
                            builder.extras = extras == null ? null : Base64.decode(extras, 0);
                            requests.add(builder.build());
                        }
                    }
                    finally {
                        // Closed even if building a context throws, in which case
                        // setTransactionSuccessful is skipped and the transaction rolls back.
                        cursor.close();
                    }
                    database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }
                for (Object request : requests) {
                    // Each collected context goes to the scheduler once, with the fixed arguments
                    // 1 and false.
                    viewModelProviderFactory.scheduler.schedule((TransportContext)request, 1, false);
                }
                return null;
            }
            case 2:
        }
        MetricsUploadTask metricsUploadTask = (MetricsUploadTask)object;
        EventStore eventStore = metricsUploadTask.eventStore;
        SQLiteDatabase database = eventStore.getDatabase();
        // The delete and the timestamp update share one transaction, so neither is applied without
        // the other.
        database.beginTransaction();
        try {
            database.compileStatement("DELETE FROM log_event_dropped").execute();
            // The clock's time is concatenated straight into the SQL as a number, so a time of
            // 12345 produces last_metrics_upload_ms=12345.
            database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.getTime()).execute();
            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        return null;
    }

    /**
     * Releases one count on the latch whatever the result holds, so a thread waiting on the latch
     * proceeds whether the task succeeded or failed.
     */
    public final Object then(Result2 result2) {
        ((CountDownLatch)this.target).countDown();
        return null;
    }

    /**
     * value is an ActivityResult for types 0, 7, 10 and 12, and a Uri, possibly null, for type 11
     * and the default branch; each branch's cast relies on that pairing.
     */
    @Override
    public final void onActivityResult(Object value) {
        byte by = this.type;
        Object object = this.target;
        switch (by) {
            case 0: {
                TabletDocumentPreviewController controller = (TabletDocumentPreviewController)object;
                ActivityResult result = (ActivityResult)value;
                // The pending edit is read and cleared before the closed check, so it is consumed
                // even when the controller has closed and cannot carry over into a later result.
                String editPath = controller.editPath;
                String editSource = controller.editSource;
                controller.editPath = null;
                controller.editSource = null;
                if (controller.closed) {
                    return;
                }
                controller.updateEditButton();
                Intent intent = result.getData();
                // Ignored unless RESULT_OK (-1) came back with data and the edited path and source
                // still match the current selection; if the user selected another file while
                // editing, the stale result is dropped.
                if (result.getResultCode() != -1 || intent == null || editPath == null || !editPath.equals(controller.selectedPath) || !TextUtils.equals(editSource, controller.selectedSource)) {
                    return;
                }
                // Only reload when the editor reports that it saved over the original.
                boolean saved = false;
                if (controller.isMarkdownFile()) {
                    saved = intent.getBooleanExtra("markdown.editor.originalSaved", false);
                } else if (controller.isHwpFile()) {
                    saved = intent.getBooleanExtra("hwp.editor.originalSaved", false);
                } else {
                    // Other formats use their own editor's originalSaved extra; a format with no
                    // case here leaves saved false, so nothing reloads.
                    switch (TabletPreviewEditAvailability.formatFor(controller.selectedPath)) {
                        case OFFICE:
                            saved = intent.getBooleanExtra("office.editor.originalSaved", false);
                            break;
                        case PDF:
                            saved = intent.getBooleanExtra("pdf.editor.originalSaved", false);
                            break;
                        case HTML:
                            saved = intent.getBooleanExtra("html.editor.originalSaved", false);
                            break;
                        case TEXT:
                        case CODE:
                            saved = intent.getBooleanExtra("code.editor.originalSaved", false);
                            break;
                        case RTF:
                            saved = intent.getBooleanExtra("rtf.editor.originalSaved", false);
                            break;
                        case XSV:
                            saved = intent.getBooleanExtra("xsv.editor.originalSaved", false);
                            break;
                        case IPYNB:
                            saved = intent.getBooleanExtra("ipynb.editor.originalSaved", false);
                            break;
                        default:
                            break;
                    }
                }
                if (!saved) {
                    return;
                }
                Uri uri = intent.getData();
                // Files that are neither HWP nor PDF, or any missing or non-content URI, reload
                // the preview from the path. An HWP content URI is always re-imported, while a PDF
                // content URI is re-imported only if it equals the source the edit started from;
                // otherwise nothing reloads.
                if (!controller.isHwpFile() && TabletPreviewEditAvailability.formatFor(controller.selectedPath) != TabletPreviewEditAvailability.Format.PDF || uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
                    controller.loadPreview();
                } else if (TabletPreviewEditAvailability.formatFor(controller.selectedPath) != TabletPreviewEditAvailability.Format.PDF || TextUtils.equals(editSource, uri.toString())) {
                    // The returned URI, not editSource, becomes the refresh source stored on the
                    // controller before the import.
                    controller.refreshPath = editPath;
                    controller.refreshSource = uri.toString();
                    controller.importContentUri();
                }
                return;
            }
            case 7: {
                ViewCsvActivity activity = (ViewCsvActivity)object;
                ActivityResult result = (ActivityResult)value;
                // Only RESULT_OK with the xsv originalSaved extra reloads; any other result falls
                // through to clear editorViewport.
                if (result.getResultCode() == -1) {
                    Intent intent = result.getData();
                    if (intent != null && intent.getBooleanExtra("xsv.editor.originalSaved", false)) {
                        // A saved result arriving for a finishing or destroyed activity, or one
                        // without a binding, returns without reloading and leaves editorViewport
                        // as it was.
                        if (!activity.destroyed && !activity.isFinishing() && !activity.isDestroyed() && activity.binding != null) {
                            Bundle viewport = activity.editorViewport;
                            // The viewport recorded when the editor opened is reused if present,
                            // otherwise the current one is captured, and it is kept as
                            // pendingViewport for the reload.
                            activity.pendingViewport = viewport != null ? viewport : activity.captureViewport();
                            activity.editorViewport = null;
                            // Bumped before the running conversion is cancelled, giving the reload
                            // a request id distinct from the cancelled one.
                            activity.convertRequestId++;
                            CancellableTask convertTask = activity.convertTask;
                            if (convertTask != null) {
                                convertTask.cancel(true);
                                activity.convertTask = null;
                            }
                            // The screen is marked not ready, and read-aloud, search, the
                            // selection toolbar and thumbnail work are all stopped before the
                            // document is rebuilt.
                            activity.documentReady = false;
                            activity.updateBottomButtons();
                            SelectionReadAloudController readAloudController = activity.readAloudController;
                            if (readAloudController != null) {
                                readAloudController.stop();
                            }
                            activity.clearSearch();
                            activity.binding.appbar.searchview.showSearch(false);
                            activity.binding.selectionToolbar.setVisibility(View.GONE);
                            CancellableTask thumbnailTask = activity.thumbnailTask;
                            if (thumbnailTask != null) {
                                thumbnailTask.cancel(true);
                                activity.thumbnailTask = null;
                            }
                            View officeView = activity.officeView;
                            ReaderDispatchTask reloadTask = new ReaderDispatchTask(activity, officeView, (byte)0);
                            // When this call returns false the reload runs at once; when it
                            // returns true the task was handed to that call and is not run here.
                            if (!PrintFileExecutor.cancelOfficePrintAndRunWhenFinished(officeView, reloadTask)) {
                                reloadTask.run();
                            }
                        }
                        return;
                    }
                }
                activity.editorViewport = null;
                return;
            }
            case 10: {
                ViewHtmlActivity activity = (ViewHtmlActivity)object;
                ActivityResult result = (ActivityResult)value;
                Intent intent = result.getData();
                // A successful pick with a data URI loads that document, passing the intent's
                // flags along; a cancel or a result without a URI shows the select-folder snackbar
                // instead.
                if (result.getResultCode() == -1 && intent != null && intent.getData() != null) {
                    activity.loadDocument(intent.getData(), intent.getFlags());
                    return;
                }
                activity.showSelectFolderSnackbar();
                return;
            }
            case 11: {
                ViewLegacyWordRecoveryActivity activity = (ViewLegacyWordRecoveryActivity)object;
                Uri uri = (Uri)value;
                // Only handled while a pick is pending; clearing picking first makes a repeated
                // delivery return early.
                if (!activity.picking) {
                    return;
                }
                activity.picking = false;
                File repairCopy = activity.repairFile;
                // A null URI means nothing was chosen, so saving is switched off without any
                // message.
                if (uri == null) {
                    activity.setSaving(false);
                    return;
                }
                // The repair is written only to a content document URI that differs, after
                // normalizeScheme, from the original file's URI, so a target equal to the original
                // is refused. Any refused URI switches saving off and shows a failure toast.
                if (repairCopy != null && "content".equals(uri.getScheme()) && DocumentsContract.isDocumentUri(activity, uri) && !uri.normalizeScheme().toString().equals(activity.getIntent().getStringExtra("legacy_word_repair_original_uri"))) {
                    activity.pendingRepair = true;
                    activity.setSaving(true);
                    // pendingRepair and the saving state are set first, then a TaskRunnable with
                    // code 16 runs on the recovery executor with the repair file and chosen URI.
                    activity.recoveryExecutor.execute(new TaskRunnable(activity, repairCopy, uri, (byte)16));
                    return;
                }
                activity.setSaving(false);
                ToastHelper.showToast(activity, R.string.legacy_word_repair_save_failed);
                return;
            }
            case 12: {
                ViewMarkDownActivity activity = (ViewMarkDownActivity)object;
                ActivityResult result = (ActivityResult)value;
                // The markdown document reloads only after RESULT_OK carrying the markdown
                // originalSaved extra, and only while the activity is neither finishing nor
                // destroyed.
                if (result.getResultCode() != -1) return;
                Intent intent = result.getData();
                if (intent == null || !intent.getBooleanExtra("markdown.editor.originalSaved", false)) return;
                if (activity.isFinishing()) return;
                if (activity.isDestroyed()) {
                    return;
                }
                activity.loadDocument();
                return;
            }
            default: {
                ViewOdsActivity activity = (ViewOdsActivity)object;
                Uri uri = (Uri)value;
                File file = activity.pdfExportFile;
                // The export file is taken and cleared at once, so each pending export is consumed
                // by exactly one result.
                activity.pdfExportFile = null;
                // Export continues only to a content URI while the file still exists, via a
                // TaskRunnable with code 17 on the executor; exportInProgress is set before the
                // buttons are refreshed.
                if (uri != null && "content".equals(uri.getScheme()) && file != null && file.isFile()) {
                    activity.exportInProgress = true;
                    activity.updateBottomButtons();
                    activity.executor.execute(new TaskRunnable(activity, file, uri, (byte)17));
                    return;
                }
                // Otherwise the export file is deleted, and the error toast appears only when a
                // URI was returned, so a cancelled picker (null) closes quietly.
                if (file != null) {
                    file.delete();
                }
                if (uri != null && activity.isActive()) {
                    ToastHelper.showMessage(activity, activity.getString(R.string.msg_convert_file_err), false);
                }
                if (activity.isActive()) {
                    activity.updateBottomButtons();
                }
                return;
            }
        }
    }

    /**
     * Turns the insets selected by mask 647 into margins on the web view, but only while the
     * activity is alive and WebViewHelper reports the view alive.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        ViewCloudOfficeActivity viewCloudOfficeActivity = (ViewCloudOfficeActivity)this.target;
        if (!viewCloudOfficeActivity.isFinishing() && !viewCloudOfficeActivity.isDestroyed() && WebViewHelper.isAlive(viewCloudOfficeActivity.webView)) {
            Insets insets = windowInsets.getInsets(647);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)viewCloudOfficeActivity.webView.getLayoutParams();
            // Layout params are set again only when some margin differs, so repeated identical
            // insets trigger no new layout request.
            if (marginLayoutParams.leftMargin != insets.left || marginLayoutParams.topMargin != insets.top || marginLayoutParams.rightMargin != insets.right || marginLayoutParams.bottomMargin != insets.bottom) {
                marginLayoutParams.leftMargin = insets.left;
                marginLayoutParams.topMargin = insets.top;
                marginLayoutParams.rightMargin = insets.right;
                marginLayoutParams.bottomMargin = insets.bottom;
                viewCloudOfficeActivity.webView.setLayoutParams(marginLayoutParams);
            }
        }
        // The insets are returned unchanged rather than consumed.
        return windowInsets;
    }

    /**
     * f is a scroll fraction; type 6 drives the comic viewer, 8 the DjVu view, 9 the FB2 view, and
     * any other code the PGN view.
     */
    @Override
    public final void seek(float f) {
        byte by = this.type;
        Object object = this.target;
        if (by == 6) {
            ViewComicActivity activity = (ViewComicActivity)object;
            // Non-finite fractions such as NaN are ignored.
            if (!activity.canUseComicPages() || !Float.isFinite(f)) return;
            if (activity.readingMode == 0) {
                RecyclerView.Adapter<?> adapter = activity.binding.viewPager.getAdapter();
                int count = adapter == null ? 0 : adapter.getItemCount();
                // With no adapter or a single item there is nothing to seek to.
                if (count <= 1) return;
                float f2 = f;
                // In right-to-left layout the fraction is mirrored: with 11 items, f 0.34 maps to
                // round(3.4) = 3 normally and to round(6.6) = 7 in RTL.
                if (activity.binding.viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    f2 = 1.0f - f;
                }
                int page = Math.round(f2 * (float)(count - 1));
                // Seeking to the item already shown does nothing.
                if (page == activity.binding.viewPager.getCurrentItem()) return;
                ComicSpreadAdapter spreadAdapter = activity.spreadAdapter;
                // The spread adapter converts the position into its first page number before
                // jumping; without one the position is used as the page.
                activity.jumpToComicPage(spreadAdapter != null ? spreadAdapter.firstPageAt(page) : page);
                return;
            }
            // Continuous mode: map the fraction onto a page index and an offset within that page.
            int pageCount = activity.comicSource.getPageCount();
            if (pageCount <= 0 || activity.pageRenderer == null) return;
            // The end position is counted in pages, and a non-positive value falls back to the
            // page count. With 10 pages, end 9.5 and f 0.5, d2 is 4.75, giving page 4 and offset
            // 0.75; f 1.0 gives 10, which is clamped to page 9 with offset 1.0 before sanitizing.
            double d = activity.computeEndScrollPosition(activity.binding.comicContinuousPages, pageCount);
            double d2 = f >= 1.0f ? (double)pageCount : (d > 0.0 ? d : (double)pageCount) * (double)f;
            int page = Math.min(pageCount - 1, (int)d2);
            float offset = ComicReadingPreferences.sanitizeOffset((float)(d2 - (double)page));
            Integer pendingPage = activity.pendingPage;
            // A seek that lands on the already pending page, with an offset within 0.001 of the
            // pending one, is skipped, so repeated tiny handle moves do not re-issue the same
            // scroll.
            if (pendingPage != null && pendingPage == page && Math.abs(offset - activity.pendingOffset) < 0.001f) return;
            activity.scrollToContinuousPage(page, offset);
            return;
        }
        if (by == 8) {
            ViewDjvuActivity activity = (ViewDjvuActivity)object;
            if (activity.isReadingDisplayOptionsReady()) {
                NestedScrollWebView webView = activity.binding.webView;
                // The vertical position is the fraction of the maximum scroll, rounded: a maximum
                // of 2000 and f 0.25 scroll to 500, keeping the horizontal position.
                webView.scrollTo(webView.getScrollX(), Math.round(ReadingScrollHandle.webViewMaxScroll(webView) * f));
            }
            return;
        }
        if (by == 9) {
            ViewFb2Activity activity = (ViewFb2Activity)object;
            // Seeking is ignored while the FB2 viewer is inactive, its content is not ready, or a
            // load is running.
            if (!activity.isViewerActive() || !activity.contentReady || activity.loadInProgress) return;
            NestedScrollWebView webView = activity.binding.webView;
            webView.scrollTo(webView.getScrollX(), Math.round(f * ReadingScrollHandle.webViewMaxScroll(webView)));
            return;
        }
        ViewPgnActivity activity = (ViewPgnActivity)object;
        // Unlike the other views, this branch also rejects fractions outside 0..1 and seeks only
        // for the load that is current.
        if (activity.pgnScrollHandle == null || !activity.canUseReadingDisplayOptions() || !activity.isCurrentLoad(activity.loadGeneration, activity.documentUrl) || !Float.isFinite(f) || f < 0.0f || f > 1.0f) return;
        NestedScrollWebView webView = activity.binding.webView;
        // With the chrome hidden, the fraction goes to the page's pgnSeekNotationScrollbar
        // function, called only if the page defines it, instead of scrolling the web view.
        if (activity.chromeHidden) {
            WebViewHelper.evaluateJavascript(webView, "if(window.pgnSeekNotationScrollbar)window.pgnSeekNotationScrollbar(" + f + ")", null);
            return;
        }
        // The handle's orientation picks the axis: vertical scrolls Y and keeps X, while
        // horizontal puts the computed amount into X and keeps Y.
        boolean vertical = activity.pgnScrollHandle.isVertical();
        int y = Math.round(ReadingScrollHandle.webViewMaxScroll(webView, vertical) * f);
        int x;
        if (vertical) {
            x = webView.getScrollX();
        } else {
            x = y;
            y = webView.getScrollY();
        }
        webView.scrollTo(x, y);
    }

}
