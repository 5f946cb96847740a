/*
 * Routes many kinds of callbacks to the screen, dialog or helper held in target. For methods with
 * several variants, the kind byte picks the branch and therefore the type that target is cast to.
 * The callbacks include rebuilding the storage picker list, showing search counts, handling
 * thumbnail taps, posting results to the main thread, maintaining event log tables, handling
 * editor and picker results, applying window insets, seeking from a scroll handle and registering
 * components. Methods without a switch assume one target type whatever kind is. Each kind must be
 * paired with the matching target type, because every cast is unchecked and a mismatch throws
 * ClassCastException.
 */
package unnamed;

import androidx.activity.result.ActivityResult;

import android.app.Activity;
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
import android.widget.LinearLayout;

import android.util.Pair;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageRegistrar;

import com.google.android.material.internal.CheckableImageButton;
import com.google.firebase.storage.StorageRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.officereader.R;
import net.telrario.officereader.executors.PrintFileExecutor;
import net.telrario.officereader.services.ComicReadingPreferences;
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
import net.telrario.officereader.ui.activities.ViewerCallbackRunnable;
import net.telrario.officereader.ui.activities.comic.ComicSpreadAdapter;
import net.telrario.officereader.ui.fragments.StoragePickerDialogFragment;
import net.telrario.officereader.ui.fragments.dialogs.XdwThumbnailDialogFragment;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.ui.speech.SelectionReadAloudController;
import net.telrario.officereader.ui.tablet.TabletDocumentPreviewController;
import net.telrario.officereader.ui.tablet.TabletPreviewEditAvailability;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

