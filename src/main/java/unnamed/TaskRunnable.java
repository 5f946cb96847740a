/*
 * Runs one of many small app tasks, chosen by a byte kind, with up to three untyped arguments
 * whose types each branch casts back. Work includes saving an edited PDF copy, copying files to
 * content URIs, decoding and storing thumbnails, forwarding an open intent, hiding viewer bars,
 * printing a conversion WebView and serializing steps of a cancellable job. Most branches report
 * results by posting to a Handler, calling runOnUiThread or calling back into the owning
 * controller or activity rather than returning values. Kinds without their own case fall to the
 * default branch, which treats the arguments as an XDW thumbnail request.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.work.impl.WorkDatabase;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.textfield.TextInputEditText;
import com.shockwave.pdfium.PdfiumWorkCoordinator;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Workbook;
import net.telrario.office.system.MainControl;
import net.telrario.officereader.R;
import net.telrario.officereader.converters.UdfConversionController;
import net.telrario.officereader.executors.SaveFileExecutor;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.model.RecentItem;
import net.telrario.officereader.services.RecentService;
import net.telrario.officereader.tasks.CreateWebViewThumbnailTask;
import net.telrario.officereader.tasks.ThumbnailManager;
import net.telrario.officereader.tasks.WebViewThumbnailScheduler;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.RecentFileRecoveryController;
import net.telrario.officereader.ui.activities.LegacyWordRepairRunnable;
import net.telrario.officereader.ui.activities.UdfMediaStoreOpenActivity;
import net.telrario.officereader.ui.activities.ViewDjvuActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewLegacyWordRecoveryActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewPgnActivity;
import net.telrario.officereader.ui.activities.impl.XdwPrintController;
import net.telrario.officereader.ui.activities.impl.XdwThumbnailLoader;
import net.telrario.officereader.ui.edit.pdf.PdfEditorCopyStore;
import net.telrario.officereader.utils.HwpExportPreparation;
import net.telrario.officereader.utils.UdfMediaStoreOpenPolicy;
import net.telrario.officereader.viewmodels.PdfEditorSession;

/**
 * Immutable holder; the meaning of each arg slot depends entirely on kind, so a kind paired with
 * arguments of other types fails with ClassCastException only when run is called.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run; any value not matched by a case, such as 1 or 3, runs the default
     * thumbnail branch.
     */
    public final byte kind;
    /**
     * Untyped argument slots. Kind 12 is the one case that stores its MIME type in arg2 and its
     * Uri in arg3.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * General constructor; kind comes last, and the caller must supply arguments matching the
     * casts made by that kind's branch.
     */
    public TaskRunnable(Object first, Object second, Object third, byte kind) {
        this.kind = kind;
        this.arg1 = first;
        this.arg2 = second;
        this.arg3 = third;
    }

    /**
     * Fixes kind 12 and places the Uri in arg3 and the MIME type in arg2, matching the reads in
     * that case.
     */
    public TaskRunnable(UdfMediaStoreOpenActivity activity, Uri uri, String mimeType) {
        this.kind = (byte) 12;
        this.arg1 = activity;
        this.arg3 = uri;
        this.arg2 = mimeType;
    }

    /**
     * Fixes kind 13; the bridge parameter is not stored, so only the context, path and data URL
     * reach the thumbnail branch.
     */
    public TaskRunnable(ViewDjvuActivity.JSBridge bridge, Context context, String path, String dataUrl) {
        this.kind = (byte) 13;
        this.arg1 = context;
        this.arg2 = path;
        this.arg3 = dataUrl;
    }

    /**
     * Kind 28: runs one step of a ConversionTask under its lock. With no cancellation, it sets
     * running, runs the action and clears running. If cancellation is seen, running is left true
     * and the controller releases the job's resources. Later steps then find cancelled and running
     * both true and return, so while nothing else clears running, only the first step to observe
     * cancellation does the release.
     */
    private final void runGuarded() {
        XdwPrintController xdwPrintController = (XdwPrintController) this.arg1;
        ConversionTask runner = (ConversionTask) this.arg2;
        Runnable action = (Runnable) this.arg3;
        // Checking cancelled and claiming running under one lock keeps two steps from both passing
        // the check.
        synchronized (runner.lock) {
            if (runner.cancelled) {
                // A cancelled job's queued steps only release it, unless a running step does so.
                if (runner.running) {
                    return;
                }
                // With no step running, the empty action still passes through the finally below,
                // so this step is the one that releases the job.
                action = () -> { };
            }
            runner.running = true;
        }
        try {
            action.run();
        } finally {
            // Cancelled is re-read under the lock because cancellation may have arrived while the
            // action ran.
            boolean cancelled;
            synchronized (runner.lock) {
                cancelled = runner.cancelled;
                if (!cancelled) {
                    runner.running = false;
                }
            }
            // Release happens outside the lock, after running has been left set, so a queued step
            // cannot start meanwhile.
            if (cancelled) {
                xdwPrintController.releaseJobResources(runner);
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Dispatches on kind; every branch returns, and the casts in each branch define what its
        // arguments must be.
        switch (this.kind) {
            case 0: {
                // Kind 0: saves the edited pages as a new document at uri. First a temporary file
                // is prepared, then it is copied out. The two PdfSaveProgressListener tags 1 and 2
                // separate progress for these two phases.
                PdfEditorSession pdfEditorSession = (PdfEditorSession) this.arg1;
                List pages = (List) this.arg2;
                Uri uri = (Uri) this.arg3;
                Handler handler = pdfEditorSession.handler;
                File file = null;
                try {
                    file = PdfEditorCopyStore.prepare(pdfEditorSession.getApplication(), pdfEditorSession.documentFile.getPath(),
                            pdfEditorSession.displayName, pages, new PdfSaveProgressListener(pdfEditorSession, (byte) 1));
                    PdfEditorCopyStore.copyToNewDocument(pdfEditorSession.getApplication(), file, pdfEditorSession.documentPath,
                            pdfEditorSession.originalUri, uri, new PdfSaveProgressListener(pdfEditorSession, (byte) 2));
                    pdfEditorSession.draft.markSaved(pages);
                    // Journal and save-state write failures are swallowed, so a completed copy is
                    // still reported as saved.
                    try {
                        pdfEditorSession.draft.writeJournal(pdfEditorSession.getApplication().getCacheDir(), pdfEditorSession.journalToken);
                    } catch (IOException ignored) {
                    }
                    pdfEditorSession.lastSaveCopy = true;
                    pdfEditorSession.savedCopy = uri;
                    pdfEditorSession.copySaved = true;
                    // The counter and copy fields are updated before writeSaveState runs, so that
                    // call sees the new values.
                    pdfEditorSession.saveSerial++;
                    try {
                        pdfEditorSession.writeSaveState();
                    } catch (IOException ignored) {
                    }
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 7));
                } catch (CancellationException e) {
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 8));
                } catch (Exception e) {
                    handler.post(new EditorPostAction(pdfEditorSession, (byte) 0));
                } catch (Error e) {
                    pdfEditorSession.reportError(e);
                } finally {
                    // The temporary file is deleted on every path, including cancellation and
                    // Error; it is null only if prepare itself failed.
                    if (file != null) {
                        file.delete();
                    }
                }
                return;
            }
            case 2: {
                // Kind 2: the callback runs first. The failure toast, whose text is derived from
                // the WebView, is shown only while the activity is neither finishing nor
                // destroyed.
                RunnableCallback runnableCallback = (RunnableCallback) this.arg1;
                Activity activity = (Activity) this.arg2;
                WebView webView = (WebView) this.arg3;
                runnableCallback.run();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ToastUtils.show(activity, HwpExportPreparation.failureMessage(webView));
                return;
            }
            case 4: {
                // Kind 4: deletes the four stored reading-position keys for one document. An
                // exception goes to errorHandler and skips any keys not yet deleted.
                PositionCache cache = (PositionCache) this.arg1;
                String documentKey = (String) this.arg2;
                ChangeTracker state = (ChangeTracker) this.arg3;
                try {
                    for (String key : new String[]{"DOC_POSITION", "DOC_READED_PAGES", "DOC_TOTAL_PAGE_COUNT", "SHOW_PAGE_NUMBER"}) {
                        cache.reader.delete(key, documentKey);
                    }
                } catch (Exception e) {
                    cache.errorHandler.accept(e);
                } finally {
                    // Runs even after a failure, so the tracker never stays pending. Clearing it
                    // and evicting happen together under the cache lock.
                    synchronized (cache.lock) {
                        state.pending = false;
                        cache.evictOld(null);
                    }
                }
                return;
            }
            case 5: {
                // Kind 5: opens the candidate only if the host is ready and the recent list still
                // has an entry for path. A fresh RecentService is created for the lookup.
                RecentFileRecoveryController controller = (RecentFileRecoveryController) this.arg1;
                String path = (String) this.arg2;
                RecentItem candidate = (RecentItem) this.arg3;
                if (controller.isHostReady() && new RecentService().getItem(path) != null) {
                    controller.startOpen(candidate, path);
                }
                return;
            }
            case 8:
                SSControl.dispatchAction((SSControl) this.arg1, (Activity) this.arg2, (Object[]) this.arg3);
                return;
            case 9:
                SaveDialogKeyboardStep.kind9(this.arg1, this.arg2, this.arg3);
                return;
            case 10: {
                // Kind 10: normal completion returns without calling finishConversion here.
                // Cancellation finishes with no error, which tells it apart from a failure.
                // Exceptions and OutOfMemoryError are passed on as the error, while other Errors
                // propagate.
                UdfConversionController controller = (UdfConversionController) this.arg1;
                IoAction conversionTask = (IoAction) this.arg2;
                UdfConversionRequest request = (UdfConversionRequest) this.arg3;
                try {
                    conversionTask.run();
                    return;
                } catch (CancellationException e) {
                    controller.finishConversion(request, null, null);
                    return;
                } catch (Exception e) {
                    controller.finishConversion(request, null, e);
                    return;
                } catch (OutOfMemoryError e) {
                    controller.finishConversion(request, null, e);
                    return;
                }
            }
            case 11: {
                // Kind 11: starts printing the WebView to the request's output file. The request
                // is abandoned with no error if it is no longer current, was cancelled, the
                // controller is closed, there is no owner, or the WebView is no longer alive.
                UdfConversionController controller = (UdfConversionController) this.arg1;
                UdfConversionRequest request = (UdfConversionRequest) this.arg2;
                WebView webView = (WebView) this.arg3;
                HostActivity host = controller.getOwner();
                if (controller.currentTask != request || request.cancelled.get() || controller.closed.get() || host == null
                        || !WebViewHelper.isAlive(webView)) {
                    controller.finishConversion(request, null, null);
                    return;
                }
                // Marked as printing before print is called, so state is already set if the result
                // callback arrives early. On true, completion is left to UdfPrintResult.
                controller.printingRequest = request;
                request.printing.set(true);
                try {
                    if (!WebViewPrinter.print(host, webView, request.outputFile.getPath(), new UdfPrintResult(controller, request))) {
                        // When print declines, the printing mark is undone. printingRequest is
                        // cleared only if it still points at this request, so a newer request that
                        // replaced it is left alone.
                        request.printing.set(false);
                        if (controller.printingRequest == request) {
                            controller.printingRequest = null;
                        }
                        controller.finishConversion(request, null, new IOException("UYAP PDF job unavailable"));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Exceptions and OutOfMemoryError use the same rollback as a declined print,
                    // then finish with that error.
                    request.printing.set(false);
                    if (controller.printingRequest == request) {
                        controller.printingRequest = null;
                    }
                    controller.finishConversion(request, null, e);
                    return;
                } catch (OutOfMemoryError e) {
                    request.printing.set(false);
                    if (controller.printingRequest == request) {
                        controller.printingRequest = null;
                    }
                    controller.finishConversion(request, null, e);
                    return;
                }
            }
            case 12: {
                // Kind 12: forwards the media-store open to the viewer chosen by
                // UdfMediaStoreOpenPolicy.
                UdfMediaStoreOpenActivity udfMediaStoreOpenActivity = (UdfMediaStoreOpenActivity) this.arg1;
                Uri uri = (Uri) this.arg3;
                String mimeType = (String) this.arg2;
                // The destroyed flag doubles as a forwarded marker: once set, any later run of
                // this task returns at the check below, so the intent is started at most once.
                AtomicBoolean forwarded = udfMediaStoreOpenActivity.destroyed;
                if (forwarded.get() || udfMediaStoreOpenActivity.isFinishing() || udfMediaStoreOpenActivity.isDestroyed()) {
                    return;
                }
                Intent intent = UdfMediaStoreOpenPolicy.forward(udfMediaStoreOpenActivity, uri, mimeType);
                // No matching viewer means an error is shown and the activity finishes without
                // forwarding.
                if (intent == null) {
                    udfMediaStoreOpenActivity.showLoadErrorAndFinish();
                    return;
                }
                // Set before startActivity, so a failing start still counts as forwarded and is
                // not retried.
                forwarded.set(true);
                try {
                    udfMediaStoreOpenActivity.startActivity(intent);
                } catch (RuntimeException e) {
                    try {
                        ToastUtils.show(udfMediaStoreOpenActivity, R.string.err_msg_load_file);
                    } catch (RuntimeException ignored) {
                    }
                } finally {
                    udfMediaStoreOpenActivity.finish();
                }
                return;
            }
            case 13: {
                // Kind 13: stores a thumbnail from a data URL unless a valid one already exists.
                Context context = (Context) this.arg1;
                String path = (String) this.arg2;
                String dataUrl = (String) this.arg3;
                Bitmap bitmap = null;
                try {
                    if (ViewDjvuActivity.isValidThumbnail(context, path)) {
                        return;
                    }
                    // 44 is the code of ',', which in a data URL ends the header. For "x,abc" the
                    // comma is at index 1 and "abc" is decoded. For "x," the comma is the last
                    // character, so nothing is decoded and the branch returns.
                    int indexOf = dataUrl.indexOf(44);
                    if (indexOf < 0 || indexOf >= dataUrl.length() - 1) {
                        return;
                    }
                    // Malformed Base64 throws, and the catch below swallows it, leaving any
                    // existing thumbnail file unchanged.
                    byte[] decode = Base64.decode(dataUrl.substring(indexOf + 1), 0);
                    // The decode target comes from a base size of 320, the same size passed to
                    // saveThumbnail.
                    int targetPixelSize = ThumbnailManager.getTargetPixelSize(context, 320);
                    bitmap = BitmapDecoder.decode(decode.length, targetPixelSize, decode);
                    // A null or blank bitmap, or a failed save, deletes the thumbnail so no stale
                    // or partial file remains.
                    if (bitmap != null && !ViewDjvuActivity.isBlankBitmap(bitmap)) {
                        if (!ThumbnailManager.saveThumbnail(context, bitmap, ThumbnailManager.getThumbnailFilePath(context, path), 320)) {
                            ThumbnailManager.deleteThumbnail(context, path);
                        }
                    } else {
                        ThumbnailManager.deleteThumbnail(context, path);
                    }
                } catch (Exception ignored) {
                } finally {
                    // The bitmap is always recycled here, even after a successful save, so
                    // saveThumbnail must be finished with it before returning.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                return;
            }
            case 14: {
                // Kind 14: hides both HTML viewer bars and drops the navigation bar allowance,
                // unless systemUiVisible is set.
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                if (viewHtmlActivity.systemUiVisible) {
                    return;
                }
                topView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                viewHtmlActivity.updateNavigationBarHeight(false);
                return;
            }
            case 15: {
                // Kind 15: the HWP counterpart of kind 14; it adjusts the buttons margin instead.
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                if (viewHwpActivity.systemUiVisible) {
                    return;
                }
                topView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                viewHwpActivity.updateButtonsMargin(false);
                return;
            }
            case 16: {
                // Kind 16: copies the recovered file to the chosen Uri. Mode "wt" truncates the
                // target, so a shorter output leaves no old trailing bytes.
                ViewLegacyWordRecoveryActivity viewLegacyWordRecoveryActivity = (ViewLegacyWordRecoveryActivity) this.arg1;
                File source = (File) this.arg2;
                Uri data = (Uri) this.arg3;
                boolean copied = false;
                try {
                    try (FileInputStream fileInputStream = new FileInputStream(source)) {
                        try (OutputStream openOutputStream = viewLegacyWordRecoveryActivity.getContentResolver().openOutputStream(data, "wt")) {
                            // openOutputStream can return null. The copy then counts as failed,
                            // though no exception is thrown.
                            if (openOutputStream != null) {
                                byte[] buffer = new byte[32768];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    openOutputStream.write(buffer, 0, read);
                                }
                            }
                            copied = openOutputStream != null;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    copied = false;
                }
                viewLegacyWordRecoveryActivity.runOnUiThread(new ResultPoster(viewLegacyWordRecoveryActivity, copied, (byte) 7));
                return;
            }
            case 17: {
                // Kind 17: same copy as kind 16 but for ODS output. It flushes explicitly, and the
                // source is deleted in finally whether or not the copy worked; the result uses tag
                // 8.
                ViewOdsActivity viewOdsActivity = (ViewOdsActivity) this.arg1;
                File source = (File) this.arg2;
                Uri data = (Uri) this.arg3;
                boolean copied = false;
                try {
                    try (FileInputStream fileInputStream = new FileInputStream(source)) {
                        try (OutputStream openOutputStream = viewOdsActivity.getContentResolver().openOutputStream(data, "wt")) {
                            if (openOutputStream != null) {
                                byte[] buffer = new byte[32768];
                                while (true) {
                                    int read = fileInputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    openOutputStream.write(buffer, 0, read);
                                }
                                openOutputStream.flush();
                            }
                            copied = openOutputStream != null;
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    copied = false;
                } finally {
                    source.delete();
                }
                viewOdsActivity.runOnUiThread(new ResultPoster(viewOdsActivity, copied, (byte) 8));
                return;
            }
            case 18: {
                // Kind 18: starts a legacy Word repair. It is skipped if the activity is ending or
                // a repair is already in progress, so only one runs at a time.
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.arg1;
                File source = (File) this.arg2;
                Runnable legacyOpenFallback = (Runnable) this.arg3;
                if (viewOfficeActivity.isFinishing() || viewOfficeActivity.isDestroyed() || viewOfficeActivity.repairInProgress != null) {
                    return;
                }
                // The shared flag starts true. The dialog's cancel action receives it along with
                // the fallback, and the worker receives it too.
                AtomicBoolean atomicBoolean = new AtomicBoolean(true);
                viewOfficeActivity.repairInProgress = atomicBoolean;
                androidx.appcompat.app.AlertDialog progressDialog = AppMessageDialog.show(viewOfficeActivity, android.R.string.dialog_alert_title,
                        R.string.legacy_word_repair_working, R.string.lbl_cancel,
                        new DelayedRunnable(atomicBoolean, legacyOpenFallback, (byte) 22), 0, null);
                // If the progress dialog cannot be shown, the in-progress marker is cleared and
                // the legacy open runs immediately instead of the repair.
                if (progressDialog == null) {
                    viewOfficeActivity.repairInProgress = null;
                    legacyOpenFallback.run();
                    return;
                }
                // The repair works in a cache subdirectory. It runs on ioExecutor with the dialog,
                // the intent's file Uri, the source and the fallback.
                File recoveryDir = new File(viewOfficeActivity.getCacheDir(), "legacy-word-recovery");
                Uri sourceUri = ContentPathFinder.getIntentFileUri(viewOfficeActivity.getIntent());
                viewOfficeActivity.ioExecutor.execute(new OfficeTaskRunnable(progressDialog, sourceUri, source, recoveryDir,
                        legacyOpenFallback, atomicBoolean, viewOfficeActivity));
                return;
            }
            case 19: {
                // Kind 19: delivers a repair result. It runs at once if the flag is no longer set,
                // the activity is ending, or the lifecycle is RESUMED or later (compareTo >= 0).
                // Otherwise the result is stored in pendingRepairResult.
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.arg1;
                AtomicBoolean pending = (AtomicBoolean) this.arg2;
                LegacyWordRepairRunnable runnable = (LegacyWordRepairRunnable) this.arg3;
                if (!pending.get() || viewOfficeActivity.isFinishing() || viewOfficeActivity.isDestroyed()
                        || ((ActivityLifecycle) viewOfficeActivity.getLifecycle()).currentState.compareTo(LifecycleState.RESUMED) >= 0) {
                    runnable.run();
                    return;
                } else {
                    viewOfficeActivity.pendingRepairResult = runnable;
                    return;
                }
            }
            case 20: {
                MainControl mainControl = (MainControl) this.arg1;
                View sheetView = (View) this.arg2;
                Workbook workbook = (Workbook) this.arg3;
                mainControl.releaseRejectedXlsxWorksheet(sheetView, workbook);
                return;
            }
            case 21: {
                // Kind 21: the PDF viewer version of bar hiding. Only the top view's visibility
                // depends on the scroll direction; the bottom view is always GONE.
                ViewPdfActivity viewPdfActivity = (ViewPdfActivity) this.arg1;
                View topView = (View) this.arg2;
                View bottomView = (View) this.arg3;
                if (viewPdfActivity.systemUiVisible) {
                    return;
                }
                // reservesToolbarSpace makes the top view INVISIBLE rather than GONE, so
                // it keeps its layout space.
                topView.setVisibility(!viewPdfActivity.isVerticalScroll() ? View.GONE : View.INVISIBLE);
                bottomView.setVisibility(View.GONE);
                viewPdfActivity.updateFooterMargin(false);
                return;
            }
            case 22: {
                // Kind 22: the PGN text is kept only if the bridge's page index and the activity's
                // current document URL still describe the current load, so results from an older
                // load are dropped.
                ReaderScriptBridge readerScriptBridge = (ReaderScriptBridge) this.arg1;
                String gameId = (String) this.arg2;
                String pgn = (String) this.arg3;
                ViewPgnActivity viewPgnActivity = readerScriptBridge.activity;
                if (viewPgnActivity.isCurrentLoad(readerScriptBridge.pageIndex, viewPgnActivity.documentUrl)) {
                    viewPgnActivity.readingState = pgn;
                }
                return;
            }
            case 24: {
                // Kind 24: pendingRunnable is cleared first because this run is the pending
                // callback, which lets a retry schedule a new one.
                WebViewThumbnailScheduler webViewThumbnailScheduler = (WebViewThumbnailScheduler) this.arg1;
                WebView webView = (WebView) this.arg2;
                String path = (String) this.arg3;
                webViewThumbnailScheduler.pendingRunnable = null;
                Activity activity = webViewThumbnailScheduler.activity;
                // Captures only when the WebView is alive, attached, laid out with nonzero size
                // and has content, and the activity is not ending. Otherwise the scheduled flag is
                // cleared before retrying, so the retry is not blocked.
                if (webViewThumbnailScheduler.released || !WebViewHelper.isAlive(webView) || activity.isFinishing() || activity.isDestroyed()
                        || webView.getWindowToken() == null || webView.getWidth() <= 0 || webView.getHeight() <= 0
                        || webView.getContentHeight() <= 0) {
                    webViewThumbnailScheduler.scheduled = false;
                    webViewThumbnailScheduler.retryThumbnail(webView, path);
                    return;
                }
                CreateWebViewThumbnailTask createWebViewThumbnailTask = new CreateWebViewThumbnailTask(activity, path, webView,
                        success -> {
                            // The scheduler is free again once the capture ends; a failed capture is retried.
                            webViewThumbnailScheduler.thumbnailTask = null;
                            webViewThumbnailScheduler.scheduled = false;
                            if (!success) {
                                webViewThumbnailScheduler.retryThumbnail(webView, path);
                            }
                        });
                // No waiting delay, since readiness was just checked, and the capture is taken
                // directly at thumbnail size.
                createWebViewThumbnailTask.setWaitingDurationMillis(0L);
                createWebViewThumbnailTask.setCaptureAtThumbnailSize(true);
                // The running task is recorded and scheduled is cleared before execute, which
                // receives a single empty-string parameter.
                webViewThumbnailScheduler.thumbnailTask = createWebViewThumbnailTask;
                webViewThumbnailScheduler.scheduled = false;
                AsyncTaskRunner.execute(createWebViewThumbnailTask, new String[]{""});
                return;
            }
            case 28:
                runGuarded();
                return;
            default: {
                // Default branch: decodes an XDW thumbnail. RuntimeException and OutOfMemoryError
                // leave it null, and a null result is still delivered to the callback.
                XdwThumbnailLoader xdwThumbnailLoader = (XdwThumbnailLoader) this.arg1;
                String path = (String) this.arg2;
                PendingCallback pendingCallback = (PendingCallback) this.arg3;
                Bitmap thumbnail = null;
                try {
                    thumbnail = CommonUtils.decodeThumbnail(path);
                } catch (RuntimeException | OutOfMemoryError ignored) {
                }
                // Handler.post returns false when its looper is exiting. No one will then receive
                // the bitmap, so it is recycled here.
                boolean post = xdwThumbnailLoader.handler.post(new ThumbnailDelivery(xdwThumbnailLoader, pendingCallback, thumbnail, (byte) 0));
                if (post || thumbnail == null) {
                    return;
                }
                thumbnail.recycle();
                return;
            }
        }
    }
}
