/*
 * Runs one of many deferred callbacks, chosen by the byte in kind: target is the object acted on,
 * index usually carries a generation, load id or page count, and payload carries the result, error
 * or argument. Most cases first compare index with a counter on the target and silently drop the
 * work when a newer load, search or session has replaced it. Case 4 and the default case do
 * blocking work (EML parsing, UDF reading) and publish results back. The default case hands its
 * result to the activity's UI thread as a new kind-23 instance, or hands its failure over as a
 * UdfErrorTask.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.ralderen.emlparser.EmlParsingModel;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.telrario.office.system.DocumentFailure;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.officereader.R;
import net.telrario.officereader.global.CloudRewardedAd;
import net.telrario.officereader.global.RewardedAdPreloader;
import net.telrario.officereader.ui.AppMessageDialog;
import net.telrario.officereader.ui.activities.Fb2WebViewClient;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.ViewerPostLoadRunnable;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;
import net.telrario.officereader.ui.activities.epub.RenderEbookTask;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.ui.edit.pdf.PdfEditorDraft;
import net.telrario.officereader.ui.selection.FileSelectionController;
import net.telrario.officereader.utils.EmailViewerHtmlUtils;
import net.telrario.officereader.utils.JtdThumbnailCache;
import net.telrario.officereader.utils.UdfDocumentReader;
import net.telrario.officereader.utils.UdfEncryptionInspector;
import net.telrario.officereader.utils.UdfSignatureVerifier;
import net.telrario.officereader.viewmodels.EmlViewModel;
import net.telrario.officereader.viewmodels.HwpEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask3 implements Runnable {
    /**
     * Selects the branch in run(); any value without its own case, such as 7 or 20, falls to the
     * default UDF-reading branch.
     */
    public final byte kind;
    /**
     * Receiver of the callback; its runtime type must match what the chosen kind casts it to, or
     * run() throws ClassCastException.
     */
    public final Object target;
    /**
     * Generation, load id, section, sheet or page count, depending on kind; compared against the
     * target's current value to detect stale work.
     */
    public final int index;
    /**
     * Kind-specific result or argument (error, path, parsed draft, WebView, File, WeakReference
     * and so on), cast inside the matching case.
     */
    public final Object payload;

    /**
     * Stores the same four fields as the next constructor; only the argument order differs, so
     * callers can pass target, index, payload in that order.
     */
    public DispatchTask3(Object target, int index, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Same fields as above, with payload given before index.
     */
    public DispatchTask3(Object target, Object payload, int index, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = index;
    }

    /**
     * Builds a kind-12 task for the comic viewer; only the activity, the token (as index) and the
     * expected path (as payload) are kept.
     */
    public DispatchTask3(ViewComicActivity target, int token, String expected, boolean retySafe, Exception exception) {
        this.kind = 12;
        this.target = target;
        this.index = token;
        this.payload = expected;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                RewardedAdPreloader preloader = (RewardedAdPreloader) this.target;
                int requestId = this.index;
                Object loadAdError = this.payload;
                // A failure from a request other than the latest one, or one arriving when no
                // preload is running, is dropped so it cannot fail listeners of a newer request.
                if (!preloader.preloadStarted || preloader.requestCounter != requestId) {
                    return;
                }
                // Every pending request is told about the same error object taken from payload.
                for (CloudRewardedAd.Request request : (List<CloudRewardedAd.Request>) CollectionUtils.snapshot(preloader.pendingListeners)) {
                    request.onPreloadFailed$N_Office_Reader_app_release(loadAdError);
                }
                return;
            case 2:
                // Hands a result that was available at launch time to the registry, which
                // delivers it to the registered callback or keeps it until one is registered.
                ((ActivityResultRegistry) this.target).dispatchResult(this.index,
                        ((ActivityResultContract.SynchronousResult) this.payload).getValue());
                return;
            case 3:
                ((ActivityResultRegistry) this.target).dispatchResult(this.index, Activity.RESULT_CANCELED, new Intent().setAction(ActivityResultContracts.StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST).putExtra(ActivityResultContracts.StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION, (IntentSender.SendIntentException) this.payload));
                return;
            case 4:
                EmlViewModel viewModel = (EmlViewModel) this.target;
                String absolutePath = (String) this.payload;
                int emlLoadId = this.index;
                ParsedEml parsed = null;
                try {
                    // Parsing reads the file and may write extracted parts under the app cache
                    // directory; any exception here or in body preparation goes to the catch
                    // block.
                    parsed = EmlParser.parse(new File(absolutePath), viewModel.getApplication().getCacheDir());
                    EmlParsingModel emlParsingModel = parsed.model;
                    // Replaces the raw body with the prepared display HTML built from the HTML
                    // body, inline images, content base location and inline styles.
                    emlParsingModel.body = EmailViewerHtmlUtils.prepareEmlBody(emlParsingModel.body, emlParsingModel.htmlBody, emlParsingModel.inlineImages, emlParsingModel.contentBaseLocation, emlParsingModel.inlineStyles);
                    synchronized (viewModel) {
                        // The check and the publish run under the view model's monitor, so a
                        // result is stored only if the model is not cleared, no newer load has
                        // bumped loadId, and this thread was not interrupted.
                        if (!viewModel.cleared && viewModel.loadId == emlLoadId && !Thread.currentThread().isInterrupted()) {
                            viewModel.loadedResult = parsed;
                            viewModel.stateFlow.setValue(new EmlViewModel.State(absolutePath, parsed, null));
                            // The view model now owns the parsed message, so it must not be closed here.
                            parsed = null;
                            return;
                        }
                    }
                } catch (Exception e) {
                    synchronized (viewModel) {
                        // Errors follow the same staleness rule as results; an error for a
                        // superseded load is discarded without any state change.
                        if (!viewModel.cleared && viewModel.loadId == emlLoadId && !Thread.currentThread().isInterrupted()) {
                            viewModel.stateFlow.setValue(new EmlViewModel.State(absolutePath, null, e));
                        }
                    }
                } finally {
                    // Reached whenever the parsed message was not handed to the view model: a
                    // stale load, an interrupted thread, or an exception after parsing. Close
                    // errors are ignored.
                    if (parsed != null) {
                        try {
                            parsed.close();
                        } catch (Exception unused2) {
                        }
                    }
                }
                return;
            case 5:
                EpubContentViewModel viewModel2 = (EpubContentViewModel) this.target;
                EpubSession renderToken = (EpubSession) this.payload;
                int epubGeneration = this.index;
                synchronized (viewModel2.lock) {
                    // Reports a resource failure at most once per generation, and only while this
                    // session is still the view model's live, unclosed source.
                    if (viewModel2.closed || viewModel2.resourceSource != renderToken || renderToken.closed || viewModel2.generation != epubGeneration || viewModel2.reportedGeneration == epubGeneration) {
                        return;
                    }
                    // Recording the generation under the lock means a second failure for the same
                    // generation, e.g. generation 3 after reportedGeneration became 3, returns at
                    // the check above.
                    viewModel2.reportedGeneration = epubGeneration;
                }
                // Published outside the lock, after the once-only decision has been made.
                viewModel2.resourceFailure.set(epubGeneration);
                return;
            case 6:
                FileSelectionController fileSelectionController = (FileSelectionController) this.target;
                int selectionGeneration = this.index;
                List list = (List) this.payload;
                HostActivity hostActivity = fileSelectionController.activity;
                // Cleared on every run, including the early-return path, because the dialog that
                // scheduled this task is gone either way.
                fileSelectionController.zipDialog = null;
                // Starts zipping only if the controller is usable, the activity is at least
                // RESUMED, no newer selection happened, nothing else is running, and the selection
                // still equals the list captured when the task was created.
                if (fileSelectionController.isUsable() && hostActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && selectionGeneration == fileSelectionController.selectionGeneration && !fileSelectionController.busy && list.equals(fileSelectionController.getSelectedFiles())) {
                    // Marking busy before starting prevents a second zip from passing the check
                    // above while this one runs.
                    fileSelectionController.busy = true;
                    fileSelectionController.zipProgressDone = 0;
                    fileSelectionController.zipProgressBytes = 0L;
                    // Progress total counts files, e.g. a three-file selection gives 3, not bytes.
                    fileSelectionController.zipProgressTotal = list.size();
                    int zipGeneration = fileSelectionController.selectionGeneration;
                    // The callback holds the controller only weakly and carries the generation the
                    // zip was started for.
                    WeakReference weakReference = new WeakReference(fileSelectionController);
                    ZipCallback zipCallback = new ZipCallback(weakReference, zipGeneration);
                    ThreadPoolExecutor executor = TempFileCleaner.executor;
                    Handler handler = new Handler(Looper.getMainLooper());
                    ThreadPoolExecutor executor2 = TempFileCleaner.executor;
                    ExecutorSink executorSink = new ExecutorSink(handler);
                    ZipTask zipTask = new ZipTask(hostActivity, zipCallback);
                    // The task is registered as a lifecycle observer of the host activity.
                    hostActivity.getLifecycle().addObserver(zipTask);
                    Context applicationContext = hostActivity.getApplicationContext();
                    // The worker receives its own ArrayList holding the selected files, separate
                    // from the list the controller compares against.
                    ArrayList arrayList = new ArrayList(list);
                    try {
                        executor2.execute(new SerialTaskRunner(zipTask, applicationContext, arrayList, executorSink, (byte) 4));
                    } catch (RuntimeException unused3) {
                        // If the executor refuses the job, the task is passed, wrapped as a kind-9
                        // DispatchRunnable3, to the main-looper sink instead of letting the
                        // exception escape.
                        executorSink.execute(new DispatchRunnable3((byte) 9, zipTask));
                    }
                    // Stored and the UI refreshed on both paths, so the controller tracks the task
                    // even when submission failed.
                    fileSelectionController.zipTask = zipTask;
                    fileSelectionController.refreshUi();
                    return;
                }
                return;
            case 11:
                PdfEditorSession pdfEditorSession = (PdfEditorSession) this.target;
                PdfEditorDraft pdfEditorDraft = (PdfEditorDraft) this.payload;
                int pageCount = this.index;
                // A session cleared while the draft was being opened ignores the late result.
                if (pdfEditorSession.cleared) {
                    return;
                }
                pdfEditorSession.draft = pdfEditorDraft;
                // The view center is copied from the draft; index supplies the page count of the
                // opened document.
                pdfEditorSession.centerX = pdfEditorDraft.getCenterX();
                pdfEditorSession.centerY = pdfEditorSession.draft.getCenterY();
                pdfEditorSession.pageCount = pageCount;
                // Flags are switched before notifyChange so observers see a ready, non-opening
                // session, then the draft's selected page is rendered.
                pdfEditorSession.opening = false;
                pdfEditorSession.ready = true;
                pdfEditorSession.notifyChange();
                pdfEditorSession.renderPage(pdfEditorSession.draft.getSelectedPage());
                return;
            case 12:
                ViewComicActivity viewComicActivity = (ViewComicActivity) this.target;
                int comicGeneration = this.index;
                String comicPath = (String) this.payload;
                // Only the load matching both this generation and this path may close the viewer;
                // a failure from an older load is ignored.
                if (viewComicActivity.isLoadCurrent(comicGeneration, comicPath)) {
                    viewComicActivity.showLoadingView(false);
                    ToastHelper.show(viewComicActivity, R.string.err_msg_load_file);
                    viewComicActivity.finish();
                    return;
                }
                return;
            case 13:
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity) this.target;
                int epubSection = this.index;
                WebView webView = (WebView) this.payload;
                // Progress is updated only if the WebView still belongs to this section and the
                // section is still the one shown.
                if (viewEpubActivity.isWebViewValid(epubSection, webView) && epubSection == viewEpubActivity.currentSection) {
                    viewEpubActivity.updateProgress();
                    return;
                }
                return;
            case 14:
                Fb2WebViewClient fb2WebViewClient = (Fb2WebViewClient) this.target;
                Fb2DocumentSource fb2DocumentSource = (Fb2DocumentSource) this.payload;
                int fb2Generation = this.index;
                // Skips the error when the activity is going away, its document source was
                // replaced, or a newer load generation started.
                if (fb2WebViewClient.activity.isFinishing() || fb2WebViewClient.activity.isDestroyed() || fb2WebViewClient.activity.documentSource != fb2DocumentSource || fb2Generation != fb2WebViewClient.activity.loadGeneration) {
                    return;
                }
                fb2WebViewClient.activity.setReadyState(false);
                fb2WebViewClient.activity.showLoadingView(false);
                ToastHelper.show(fb2WebViewClient.activity, R.string.err_msg_load_file);
                return;
            case 15:
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.target;
                int searchGeneration = this.index;
                String searchQuery = (String) this.payload;
                // Cleared first on every path, because this pending search task has now run.
                viewHwpActivity.searchTask = null;
                // A newer search generation, an unready WebView, or a document not yet loaded and
                // rendered drops the query.
                if (searchGeneration != viewHwpActivity.searchGeneration || !viewHwpActivity.isWebViewReady() || !viewHwpActivity.documentReady || !viewHwpActivity.pageRendered) {
                    return;
                }
                // JSONObject.quote turns the query into a quoted, escaped JavaScript string, e.g.
                // a"b becomes "a\"b"; the window.rhwpSearch check makes the call do nothing when
                // the page has not defined that function.
                JsEvaluator.evaluate(viewHwpActivity.binding.webView, "if(window.rhwpSearch)window.rhwpSearch(" + JSONObject.quote(searchQuery) + "," + searchGeneration + ");", null);
                return;
            case 16:
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) this.target;
                int ipynbGeneration = this.index;
                String ipynbUrl = (String) this.payload;
                // Reading style is applied only for the current load and only when the footer is
                // not enabled; the kind-3 runnable continues the post-load steps for the same
                // generation and URL.
                if (viewIpynbActivity.isCurrentLoad(ipynbGeneration, ipynbUrl) && !viewIpynbActivity.footerEnabled) {
                    viewIpynbActivity.applyReadingStyle(ipynbGeneration, new ViewerPostLoadRunnable(viewIpynbActivity, ipynbGeneration, ipynbUrl, (byte) 3));
                    return;
                }
                return;
            case 17:
                ViewJtdActivity viewJtdActivity = (ViewJtdActivity) this.target;
                int jtdGeneration = this.index;
                Throwable jtdFailure = (Throwable) this.payload;
                // Failures from superseded loads are dropped.
                if (viewJtdActivity.isLoadCurrent(jtdGeneration)) {
                    viewJtdActivity.reportLoadFailure(jtdFailure);
                    return;
                }
                return;
            case 18:
                JtdBridge jtdBridge = (JtdBridge) this.target;
                int bridgeGeneration = this.index;
                String bridgeMessage = (String) this.payload;
                // Bridge messages count only for the current load, with a live document session,
                // and while the WebView still shows the viewer page at that exact URL.
                if (!jtdBridge.activity.isLoadCurrent(bridgeGeneration) || jtdBridge.activity.documentSession == null || !"https://jtd.reader.invalid/viewer/index.html".equals(jtdBridge.activity.binding.webView.getUrl())) {
                    return;
                }
                try {
                    JSONObject messageJson = new JSONObject(bridgeMessage);
                    // optString yields an empty string for a missing field, so a message without
                    // the matching session token is ignored.
                    if (!jtdBridge.activity.documentSession.getToken().equals(messageJson.optString("session"))) {
                        return;
                    }
                    String messageType = messageJson.optString("type");
                    if ("failed".equals(messageType)) {
                        String reason = messageJson.optString("reason");
                        // Unrecognised reasons collapse to "parse". For example "xyz" becomes
                        // "parse" and is reported as IOException("jtd_parse"), while "limit"
                        // becomes a read-limit exception with unknown sizes of -1.
                        if (!ExceptionFactory.allowedReasons().contains(reason)) {
                            reason = "parse";
                        }
                        ViewJtdActivity failedActivity = jtdBridge.activity;
                        failedActivity.failureReason = reason;
                        failedActivity.reportLoadFailure("limit".equals(reason) ? new DocumentReadLimitException(DocumentReadLimitException.Kind.UNKNOWN, -1L, -1L) : new IOException("jtd_" + reason));
                        return;
                    }
                    // Both "ready" and "page" skip this block and are handled by the page-update
                    // code further down.
                    if (!"ready".equals(messageType) && !"page".equals(messageType)) {
                        // A failed thumbnail message closes the thumbnail cache if one exists.
                        if ("thumbnail".equals(messageType) && "failed".equals(messageJson.optString("state"))) {
                            JtdThumbnailCache jtdThumbnailCache = jtdBridge.activity.thumbnailCache;
                            if (jtdThumbnailCache != null) {
                                jtdThumbnailCache.close();
                                return;
                            }
                            return;
                        }
                        if (!"search".equals(messageType) || !jtdBridge.activity.documentReady) {
                            return;
                        }
                        int searchTotal = messageJson.optInt("total");
                        int searchIndex = messageJson.optInt("index");
                        // optInt gives 0 for missing fields. Totals from 0 to 10000 are accepted,
                        // and the index must fall inside the total unless the total is 0: total 5
                        // with index 5 is rejected, total 0 with index 0 is accepted.
                        if (searchTotal >= 0 && searchTotal <= 10000 && searchIndex >= 0 && (searchTotal == 0 || searchIndex < searchTotal)) {
                            jtdBridge.activity.binding.appbar.searchview.showResultPosition(searchIndex, searchTotal);
                        }
                        return;
                    }
                    int pageTotal = messageJson.optInt("pages");
                    int pageNumber = messageJson.optInt("page");
                    // Page values must satisfy 1 <= page <= pages <= 10000; e.g. page 4 of 3
                    // leaves current page and count unchanged.
                    if (pageTotal >= 1 && pageTotal <= 10000 && pageNumber >= 1 && pageNumber <= pageTotal) {
                        ViewJtdActivity pageActivity = jtdBridge.activity;
                        pageActivity.currentPage = pageNumber;
                        pageActivity.pageCount = pageTotal;
                        // Without an "offset" field the current scrollOffset is kept; non-finite
                        // or huge values (|offset| >= 1e7) are rejected.
                        double offset = messageJson.optDouble("offset", pageActivity.scrollOffset);
                        if (Double.isFinite(offset) && Math.abs(offset) < 1.0E7d) {
                            jtdBridge.activity.scrollOffset = offset;
                        }
                        jtdBridge.activity.updatePageNumberIndicator();
                        // layoutReady is set first, so a repeated "ready" does not run this
                        // block again.
                        if ("ready".equals(messageType) && !jtdBridge.activity.documentReady && !jtdBridge.activity.layoutReady) {
                            ViewJtdActivity readyActivity = jtdBridge.activity;
                            readyActivity.layoutReady = true;
                            // A positive, finite zoomScale means a saved zoom is still waiting to
                            // be restored; 0 means none.
                            float savedZoom = readyActivity.zoomScale;
                            if (savedZoom > 0.0f && Float.isFinite(savedZoom)) {
                                ViewJtdActivity zoomActivity = jtdBridge.activity;
                                // zoomBy takes a ratio, so the saved scale is divided by the
                                // current one and clamped to [0.1, 10]. For example saved 2.0 with
                                // current 0.5 zooms by 4.0, and saved 30 with current 1 zooms by
                                // 10.
                                float scale = zoomActivity.zoomScale / zoomActivity.binding.webView.getScale();
                                if (Float.isFinite(scale) && scale > 0.0f) {
                                    jtdBridge.activity.binding.webView.zoomBy(Math.max(0.1f, Math.min(10.0f, scale)));
                                }
                                // Reset to 0 so the saved zoom is applied once, even if the clamp
                                // or a bad ratio kept the zoom from being reached.
                                jtdBridge.activity.zoomScale = 0.0f;
                            }
                            ViewJtdActivity viewJtdActivity2 = jtdBridge.activity;
                            // Adjusts WebView spacing for the reading chrome, passing a kind-16
                            // TimeoutRunnable bound to this bridge and generation.
                            viewJtdActivity2.readingChrome.updateWebViewSpacing(viewJtdActivity2.binding.webView, new TimeoutRunnable(jtdBridge, bridgeGeneration, (byte) 16));
                        }
                        ViewJtdActivity viewJtdActivity3 = jtdBridge.activity;
                        PdfPagesJumpUi pdfPagesJumpUi = viewJtdActivity3.pagesJumpUi;
                        if (pdfPagesJumpUi != null) {
                            // Runs for every accepted page or ready message, so the page-jump
                            // control follows the latest page, count and ready state.
                            pdfPagesJumpUi.update(viewJtdActivity3.currentPage, viewJtdActivity3.pageCount, viewJtdActivity3.documentReady);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (JSONException unused5) {
                    return;
                }
            case 19:
                ViewMobiActivity viewMobiActivity = (ViewMobiActivity) this.target;
                int mobiGeneration = this.index;
                File file = (File) this.payload;
                // A conversion result for an older load, or one arriving while the activity is
                // finishing or destroyed, is dropped.
                if (mobiGeneration != viewMobiActivity.loadGeneration || viewMobiActivity.isFinishing() || viewMobiActivity.isDestroyed()) {
                    return;
                }
                // A missing or empty output file is reported as an open failure instead of being
                // rendered.
                if (file.isFile() && file.length() != 0) {
                    String[] strArr = {file.getAbsolutePath()};
                    // The activity fills three constructor roles, and the task is kept in
                    // renderTask before it starts.
                    RenderEbookTask renderEbookTask = new RenderEbookTask(viewMobiActivity, viewMobiActivity, viewMobiActivity, viewMobiActivity.viewModel);
                    viewMobiActivity.renderTask = renderEbookTask;
                    AsyncTaskRunner.execute(renderEbookTask, strArr);
                    return;
                }
                SnackbarUtils.showMessage(viewMobiActivity.binding.viewPager, viewMobiActivity, R.string.err_msg_open_failed);
                return;
            case 21:
                OdsJsBridge odsJsBridge = (OdsJsBridge) this.target;
                ViewerState viewerState = (ViewerState) this.payload;
                int sheetIndex = this.index;
                ViewOdsActivity viewOdsActivity = odsJsBridge.activity;
                // Applies only while the activity is active and its viewer state is still the one
                // this message was produced for.
                if (viewOdsActivity.isActive() && odsJsBridge.activity.viewerState == viewerState) {
                    ViewOdsActivity viewOdsActivity2 = odsJsBridge.activity;
                    // Reporting the sheet already shown changes nothing; a real switch clears the
                    // old search and its shown query, since results belonged to the previous
                    // sheet.
                    if (viewOdsActivity2.currentSheetIndex != sheetIndex) {
                        viewOdsActivity2.currentSheetIndex = sheetIndex;
                        viewOdsActivity2.clearSearch();
                        SimpleSearchView simpleSearchView = odsJsBridge.activity.binding.appbar.searchview;
                        if (simpleSearchView.searchShown) {
                            simpleSearchView.applyQuery("", false);
                        }
                        odsJsBridge.activity.updateCellPreview();
                        return;
                    }
                    return;
                }
                return;
            case 22:
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.target;
                int officeSearchGeneration = this.index;
                Exception exc = (Exception) this.payload;
                // Only the latest search generation clears the future and logs the error; older
                // searches' failures are not logged.
                if (viewOfficeActivity.searchGeneration.get() != officeSearchGeneration) {
                    return;
                }
                viewOfficeActivity.searchFuture = null;
                ErrorLogger.log(exc);
                return;
            case 23:
                ViewUdfActivity viewUdfActivity = (ViewUdfActivity) this.target;
                int udfGeneration = this.index;
                UdfDocumentReader.Result readResult = (UdfDocumentReader.Result) this.payload;
                if (viewUdfActivity.isCurrentLoad(udfGeneration)) {
                    // Stores the content hash from the read result before the HTML is loaded.
                    viewUdfActivity.fileBytes = readResult.contentSha256();
                    // The HTML is loaded under a fixed base URL on a reserved .invalid host, so
                    // relative references resolve against that address.
                    viewUdfActivity.binding.webView.loadDataWithBaseURL("https://udf.reader.invalid/document", readResult.html, "text/html", "UTF-8", null);
                    return;
                }
                return;
            case 24:
                ViewUdfActivity viewUdfActivity2 = (ViewUdfActivity) this.target;
                int signatureGeneration = this.index;
                UdfSignatureVerifier.Result signatureResult = (UdfSignatureVerifier.Result) this.payload;
                if (viewUdfActivity2.isCurrentLoad(signatureGeneration)) {
                    // Both signature and failure paths undo the loading state the same way:
                    // conversion allowed again, content enabled only if it is ready, spinner
                    // hidden.
                    viewUdfActivity2.conversionDisabled = false;
                    viewUdfActivity2.setContentEnabled(viewUdfActivity2.contentReady);
                    viewUdfActivity2.showLoadingView(false);
                    int messageRes;
                    // Statuses not listed here, as well as any added later, are shown as
                    // unverified.
                    switch (signatureResult.status) {
                        case UNSIGNED:
                            messageRes = R.string.udf_signature_unsigned;
                            break;
                        case INTEGRITY_VERIFIED:
                            messageRes = R.string.udf_signature_verified;
                            break;
                        case INVALID:
                            messageRes = R.string.udf_signature_invalid;
                            break;
                        case CONTENT_CHANGED:
                            messageRes = R.string.udf_signature_changed;
                            break;
                        default:
                            messageRes = R.string.udf_signature_unverified;
                            break;
                    }
                    AppMessageDialog.show(viewUdfActivity2, R.string.udf_signature_title, messageRes, R.string.lbl_close, new MaintenanceTask((byte) 15), 0, null);
                    return;
                }
                return;
            case 25:
                final ViewUdfActivity viewUdfActivity3 = (ViewUdfActivity) this.target;
                int failureGeneration = this.index;
                Throwable loadFailure = (Throwable) this.payload;
                if (viewUdfActivity3.isCurrentLoad(failureGeneration)) {
                    viewUdfActivity3.conversionDisabled = false;
                    viewUdfActivity3.setContentEnabled(viewUdfActivity3.contentReady);
                    viewUdfActivity3.showLoadingView(false);
                    // Report errors, including OutOfMemoryError, are swallowed so that reporting
                    // can never keep the dialog from showing.
                    try {
                        viewUdfActivity3.failureReporter.report(loadFailure, true, "udf");
                    } catch (Exception | OutOfMemoryError unused6) {
                    }
                    DocumentFailure classify = DocumentFailure.classify(loadFailure, true);
                    // A cancelled load closes silently, with no dialog.
                    if (classify == DocumentFailure.CANCELLED) {
                        return;
                    }
                    AppMessageDialog.show(viewUdfActivity3, R.string.udf_signature_title, classify.messageRes, R.string.lbl_close, new MaintenanceTask((byte) 15), 0, null);
                    return;
                }
                return;
            default:
                // Background branch: target is the UDF file, payload a weak reference to the
                // activity, and index the load generation forwarded to the UI.
                File udfFile = (File) this.target;
                WeakReference activityRef = (WeakReference) this.payload;
                int readGeneration = this.index;
                try {
                    UdfDocumentReader.Result read = UdfDocumentReader.read(udfFile);
                    ViewUdfActivity viewUdfActivity4 = (ViewUdfActivity) activityRef.get();
                    // If the activity has been collected, the result is dropped; otherwise it runs
                    // as kind 23 on the UI thread.
                    if (viewUdfActivity4 != null) {
                        viewUdfActivity4.runOnUiThread(new DispatchTask3(viewUdfActivity4, readGeneration, read, (byte) 23));
                        return;
                    }
                    return;
                } catch (Exception | OutOfMemoryError readError) {
                    Throwable failure = readError;
                    boolean encryptedZip = false;
                    // An invalid package may be an encrypted ZIP; check before reporting.
                    if ((readError instanceof UdfDocumentReader.UdfReadException) && "invalid_package".equals(((UdfDocumentReader.UdfReadException) readError).reason)) {
                        try {
                            if (UdfEncryptionInspector.inspect(udfFile) == UdfEncryptionInspector.Status.ENCRYPTED_ZIP) {
                                encryptedZip = true;
                            }
                        } catch (DocumentReadLimitException e3) {
                            // Read-limit, interruption and out-of-memory errors during inspection
                            // replace the original failure; any other inspection error is ignored
                            // and the original failure is kept.
                            failure = e3;
                        } catch (InterruptedIOException e3) {
                            failure = e3;
                        } catch (OutOfMemoryError e3) {
                            failure = e3;
                        } catch (Exception unused7) {
                        }
                    }
                    // The reference is read again because the activity may have been collected
                    // during the inspection.
                    final ViewUdfActivity viewUdfActivity5 = (ViewUdfActivity) activityRef.get();
                    if (viewUdfActivity5 != null) {
                        viewUdfActivity5.runOnUiThread(new UdfErrorTask(viewUdfActivity5, readGeneration, failure, encryptedZip, (byte) 1));
                        return;
                    }
                    return;
                }
        }
    }
}