public final class CallbackAdapter
        implements
            DescriptionAnnouncer, 
            Executable, 
            CompletionListener, 
            ActivityResultListener, 
            OnApplyWindowInsetsListener, 
            ReadingScrollHandle.OnSeek, 
            OnItemClickListener {
    /**
     * Consulted only by postResult, execute, onActivityResult, onApplyWindowInsets and seek; in
     * each of them the listed cases are matched and every other value falls to the default branch.
     */
    public final byte kind;
    /**
     * Its concrete type depends on kind and on which interface method is called; every method
     * casts it without a check.
     */
    public final Object target;

    public CallbackAdapter(final byte kind, final Object target) { this.kind = kind;
        this.target = target;
    }

    /**
     * Re-applies the icon button's current content description through AccessibilityUtil, so the
     * button announces the text it already holds.
     */
    @Override
    public final void announceDescription() {
        final CheckableImageButton checkableImageButton = ((DescriptionHolder)target).iconButton;
        AccessibilityUtil.applyContentDescription(checkableImageButton, checkableImageButton.getContentDescription());
    }

    /**
     * pairHolder.first holds the list of StorageInfo and pairHolder.second holds the subtitle used
     * for the internal storage entry.
     */
    public final void populateStorageDevices(final Pair pairHolder) {
        final StoragePickerDialogFragment storagePickerDialogFragment = (StoragePickerDialogFragment)target;
        // Nothing is built once the content view is gone or the fragment is destroyed or detached.
        if (storagePickerDialogFragment.sheetView != null && !storagePickerDialogFragment.dismissed) {
            if (!storagePickerDialogFragment.isAdded()) {
                return;
            }
            ((LinearLayout)storagePickerDialogFragment.sheetView.findViewById(R.id.storage_picker_device_items)).removeAllViews();
            // Maps item ids to volume names. The same map is passed to every addStorageItem call
            // in this pass, including the internal storage entry, which is added before any volume
            // id is put.
            final HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
            final Bundle bundle = new Bundle();
            bundle.putBoolean("local", true);
            bundle.putInt("id", R.id.menu_storages_internal);
            bundle.putString("subtitle", (String)pairHolder.second);
            storagePickerDialogFragment.addStorageItem(storagePickerDialogFragment.sheetView, storagePickerDialogFragment.menu, hashMap, bundle);
            for (final StorageInfo storageInfo : (List<StorageInfo>)pairHolder.first) {
                // Only fixed, mounted volumes get a row; removable or unmounted volumes are
                // skipped.
                if (!storageInfo.primary && storageInfo.mounted) {
                    // computeIfAbsent keeps one id per volume name across calls: a volume seen
                    // before reuses its id, and only a new name gets an id from IdGenerator.
                    final int intValue = (Integer) storagePickerDialogFragment.itemCache.computeIfAbsent(storageInfo.mountPoint, new IdGenerator((byte)23));
                    hashMap.put(intValue, storageInfo.mountPoint);
                    final Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("local", true);
                    bundle2.putInt("id", intValue);
                    bundle2.putString("title", storageInfo.label);
                    storagePickerDialogFragment.addStorageItem(storagePickerDialogFragment.sheetView, storagePickerDialogFragment.menu, hashMap, bundle2);
                }
            }
        }
    }

    /**
     * Shows the current match and the total as text, for example current = 3 and total = 12 give
     * "3 / 12"; nothing is shown once the activity is finishing or destroyed.
     */
    public final void updateSearchCount(final int current, final int total) {
        final ViewCodeActivity viewCodeActivity = (ViewCodeActivity)target;
        if (viewCodeActivity.isFinishing() || viewCodeActivity.isDestroyed()) {
            return;
        }
        viewCodeActivity.binding.appbar.searchview.setSearchCount(current + " / " + total);
    }

    /**
     * Handles a thumbnail tap. Each guard returns silently, so a tap counts only while the dialog
     * is showing, its host is at least STARTED, the fragment manager check passes and the index is
     * a valid page.
     */
    @Override
    public final void clicked(final int n) {
        final XdwThumbnailDialogFragment xdwThumbnailDialogFragment = (XdwThumbnailDialogFragment)target;
        final FragmentActivity activity = xdwThumbnailDialogFragment.getActivity();
        final Dialog dialog = xdwThumbnailDialogFragment.getDialog();
        // itemSelected makes the selection one-shot: any tap after the first is ignored.
        if (xdwThumbnailDialogFragment.dismissed) {
            return;
        }
        if (!xdwThumbnailDialogFragment.isAdded()) {
            return;
        }
        if (xdwThumbnailDialogFragment.thumbnailSource == null) {
            return;
        }
        if (xdwThumbnailDialogFragment.itemClickListener == null) {
            return;
        }
        if (xdwThumbnailDialogFragment.pageCount <= 0) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        // compareTo below zero means the lifecycle has not yet reached STARTED.
        if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (xdwThumbnailDialogFragment.getParentFragmentManager().isStateSaved()) {
            return;
        }
        // n must be a page index from 0 to pageCount - 1; with pageCount 5, taps at -1 or 5 are
        // dropped.
        if (n < 0 || n >= xdwThumbnailDialogFragment.pageCount) {
            return;
        }
        // The flag is set and the listener is copied into a local before dismiss, so the listener
        // still runs after the dialog closes, and later taps are rejected by the itemSelected
        // check.
        xdwThumbnailDialogFragment.dismissed = true;
        final OnItemClickListener listener = xdwThumbnailDialogFragment.itemClickListener;
        xdwThumbnailDialogFragment.dismiss();
        listener.clicked(n);
    }

    /**
     * Both branches post a DispatchRunnable5 carrying registry to the main looper, so the
     * result is always handled on the main thread after the current message. Kind 19 wraps an
     * result callback with runnable kind 27; any other kind wraps a CallbackAdapter
     * with runnable kind 28.
     */
    public final void postResult(final StartUpResult registry) {
        final Object target = this.target;
        switch (kind) {
            case 19:
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable5(target, registry, (byte)27));
                break;
            default:
                final CallbackAdapter callbackAdapter = (CallbackAdapter) target;
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable5(callbackAdapter, registry, (byte)28));
                break;
        }
    }

    /**
     * Kind 6 clears the dropped-event log and records the upload time; every other kind schedules
     * uploads for the transport contexts that still have events. Both return null.
     */
    @Override
    public final Object execute() {
        final Object target = this.target;
        switch (kind) {
            case 6: {
                final EventStore eventDatabaseHelper = ((MetricsUploadTask)target).eventStore;
                final SQLiteDatabase sqLiteDatabase4 = eventDatabaseHelper.getDatabase();
                // The delete and the update share one transaction. setTransactionSuccessful is
                // reached only after both succeed, and endTransaction in finally rolls both back
                // if either statement throws.
                sqLiteDatabase4.beginTransaction();
                try {
                    sqLiteDatabase4.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The timestamp comes from the helper's clock and is concatenated into the
                    // statement as a number.
                    sqLiteDatabase4.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventDatabaseHelper.clock.getTime()).execute();
                    sqLiteDatabase4.setTransactionSuccessful();
                }
                finally {
                    sqLiteDatabase4.endTransaction();
                }
                return null;
            }
            // target here is an UploadInitializer: its store and its upload scheduler.
            default: {
                final UploadInitializer delegate = (UploadInitializer)target;
                final SQLiteDatabase sqLiteDatabase5 = delegate.eventStore.getDatabase();
                sqLiteDatabase5.beginTransaction();
                ArrayList<TransportContext> list;
                try {
                    // Joining against events keeps only contexts with at least one stored event,
                    // and distinct collapses several events of the same context into one row.
                    // Columns 1, 2 and 3 are read below; column 0, the id, is not used.
                    final Cursor rawQuery = sqLiteDatabase5.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        list = new ArrayList<TransportContext>();
                        while (rawQuery.moveToNext()) {
                            final TransportContext.Builder builder = TransportContext.builder();
                            builder.setBackendName(rawQuery.getString(1));
                            // The stored integer priority is turned back into a priority value by
                            // PriorityMapper.
                            builder.priority = PriorityMapper.valueOf(rawQuery.getInt(2));
                            final String string = rawQuery.getString(3);
                            // extras are stored as Base64 text and decoded with flag 0,
                            // Base64.DEFAULT; a NULL column stays null instead of becoming an
                            // empty array.
                            builder.extras = ((string == null) ? null : Base64.decode(string, 0));
                            list.add(builder.build());
                        }
                    }
                    finally {
                        // The cursor is closed in finally, before the transaction ends, even when
                        // building a context throws.
                        rawQuery.close();
                    }
                    sqLiteDatabase5.setTransactionSuccessful();
                }
                finally {
                    sqLiteDatabase5.endTransaction();
                }
                // Uploads start only after the transaction has ended, so the database transaction
                // is not held open during the upload calls; each context is passed with 1 and
                // false.
                for (final TransportContext transportContext : list) {
                    delegate.scheduler.schedule(transportContext, 1, false);
                }
                return null;
            }
        }
    }

    /**
     * Ignores the event and counts the target latch down once, releasing a waiter when the count
     * reaches zero.
     */
    @Override
    public final Object onComplete(final CompletionEvent event) {
        ((CountDownLatch)target).countDown();
        return null;
    }

    /**
     * o is an ActivityResult for kinds 4, 11, 14 and 16, and a Uri that may be null for kind
     * 15 and the default branch.
     */
    @Override
    public final void onActivityResult(final Object o) {
        boolean booleanExtra = false;
        final Object target = this.target;
        switch (kind) {
            case 4: {
                final TabletDocumentPreviewController tabletDocumentPreviewController = (TabletDocumentPreviewController)target;
                final ActivityResult activityResultData = (ActivityResult)o;
                // The editing document and URI are read and cleared before any check, so every
                // result clears them, even one that is then ignored.
                final String editingDocument = tabletDocumentPreviewController.editPath;
                final String editingUri = tabletDocumentPreviewController.editSource;
                tabletDocumentPreviewController.editPath = null;
                tabletDocumentPreviewController.editSource = null;
                // A released controller does nothing more; otherwise it is told that the editor
                // closed before the result is examined.
                if (!tabletDocumentPreviewController.closed) {
                    tabletDocumentPreviewController.updateEditButton();
                    final Intent intent = activityResultData.getData();
                    // Any other result code, missing data or no document being edited ends the
                    // handling here.
                    if (activityResultData.getResultCode() == Activity.RESULT_OK && intent != null && editingDocument != null) {
                        // The result applies only if the preview still shows the same document and
                        // URI as when editing began; if the user moved on, the result is dropped.
                        if (editingDocument.equals(tabletDocumentPreviewController.selectedPath)) {
                            if (!TextUtils.equals((CharSequence)editingUri, (CharSequence)tabletDocumentPreviewController.selectedSource)) {
                                return;
                            }
                            // Each editor reports that it saved the original under its own extra
                            // key, so the key is chosen from the current document's format; a
                            // format with no key of its own leaves booleanExtra false.
                            if (tabletDocumentPreviewController.isMarkdownFile()) {
                                booleanExtra = intent.getBooleanExtra("markdown.editor.originalSaved", false);
                            }
                            else if (tabletDocumentPreviewController.isHwpFile()) {
                                booleanExtra = intent.getBooleanExtra("hwp.editor.originalSaved", false);
                            }
                            else {
                                final TabletPreviewEditAvailability.Format formatFor = TabletPreviewEditAvailability.formatFor(tabletDocumentPreviewController.selectedPath);
                                switch (formatFor) {
                                    default: {
                                        booleanExtra = false;
                                        break;
                                    }
                                    case OFFICE: {
                                        booleanExtra = intent.getBooleanExtra("office.editor.originalSaved", false);
                                        break;
                                    }
                                    case PDF: {
                                        booleanExtra = intent.getBooleanExtra("pdf.editor.originalSaved", false);
                                        break;
                                    }
                                    case HTML: {
                                        booleanExtra = intent.getBooleanExtra("html.editor.originalSaved", false);
                                        break;
                                    }
                                    case TEXT:
                                    case CODE: {
                                        booleanExtra = intent.getBooleanExtra("code.editor.originalSaved", false);
                                        break;
                                    }
                                    case RTF: {
                                        booleanExtra = intent.getBooleanExtra("rtf.editor.originalSaved", false);
                                        break;
                                    }
                                    case XSV: {
                                        booleanExtra = intent.getBooleanExtra("xsv.editor.originalSaved", false);
                                        break;
                                    }
                                    case IPYNB: {
                                        booleanExtra = intent.getBooleanExtra("ipynb.editor.originalSaved", false);
                                        break;
                                    }
                                }
                            }
                            if (booleanExtra) {
                                final Uri data = intent.getData();
                                // Reloads unless the document is HWP or PDF and the editor
                                // returned a content URI. For example, an OFFICE save always
                                // reloads, while a PDF saved to a content URI goes on to the next
                                // check.
                                if (!tabletDocumentPreviewController.isHwpFile() && TabletPreviewEditAvailability.formatFor(tabletDocumentPreviewController.selectedPath) != TabletPreviewEditAvailability.Format.PDF || data == null || !"content".equalsIgnoreCase(data.getScheme())) {
                                    tabletDocumentPreviewController.loadPreview();
                                }
                                else if (TabletPreviewEditAvailability.formatFor(tabletDocumentPreviewController.selectedPath) != TabletPreviewEditAvailability.Format.PDF || TextUtils.equals((CharSequence)editingUri, (CharSequence)data.toString())) {
                                    tabletDocumentPreviewController.refreshPath = editingDocument;
                                    tabletDocumentPreviewController.refreshSource = data.toString();
                                    tabletDocumentPreviewController.importContentUri();
                                }
                            }
                            return;
                        }
                    }
                }
                return;
            }
            case 11: {
                final ViewCsvActivity viewCsvActivity = (ViewCsvActivity)target;
                final ActivityResult activityResultData2 = (ActivityResult)o;
                // Only RESULT_OK with the xsv save flag starts a reload; every other outcome just
                // discards editorViewport below.
                if (activityResultData2.getResultCode() == Activity.RESULT_OK) {
                    final Intent data = activityResultData2.getData();
                    if (data != null && data.getBooleanExtra("xsv.editor.originalSaved", false)) {
                        if (viewCsvActivity.destroyed || viewCsvActivity.isFinishing() || viewCsvActivity.isDestroyed() || viewCsvActivity.binding == null) {
                            return;
                        }
                        // The viewport saved when the editor was launched is preferred; without
                        // one, the current viewport is captured, so the reloaded sheet can return
                        // to the same position.
                        final Bundle pendingViewport = viewCsvActivity.editorViewport;
                        Bundle captureViewport;
                        if (pendingViewport == null) {
                            captureViewport = viewCsvActivity.captureViewport();
                        }
                        else {
                            captureViewport = pendingViewport;
                        }
                        viewCsvActivity.pendingViewport = captureViewport;
                        viewCsvActivity.editorViewport = null;
                        // Bumping convertRequestId marks a new conversion request, and any running
                        // conversion is cancelled and dropped.
                        ++viewCsvActivity.convertRequestId;
                        final CancellableTask convertTask = viewCsvActivity.convertTask;
                        if (convertTask != null) {
                            convertTask.cancel(true);
                            viewCsvActivity.convertTask = null;
                        }
                        // The document is marked not ready and the bottom buttons are refreshed
                        // before read-aloud, search, selection and thumbnail work are torn down,
                        // so no action starts against the old content.
                        viewCsvActivity.documentReady = false;
                        viewCsvActivity.updateBottomButtons();
                        final SelectionReadAloudController readAloudController = viewCsvActivity.readAloudController;
                        if (readAloudController != null) {
                            readAloudController.stop();
                        }
                        viewCsvActivity.clearSearch();
                        viewCsvActivity.binding.appbar.searchview.showSearch(false);
                        viewCsvActivity.binding.selectionToolbar.setVisibility(View.GONE);
                        final CancellableTask thumbnailTask = viewCsvActivity.thumbnailTask;
                        if (thumbnailTask != null) {
                            thumbnailTask.cancel(true);
                            viewCsvActivity.thumbnailTask = null;
                        }
                        final View officeView = viewCsvActivity.officeView;
                        final ViewerCallbackRunnable viewerCallbackRunnable = new ViewerCallbackRunnable(viewCsvActivity, officeView, (byte)0);
                        // If a print is running on officeView, the reload is deferred until that
                        // print is cancelled; when cancelOfficePrintAndRunWhenFinished returns
                        // false, the reload runs at once.
                        if (!PrintFileExecutor.cancelOfficePrintAndRunWhenFinished(officeView, viewerCallbackRunnable)) {
                            viewerCallbackRunnable.run();
                        }
                        return;
                    }
                }
                viewCsvActivity.editorViewport = null;
                return;
            }
            case 14: {
                final ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity)target;
                final ActivityResult activityResultData3 = (ActivityResult)o;
                final Intent intent = activityResultData3.getData();
                // A picked URI with RESULT_OK is opened along with the intent's flags; no data, no
                // URI or any other result code counts as a cancelled pick.
                if (activityResultData3.getResultCode() == Activity.RESULT_OK && intent != null && intent.getData() != null) {
                    viewHtmlActivity.loadDocument(intent.getData(), intent.getFlags());
                    return;
                }
                viewHtmlActivity.showSelectFolderSnackbar();
                return;
            }
            case 15: {
                final ViewLegacyWordRecoveryActivity viewLegacyWordRecoveryActivity = (ViewLegacyWordRecoveryActivity)target;
                final Uri uri2 = (Uri)o;
                // Only a result from a pick this activity started is handled, and only once,
                // because picking is cleared right away.
                if (!viewLegacyWordRecoveryActivity.picking) {
                    return;
                }
                viewLegacyWordRecoveryActivity.picking = false;
                final File repairFile = viewLegacyWordRecoveryActivity.repairFile;
                // A null URI only ends the saving state, without any message.
                if (uri2 == null) {
                    viewLegacyWordRecoveryActivity.setSaving(false);
                    return;
                }
                // The target must be a content document URI whose normalized form differs from the
                // original-uri extra, so the repaired copy is not written to the URI given as the
                // original; any other URI ends with a failure message.
                if (repairFile != null && "content".equals(uri2.getScheme()) && DocumentsContract.isDocumentUri(viewLegacyWordRecoveryActivity, uri2) && !uri2.normalizeScheme().toString().equals(viewLegacyWordRecoveryActivity.getIntent().getStringExtra("legacy_word_repair_original_uri"))) {
                    viewLegacyWordRecoveryActivity.pendingRepair = true;
                    viewLegacyWordRecoveryActivity.setSaving(true);
                    // The copy runs on recoveryExecutor; pendingRepair and the saving state are
                    // set first, so the screen shows the save in progress before the work starts.
                    viewLegacyWordRecoveryActivity.recoveryExecutor.execute(new TaskRunnable(viewLegacyWordRecoveryActivity, repairFile, uri2, (byte)16));
                    return;
                }
                viewLegacyWordRecoveryActivity.setSaving(false);
                ToastUtils.showMessage(viewLegacyWordRecoveryActivity, R.string.legacy_word_repair_save_failed);
                return;
            }
            case 16: {
                final ViewMarkDownActivity viewMarkDownActivity = (ViewMarkDownActivity)target;
                final ActivityResult activityResultData4 = (ActivityResult)o;
                if (activityResultData4.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                final Intent data = activityResultData4.getData();
                // A reload happens only when the editor confirms that it saved the original and
                // the activity is neither finishing nor destroyed.
                if (data != null && data.getBooleanExtra("markdown.editor.originalSaved", false) && !viewMarkDownActivity.isFinishing()) {
                    if (viewMarkDownActivity.isDestroyed()) {
                        return;
                    }
                    viewMarkDownActivity.loadDocument();
                    return;
                }
                return;
            }
            default: {
                final ViewOdsActivity viewOdsActivity = (ViewOdsActivity)target;
                final Uri uri3 = (Uri)o;
                // The converted file is taken and cleared first, so each conversion output is
                // consumed by at most one result.
                final File convertedFile = viewOdsActivity.pdfExportFile;
                viewOdsActivity.pdfExportFile = null;
                // Only a content URI together with an existing converted file goes on to the
                // background copy, with saving set and the save state refreshed first.
                if (uri3 != null && "content".equals(uri3.getScheme()) && convertedFile != null && convertedFile.isFile()) {
                    viewOdsActivity.exportInProgress = true;
                    viewOdsActivity.updateBottomButtons();
                    viewOdsActivity.executor.execute(new TaskRunnable(viewOdsActivity, convertedFile, uri3, (byte)17));
                    return;
                }
                // Otherwise the temporary file is deleted. An error message appears only when a
                // URI was returned and the activity is active, so a null URI shows no message.
                if (convertedFile != null) {
                    convertedFile.delete();
                }
                if (uri3 != null && viewOdsActivity.isActive()) {
                    ToastUtils.showText(viewOdsActivity, viewOdsActivity.getString(R.string.msg_convert_file_err), false);
                }
                if (viewOdsActivity.isActive()) {
                    viewOdsActivity.updateBottomButtons();
                    return;
                }
                return;
            }
        }
    }

    /**
     * Always returns the holder it received, so the insets continue to the rest of the view tree.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsetsHolder) {
        final Object target = this.target;
        switch (kind) {
            case 3:
                final InsetsHolder insetsHolder = (InsetsHolder)target;
                final ArrayList list = insetsHolder.groups;
                final WindowInsetsCompat impl = windowInsetsHolder;
                // Each value is the per-side maximum of the insets for mask 519 and mask 64, taken
                // once as currently applied and once ignoring visibility.
                final InsetsValue insets = insetsValue(Insets.max(impl.getInsets(519), impl.getInsets(64)));
                final InsetsValue stableInsets = insetsValue(Insets.max(impl.getInsetsIgnoringVisibility(519), impl.getInsetsIgnoringVisibility(64)));
                // The stored insets are replaced only when either set actually changed.
                if (!insets.equals(insetsHolder.insets) || !stableInsets.equals(insetsHolder.stableInsets)) {
                    insetsHolder.insets = insets;
                    insetsHolder.stableInsets = stableInsets;
                    for (int i = list.size() - 1; i >= 0; i--) {
                        final ArrayList listeners = ((InsetsGroup) list.get(i)).listeners;
                        final int size = listeners.size() - 1;
                        if (size >= 0) {
                            throw MathHelper.indexError(size, listeners);
                        }
                    }
                    break;
                }
                break;
            default:
                final ViewCloudOfficeActivity viewCloudOfficeActivity = (ViewCloudOfficeActivity)target;
                if (!viewCloudOfficeActivity.isFinishing() && !viewCloudOfficeActivity.isDestroyed()) {
                    // Margins are touched only while the activity is alive and WebViewScripts
                    // reports the WebView ready.
                    if (WebViewScripts.isReady(viewCloudOfficeActivity.webView)) {
                        final Insets barInsets = windowInsetsHolder.getInsetsIgnoringVisibility(647);
                        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)viewCloudOfficeActivity.webView.getLayoutParams();
                        // Margins are compared first, so setLayoutParams, which requests a new
                        // layout, is called only when some side changed.
                        if (marginLayoutParams.leftMargin != barInsets.left || marginLayoutParams.topMargin != barInsets.top || marginLayoutParams.rightMargin != barInsets.right || marginLayoutParams.bottomMargin != barInsets.bottom) {
                            marginLayoutParams.leftMargin = barInsets.left;
                            marginLayoutParams.topMargin = barInsets.top;
                            marginLayoutParams.rightMargin = barInsets.right;
                            marginLayoutParams.bottomMargin = barInsets.bottom;
                            viewCloudOfficeActivity.webView.setLayoutParams(marginLayoutParams);
                        }
                        break;
                    }
                    break;
                }
                break;
        }
        return windowInsetsHolder;
    }

    public static InsetsValue insetsValue(final Insets insets) {
        return InsetsValue.of(insets.left, insets.top, insets.right, insets.bottom);
    }

    /**
     * n is the handle position as a fraction of the whole content, 0 at the start and 1 at the
     * end; each kind maps it onto its own viewer.
     */
    @Override
    public final void seek(final float n) {
        final Object target = this.target;
        switch (kind) {
            case 10: {
                final ViewComicActivity viewComicActivity = (ViewComicActivity)target;
                // Non-finite positions such as NaN are ignored.
                if (viewComicActivity.canUseComicPages() && Float.isFinite(n)) {
                    // readingMode 0 pages through viewPager; any other mode scrolls the continuous
                    // page list.
                    if (viewComicActivity.readingMode == 0) {
                        final RecyclerView.Adapter<?> adapter = viewComicActivity.binding.viewPager.getAdapter();
                        int itemCount;
                        if (adapter == null) {
                            itemCount = 0;
                        }
                        else {
                            itemCount = adapter.getItemCount();
                        }
                        if (itemCount > 1) {
                            float fraction = n;
                            // Right-to-left mirrors the fraction.
                            // With 9 pages and n = 0.25, left-to-right gives round(0.25 × 8) = 2,
                            // while right-to-left gives round(0.75 × 8) = 6.
                            if (viewComicActivity.binding.viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                                fraction = 1.0f - n;
                            }
                            int pageIndex = Math.round(fraction * (itemCount - 1));
                            // The jump happens only when the page changes; with a spread adapter,
                            // the index is mapped to the first page of its spread.
                            if (pageIndex != viewComicActivity.binding.viewPager.getCurrentItem()) {
                                final ComicSpreadAdapter spreadAdapter = viewComicActivity.spreadAdapter;
                                if (spreadAdapter != null) {
                                    pageIndex = spreadAdapter.firstPageAt(pageIndex);
                                }
                                viewComicActivity.jumpToComicPage(pageIndex);
                            }
                        }
                    }
                    else {
                        // Continuous mode needs at least one page and a renderer; otherwise the
                        // seek is ignored.
                        final int pageCount = viewComicActivity.comicSource.getPageCount();
                        if (pageCount > 0 && viewComicActivity.pageRenderer != null) {
                            final double computeScrollOffsetPage = viewComicActivity.computeEndScrollPosition(viewComicActivity.binding.comicContinuousPages, pageCount);
                            double targetPage;
                            // At n of 1 or more, the target is the end. Otherwise n scales the
                            // scroll-offset page count when positive, else pageCount. With
                            // pageCount 10, an offset count of 8 and n = 0.5, targetPage = 4.0.
                            if (n >= 1.0f) {
                                targetPage = pageCount;
                            }
                            else {
                                double pageSpan;
                                if (computeScrollOffsetPage > 0.0) {
                                    pageSpan = computeScrollOffsetPage;
                                }
                                else {
                                    pageSpan = pageCount;
                                }
                                targetPage = pageSpan * n;
                            }
                            // The page index is clamped to the last page, and the remainder
                            // becomes the in-page offset: targetPage = 10 with pageCount 10 gives
                            // page 9 and offset 1.0 before sanitizing.
                            final int min = Math.min(pageCount - 1, (int)targetPage);
                            final float sanitizeOffset = ComicReadingPreferences.sanitizeOffset((float)(targetPage - min));
                            final Integer pendingScrollPage = viewComicActivity.pendingPage;
                            // A seek to the page already pending, with an offset within 0.001 of
                            // the pending one, is skipped, so dragging does not repeat identical
                            // scrolls.
                            if (pendingScrollPage != null && pendingScrollPage == min && Math.abs(sanitizeOffset - viewComicActivity.pendingOffset) < 0.001f) {
                                return;
                            }
                            viewComicActivity.scrollToContinuousPage(min, sanitizeOffset);
                        }
                    }
                }
                return;
            }
            case 12: {
                final ViewDjvuActivity viewDjvuActivity = (ViewDjvuActivity)target;
                if (!viewDjvuActivity.isReadingDisplayOptionsReady()) {
                    return;
                }
                final NestedScrollWebView webView = viewDjvuActivity.binding.webView;
                // The vertical position is the maximum scroll times n, keeping the horizontal
                // position; a maximum of 2000 and n = 0.3 scroll to 600.
                webView.scrollTo(webView.getScrollX(), Math.round(ReadingScrollHandle.webViewMaxScroll(webView) * n));
                return;
            }
            case 13: {
                final ViewFb2Activity viewFb2Activity = (ViewFb2Activity)target;
                // FB2 seeks only when interaction is allowed, the content is ready and no load is
                // running; otherwise the position is left as it is.
                if (viewFb2Activity.canInteract() && viewFb2Activity.contentReady && !viewFb2Activity.loadInProgress) {
                    final NestedScrollWebView webView2 = viewFb2Activity.binding.webView;
                    webView2.scrollTo(webView2.getScrollX(), Math.round(n * ReadingScrollHandle.webViewMaxScroll(webView2)));
                }
                return;
            }
            default: {
                final ViewPgnActivity viewPgnActivity = (ViewPgnActivity)target;
                if (viewPgnActivity.pgnScrollHandle == null) {
                    return;
                }
                if (!viewPgnActivity.canUseReadingDisplayOptions()) {
                    return;
                }
                // A seek is ignored unless the content on screen belongs to the current load.
                if (!viewPgnActivity.isCurrentLoad(viewPgnActivity.loadGeneration, viewPgnActivity.documentUrl)) {
                    return;
                }
                // This branch checks the 0 to 1 range itself, so out-of-range or non-finite
                // positions never reach the WebView.
                if (!Float.isFinite(n) || n < 0.0f || n > 1.0f) {
                    return;
                }
                final NestedScrollWebView webView3 = viewPgnActivity.binding.webView;
                // With the notation scrollbar, the fraction goes to a page script, which runs only
                // if the page defines pgnSeekNotationScrollbar.
                if (viewPgnActivity.chromeHidden) {
                    WebViewScripts.evaluate(webView3, "if(window.pgnSeekNotationScrollbar)window.pgnSeekNotationScrollbar(" + n + ")", null);
                    return;
                }
                // Vertical layouts scroll on y and horizontal layouts scroll on x, with the other
                // axis kept at its current value.
                final boolean vertical = viewPgnActivity.pgnScrollHandle.isVertical();
                final int round = Math.round(ReadingScrollHandle.webViewMaxScroll(webView3, vertical) * n);
                int scrollX;
                int scrollY;
                if (vertical) {
                    scrollX = webView3.getScrollX();
                    scrollY = round;
                }
                else {
                    scrollX = round;
                    scrollY = webView3.getScrollY();
                }
                webView3.scrollTo(scrollX, scrollY);
                return;
            }
        }
    }

    /**
     * Passes the target registrar and the request to the static a method of StorageRegistrar and
     * returns its result.
     */
    public final Object registerComponents(final Object decodeRequest) {
        return StorageRegistrar.a(((StorageRegistrar) target), decodeRequest);
    }
}
