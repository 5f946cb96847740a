/*
 * Runs one of many short callbacks, chosen by the byte kind, on whatever thread the creator hands
 * it to. Each instance carries a target object, a payload and an int, and run() casts the first
 * two to the types its kind expects. Most branches treat the int as a generation token and do
 * nothing when the owner has since moved on; a few treat it as a page, section or sheet index.
 * Some branches do blocking work (email parsing, page storage, PDF link lookup, UDF reading) and
 * then post a follow-up task to the main thread, sometimes another instance of this class with
 * kind 25.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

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
import net.telrario.officereader.ui.activities.Fb2LoadCallback;
import net.telrario.officereader.ui.activities.IpynbSearchTask;
import net.telrario.officereader.ui.activities.ViewComicActivity;
import net.telrario.officereader.ui.activities.ViewEpubActivity;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewMobiActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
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
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that performs one of several small callbacks, selected by {@code kind}.
 */
public final class TextSearchTask implements Runnable {
    /**
     * Selects the branch of run(); 0 to 27 have their own cases and any other value, including
     * negatives, falls to the default UDF read.
     */
    public final byte kind;
    /**
     * Object the branch acts on; its real type depends on kind, and a mismatch fails with
     * ClassCastException inside run().
     */
    public final Object target;
    /**
     * Per-kind data such as a path, query, error, draft or loader; several branches compare it by
     * identity with the owner's current object to detect stale work.
     */
    public final Object payload;
    /**
     * Usually a generation number matched against the owner's current one; for kinds 5, 10, 12 and
     * 23 it is a section, page or sheet index, and for kind 9 it is stored as the invalid section
     * index.
     */
    public final int requestId;

    /**
     * Fixes kind 14, so run() shows the comic load-failure path for the given path and load
     * generation.
     */
    public TextSearchTask(ViewComicActivity activity, int requestId, String path, boolean failed, Exception error) {
        this.kind = 14;
        this.target = activity;
        this.requestId = requestId;
        this.payload = path;
    }

    /**
     * General form used for every kind; the caller must pass target and payload of the types that
     * kind casts to.
     */
    public TextSearchTask(Object target, Object payload, int requestId, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
    }

    /**
     * Same field assignment as the general constructor, with the int meant as a zoom generation
     * and the payload as captured text.
     */
    public TextSearchTask(Object handler, int currentZoomGeneration, Object capturedTextResult, byte kind) {
        this.kind = kind;
        this.target = handler;
        this.requestId = currentZoomGeneration;
        this.payload = capturedTextResult;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((CallbackOwner) target).deliver(requestId, (CallbackPayload) payload);
                return;
            case 1:
                RewardedAdPreloader preloader = (RewardedAdPreloader) target;
                AdLoadError loadError = (AdLoadError) payload;
                // A stale preload (a newer generation started, or preloading stopped) must not
                // fail requests that belong to the newer attempt.
                if (preloader.preloading && preloader.generation == requestId) {
                    // Iterates over a list built from the pending requests rather than the
                    // collection itself, so a request that changes the pending set from its
                    // failure handler does not disturb the loop.
                    for (CloudRewardedAd.Request request : (List<CloudRewardedAd.Request>) CollectionUtils.toList(preloader.pendingRequests)) {
                        request.onPreloadFailed$N_Office_Reader_app_release(loadError);
                    }
                }
                return;
            case 2:
                ResultRegistry resultRegistry = (ComponentResultRegistry) target;
                Object resultValue = ((SynchronousResult) payload).value;
                // An unknown request code means nothing was registered for it, so the result is
                // dropped.
                String resultKey = (String) resultRegistry.requestCodeToKey.get(requestId);
                if (resultKey != null) {
                    CallbackAndContract callbackAndContract = (CallbackAndContract) resultRegistry.keyToCallback.get(resultKey);
                    // With no live callback the result is parked under its key for later delivery,
                    // replacing any entry in the pending-results map.
                    if (callbackAndContract == null || callbackAndContract.callback == null) {
                        resultRegistry.pendingResults.remove(resultKey);
                        resultRegistry.parsedPendingResults.put(resultKey, resultValue);
                    } else {
                        ResultCallback callback = callbackAndContract.callback;
                        // Delivers only if the key was marked launched; removing it first means a
                        // second result for the same launch is not delivered.
                        if (resultRegistry.launchedKeys.remove(resultKey)) {
                            callback.onActivityResult(resultValue);
                        }
                    }
                }
                return;
            case 3:
                ResultRegistry senderRegistry = (ComponentResultRegistry) target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) payload;
                // Reports the send failure as result code 0, which Android treats as
                // RESULT_CANCELED, with the exception attached to the result Intent so the
                // contract can surface it.
                senderRegistry.dispatchResult(requestId, 0, new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException));
                return;
            case 4:
                EmlViewModel emlViewModel = (EmlViewModel) target;
                String filePath = (String) payload;
                ParsedEmail parsedEmail = null;
                // Once published to the view model, the parsed email stays open.
                boolean published = false;
                try {
                    // Parsing uses the application cache directory, so any files the parser
                    // extracts live there until the parsed email is closed.
                    parsedEmail = EmlFileParser.parse(new File(filePath), emlViewModel.getApplication().getCacheDir());
                    EmlParsingModel model = parsedEmail.model;
                    // The body is rebuilt from the HTML body, inline images, base location and
                    // inline styles before publishing, so observers only ever see the prepared
                    // body.
                    model.body = EmailViewerHtmlUtils.prepareEmlBody(model.body, model.htmlBody, model.inlineImages, model.contentBaseLocation, model.inlineStyles);
                    synchronized (emlViewModel) {
                        // Publishing happens under the view model's lock and only for the current,
                        // uncleared load on an uninterrupted thread; this keeps a slow parse from
                        // overwriting a newer file or leaking into a cleared model.
                        if (!emlViewModel.cleared && emlViewModel.loadGeneration == requestId && !Thread.currentThread().isInterrupted()) {
                            emlViewModel.parsedEmail = parsedEmail;
                            emlViewModel.state.postValue(new EmlViewModel.State(filePath, parsedEmail, null));
                            published = true;
                        }
                    }
                } catch (Exception e) {
                    // Errors are reported with the same staleness checks, so a failure of an
                    // abandoned load is silent.
                    synchronized (emlViewModel) {
                        if (!emlViewModel.cleared && emlViewModel.loadGeneration == requestId && !Thread.currentThread().isInterrupted()) {
                            emlViewModel.state.postValue(new EmlViewModel.State(filePath, null, e));
                        }
                    }
                } finally {
                    // A parse that was not published would otherwise hold its resources forever;
                    // close errors are swallowed because the result is being discarded anyway.
                    if (!published && parsedEmail != null) {
                        try {
                            parsedEmail.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                return;
            case 5:
                EpubContentViewModel epubContentViewModel = (EpubContentViewModel) target;
                SectionUrlOpener sectionOpener = (SectionUrlOpener) payload;
                synchronized (epubContentViewModel.lock) {
                    // Drops the request if the model closed, a different opener took over, this
                    // opener was cancelled, another section is now wanted, or this section is
                    // already loaded.
                    if (epubContentViewModel.closed || epubContentViewModel.activeOpener != sectionOpener || sectionOpener.cancelled.get() || epubContentViewModel.requestedSection != requestId || epubContentViewModel.loadedSection == requestId) {
                        return;
                    }
                    // The section is claimed before leaving the lock so a duplicate task for the
                    // same section sees it loaded and returns; the load itself runs outside the
                    // lock.
                    epubContentViewModel.loadedSection = requestId;
                }
                epubContentViewModel.sectionLoader.loadSection(requestId);
                return;
            case 6:
                FileSelectionController fileSelectionController = (FileSelectionController) target;
                List selectedFiles = (List) payload;
                HostActivity hostActivity = fileSelectionController.activity;
                // Cleared first so a new check can be scheduled even when this one bails out.
                fileSelectionController.scheduledCheck = null;
                // Starts inspection only while the controller is active, the host is at least
                // RESUMED, the selection generation has not changed, no inspection has begun, and
                // the selection still equals what was captured when this check was scheduled.
                if (fileSelectionController.isActive() && ((LifecycleTracker) hostActivity.getLifecycle()).state.compareTo(LifecycleState.RESUMED) >= 0 && requestId == fileSelectionController.selectionGeneration && !fileSelectionController.inspectionStarted && selectedFiles.equals(fileSelectionController.getSelectedFiles())) {
                    fileSelectionController.inspectionStarted = true;
                    fileSelectionController.inspectedCount = 0;
                    fileSelectionController.inspectedBytes = 0L;
                    fileSelectionController.totalCount = selectedFiles.size();
                    int generation = fileSelectionController.selectionGeneration;
                    // The callback holds the controller weakly, so a long inspection does not keep
                    // it reachable; the generation lets the callback ignore results for an older
                    // selection.
                    WeakReference controllerReference = new WeakReference<>(fileSelectionController);
                    InspectionCallback inspectionCallback = new InspectionCallback(controllerReference, generation);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    ThreadPoolExecutor inspectionExecutor = InspectionExecutors.POOL;
                    HandlerExecutor mainExecutor = new HandlerExecutor(mainHandler);
                    InspectionTask inspectionTask = new InspectionTask(hostActivity, inspectionCallback);
                    // The task observes the host lifecycle from before it starts, so lifecycle
                    // changes during inspection reach it.
                    hostActivity.getLifecycle().addObserver(inspectionTask);
                    Context applicationContext = hostActivity.getApplicationContext();
                    // The worker gets its own copy, so later changes to the selection list do not
                    // affect the running inspection.
                    ArrayList filesCopy = new ArrayList<>(selectedFiles);
                    try {
                        inspectionExecutor.execute(new WorkerTask(inspectionTask, applicationContext, filesCopy, mainExecutor, (byte) 4));
                    } catch (RuntimeException e) {
                        // If the pool rejects the work, the task is still notified through a
                        // main-thread dispatch rather than waiting forever.
                        mainExecutor.execute(new DispatchRunnable3((byte) 9, inspectionTask));
                    }
                    // Stored and the state refreshed even when submission failed, so the
                    // controller reflects the started inspection either way.
                    fileSelectionController.inspectionTask = inspectionTask;
                    fileSelectionController.refreshState();
                }
                return;
            case 7:
                HwpEditorViewModel hwpEditorViewModel = (HwpEditorViewModel) target;
                byte[] savedBytes = (byte[]) payload;
                if (hwpEditorViewModel.closed) {
                    return;
                }
                hwpEditorViewModel.saving = false;
                hwpEditorViewModel.savedOnce = true;
                hwpEditorViewModel.stateChanged = true;
                hwpEditorViewModel.saveCount++;
                // Clears dirty only if no edit happened since the save began and the model still
                // holds the same byte array that was saved; for example, a save taken at
                // generation 5 leaves dirty set when an edit moved it to 6.
                if (hwpEditorViewModel.editGeneration == requestId && hwpEditorViewModel.documentBytes == savedBytes) {
                    hwpEditorViewModel.dirty = false;
                }
                // A successful save resets the failure count.
                hwpEditorViewModel.failureCount = 0;
                hwpEditorViewModel.publishState();
                return;
            case 8:
                ErrorStreamReader errorStreamReader = (ErrorStreamReader) target;
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) payload;
                ErrorChannel errorChannel = errorStreamReader.channel;
                ErrorListener errorListener = errorStreamReader.listener;
                // The listener is detached before reading, so it gets no further notifications
                // from this channel whether the read succeeds or fails.
                errorChannel.detach(errorListener);
                String errorText;
                try {
                    // Read errors and unsupported descriptors become an error report of kind 2
                    // carrying the exception message.
                    errorText = StreamUtils.readText(assetFileDescriptor, true);
                } catch (IOException | UnsupportedOperationException e) {
                    errorListener.onError(new ErrorReport("Retrieving error failed: " + e.getMessage(), (byte) 2));
                    return;
                } catch (StreamFormatException e) {
                    AppLogger.logError("unreachable");
                    return;
                }
                // Only a fully read text is delivered, tagged with the request id.
                errorChannel.deliver(errorListener, requestId, errorText);
                return;
            case 9:
                LargeTextEditorViewModel largeTextEditorViewModel = (LargeTextEditorViewModel) target;
                LargeTextEditorViewModel.Problem problem = (LargeTextEditorViewModel.Problem) payload;
                if (largeTextEditorViewModel.closed) {
                    return;
                }
                // Any reported problem ends both the busy and saving states.
                largeTextEditorViewModel.busyFlag = false;
                largeTextEditorViewModel.savingFlag = false;
                largeTextEditorViewModel.problem = problem;
                largeTextEditorViewModel.invalidSectionIndex = requestId;
                // A conflict switches the editor to copy-only.
                if (problem == LargeTextEditorViewModel.Problem.CONFLICT) {
                    largeTextEditorViewModel.copyOnlyFlag = true;
                }
                largeTextEditorViewModel.notifyUpdate();
                return;
            case 10:
                LargeTextEditorViewModel pageEditorViewModel = (LargeTextEditorViewModel) target;
                String pageText = (String) payload;
                Handler editorHandler = pageEditorViewModel.mainHandler;
                try {
                    // Runs off the main thread; the page at index requestId is replaced in the
                    // store before dirty is sampled, so the posted task sees the state after this
                    // change.
                    pageEditorViewModel.store.replacePage(requestId, pageText);
                    boolean dirty = pageEditorViewModel.store.isDirty();
                    editorHandler.post(new LargeTextEditorTask(pageEditorViewModel, requestId, pageText, dirty));
                } catch (IOException | RuntimeException e) {
                    // Any store failure ends this persist and reports a save problem instead of the success task.
                    editorHandler.post(() -> pageEditorViewModel.persisting = false);
                    pageEditorViewModel.postProblem(LargeTextEditorViewModel.Problem.SAVE, -1);
                }
                return;
            case 11:
                PdfTextSelector pdfTextSelector = (PdfTextSelector) target;
                PageTextTask pageTextTask = (PageTextTask) payload;
                PdfFile tappedLayout = pageTextTask.layout;
                PdfLinkTarget linkTarget = null;
                PdfFormField formField = null;
                Object annotation = null;
                try {
                    // Look for a link, then a form field, then an annotation, then a link found in the page text.
                    if (!Thread.currentThread().isInterrupted()) {
                        int page = pageTextTask.page;
                        // Later lookups run only while nothing was found, so at most one of link,
                        // form field or annotation is set, except that a text link is tried last.
                        linkTarget = PdfTextSelector.findLink(pageTextTask, tappedLayout.loadLinks(page));
                        if (linkTarget == null) {
                            formField = pdfTextSelector.findFormField(pageTextTask);
                        }
                        if (linkTarget == null && formField == null) {
                            annotation = pdfTextSelector.findAnnotation(pageTextTask);
                        }
                        if (linkTarget == null && formField == null && annotation == null) {
                            linkTarget = PdfTextSelector.findLink(pageTextTask, tappedLayout.loadTextLinks(page));
                        }
                    }
                } catch (Throwable th) {
                    // A failed lookup is logged and whatever was found before the failure is still
                    // posted.
                    Log.e("PdfLinkTap", "Failed to check PDF link, form field, or annotation", th);
                }
                // Posted to the PDF view so the tap result is handled on its UI thread together
                // with the request id.
                pdfTextSelector.pdfView.post(new TapResultTask(pdfTextSelector, pageTextTask, requestId, linkTarget, formField, annotation, (byte) 4));
                return;
            case 12:
                PdfTextSelector preloadSelector = (PdfTextSelector) target;
                PdfFile preloadLayout = (PdfFile) payload;
                try {
                    // Skips the preload if the view has switched to a different page layout since
                    // it was queued.
                    if (!Thread.currentThread().isInterrupted() && preloadSelector.pdfView.pageLayout == preloadLayout) {
                        List cachedLinks;
                        // Each cache is read under its own lock and loaded only on a miss, so
                        // already cached pages cost nothing.
                        synchronized (preloadLayout.linkCache) {
                            cachedLinks = (List) preloadLayout.linkCache.get(requestId);
                        }
                        if (cachedLinks == null) {
                            preloadLayout.loadLinks(requestId);
                        }
                        // Interruption is checked again between stages so a cancelled preload
                        // stops early.
                        if (!Thread.currentThread().isInterrupted()) {
                            List cachedAnnotations;
                            synchronized (preloadLayout.annotationCache) {
                                cachedAnnotations = (List) preloadLayout.annotationCache.get(requestId);
                            }
                            if (cachedAnnotations == null) {
                                preloadLayout.loadAnnotations(requestId);
                            }
                        }
                        if (!Thread.currentThread().isInterrupted() && preloadLayout.cachedTextLinks(requestId) == null) {
                            preloadLayout.loadTextLinks(requestId);
                        }
                    }
                } catch (Throwable th) {
                    Log.e("PdfLinkTap", "Failed to preload PDF links", th);
                } finally {
                    // Always removes the page from the in-progress set, even after interruption or
                    // failure, so the page can be queued again later.
                    preloadSelector.preloadingPages.remove(requestId);
                }
                return;
            case 13:
                PdfEditorSession pdfEditorSession = (PdfEditorSession) target;
                PdfEditorDraft pdfEditorDraft = (PdfEditorDraft) payload;
                // A session closed while the draft was loading ignores it.
                if (pdfEditorSession.cleared) {
                    return;
                }
                pdfEditorSession.draft = pdfEditorDraft;
                pdfEditorSession.centerX = pdfEditorDraft.getCenterX();
                // Reads the draft just stored in the session, which is the same draft as the
                // payload.
                pdfEditorSession.centerY = pdfEditorSession.draft.getCenterY();
                pdfEditorSession.pageCount = requestId;
                pdfEditorSession.opening = false;
                pdfEditorSession.ready = true;
                // State is published before rendering so observers see loading finished and the
                // restored center, then the draft's selected page is rendered.
                pdfEditorSession.notifyChange();
                pdfEditorSession.renderPage(pdfEditorSession.draft.getSelectedPage());
                return;
            case 14:
                ViewComicActivity viewComicActivity = (ViewComicActivity) target;
                String comicPath = (String) payload;
                // Only the current load for this path may close the activity; a failure from a
                // superseded load is ignored.
                if (viewComicActivity.isLoadCurrent(requestId, comicPath)) {
                    viewComicActivity.showLoadingView(false);
                    ToastUtils.show(viewComicActivity, R.string.err_msg_load_file);
                    viewComicActivity.finish();
                }
                return;
            case 15:
                ViewEpubActivity viewEpubActivity = (ViewEpubActivity) target;
                WebView epubWebView = (WebView) payload;
                // The restore applies only if this is the latest page load of that WebView and no
                // newer restore was requested.
                if (viewEpubActivity.isPageLoadCurrent(requestId, epubWebView) && requestId == viewEpubActivity.restoreGeneration) {
                    viewEpubActivity.applyPendingRestore();
                }
                return;
            case 16:
                Fb2LoadCallback fb2LoadCallback = (Fb2LoadCallback) target;
                Fb2DocumentSource fb2DocumentSource = (Fb2DocumentSource) payload;
                // Ignores finishing or destroyed activities and sources that were replaced by a
                // newer document.
                if (!fb2LoadCallback.activity.isFinishing() && !fb2LoadCallback.activity.isDestroyed() && fb2LoadCallback.activity.documentSource == fb2DocumentSource) {
                    ViewFb2Activity viewFb2Activity = fb2LoadCallback.activity;
                    // The load generation must also match, so an old failure for the same source
                    // cannot hide content from a newer load.
                    if (requestId == viewFb2Activity.loadGeneration) {
                        viewFb2Activity.setContentVisible(false);
                        fb2LoadCallback.activity.showLoadingView(false);
                        ToastUtils.show(fb2LoadCallback.activity, R.string.err_msg_load_file);
                    }
                }
                return;
            case 17:
                ViewHwpActivity viewHwpActivity = (ViewHwpActivity) target;
                String searchQuery = (String) payload;
                // Cleared before checking, so this pending search is consumed even when the viewer
                // is not ready to run it.
                viewHwpActivity.searchTask = null;
                if (requestId == viewHwpActivity.searchGeneration && viewHwpActivity.isWebViewReady() && viewHwpActivity.documentReady && viewHwpActivity.pageRendered) {
                    // JSONObject.quote turns the query into a JavaScript string literal, so for
                    // example a"b becomes "a\"b"; the request id is passed along so the page can
                    // tag its results, and the call is skipped if the page does not define the
                    // search function.
                    String script = "if(window.rhwpSearch)window.rhwpSearch(" + JSONObject.quote(searchQuery) + "," + requestId + ");";
                    WebViewScripts.evaluate(viewHwpActivity.binding.webView, script, null);
                }
                return;
            case 18:
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) target;
                String notebookQuery = (String) payload;
                // Stale queries or a paused search are dropped; otherwise the search waits until
                // the notebook for this request is rendered.
                if (viewIpynbActivity.isSearchCurrent(requestId, notebookQuery) && !viewIpynbActivity.searchPaused) {
                    viewIpynbActivity.runWhenRendered(requestId, new IpynbSearchTask(viewIpynbActivity, requestId, notebookQuery, (byte) 3));
                }
                return;
            case 19:
                ViewJtdActivity viewJtdActivity = (ViewJtdActivity) target;
                Throwable jtdError = (Throwable) payload;
                // Only the current load reports its failure.
                if (viewJtdActivity.isLoadCurrent(requestId)) {
                    viewJtdActivity.reportLoadFailure(jtdError);
                }
                return;
            case 20:
                JtdNativeBridge jtdNativeBridge = (JtdNativeBridge) target;
                String json = (String) payload;
                ViewJtdActivity bridgeActivity = jtdNativeBridge.activity;
                // Messages are handled only for the current load with an open session while the
                // WebView still shows the viewer page.
                if (bridgeActivity.isLoadCurrent(requestId) && jtdNativeBridge.activity.documentSession != null
                        && "https://jtd.reader.invalid/viewer/index.html".equals(jtdNativeBridge.activity.binding.webView.getUrl())) {
                    try {
                        JSONObject jSONObject = new JSONObject(json);
                        // A message is acted on only if its session token matches the current
                        // session, so messages from an earlier session are ignored.
                        if (jtdNativeBridge.activity.documentSession.getToken().equals(jSONObject.optString("session"))) {
                            String optString = jSONObject.optString("type");
                            if ("failed".equals(optString)) {
                                String reason = jSONObject.optString("reason");
                                // Unknown reasons collapse to parse; for example reason xyz is
                                // reported as IOException jtd_parse, while limit becomes a
                                // read-limit exception with unknown sizes of -1.
                                if (!JtdFailureReasons.known().contains(reason)) {
                                    reason = "parse";
                                }
                                ViewJtdActivity failedActivity = jtdNativeBridge.activity;
                                failedActivity.failureReason = reason;
                                failedActivity.reportLoadFailure("limit".equals(reason)
                                        ? new DocumentReadLimitException(DocumentReadLimitException.Kind.UNKNOWN, -1L, -1L)
                                        : new IOException("jtd_" + reason));
                            } else if (!"ready".equals(optString) && !"page".equals(optString)) {
                                // A failed thumbnail closes the thumbnail cache if one exists.
                                if ("thumbnail".equals(optString) && "failed".equals(jSONObject.optString("state"))) {
                                    JtdThumbnailCache jtdThumbnailCache = jtdNativeBridge.activity.thumbnailCache;
                                    if (jtdThumbnailCache != null) {
                                        jtdThumbnailCache.close();
                                    }
                                } else if ("search".equals(optString) && jtdNativeBridge.activity.documentReady) {
                                    int total = jSONObject.optInt("total");
                                    int index = jSONObject.optInt("index");
                                    // optInt yields 0 for missing keys; total must be 0 to 10000
                                    // and index inside it, so total 3 with index 3 is rejected,
                                    // while total 0 accepts any non-negative index.
                                    if (total >= 0 && total <= 10000 && index >= 0 && (total == 0 || index < total)) {
                                        jtdNativeBridge.activity.binding.appbar.searchview.k(index, total);
                                    }
                                }
                            } else {
                                int pages = jSONObject.optInt("pages");
                                int page = jSONObject.optInt("page");
                                // Pages must be 1 to 10000 and page 1 to pages; a message lacking
                                // these keys reads 0 and is ignored.
                                if (pages >= 1 && pages <= 10000 && page >= 1 && page <= pages) {
                                    ViewJtdActivity pageActivity = jtdNativeBridge.activity;
                                    pageActivity.currentPage = page;
                                    pageActivity.pageCount = pages;
                                    // A missing offset keeps the current one, and a non-finite or
                                    // out-of-range offset of 1e7 or more in magnitude is
                                    // discarded.
                                    double optDouble = jSONObject.optDouble("offset", pageActivity.scrollOffset);
                                    if (Double.isFinite(optDouble) && Math.abs(optDouble) < 1.0E7d) {
                                        jtdNativeBridge.activity.scrollOffset = optDouble;
                                    }
                                    jtdNativeBridge.activity.updatePageNumberIndicator();
                                    if ("ready".equals(optString)) {
                                        ViewJtdActivity readyActivity = jtdNativeBridge.activity;
                                        // The first ready message sets pendingScroll, so the
                                        // restore below runs once even if ready arrives again
                                        // before the document is marked ready.
                                        if (!readyActivity.documentReady && !readyActivity.pendingScroll) {
                                            readyActivity.pendingScroll = true;
                                            float savedScale = readyActivity.zoomScale;
                                            if (savedScale > 0.0f && Float.isFinite(savedScale)) {
                                                ViewJtdActivity zoomActivity = jtdNativeBridge.activity;
                                                // Zooms by the ratio of the saved scale to the
                                                // current one, clamped to 0.1 to 10; for example a
                                                // saved 2.0 over a current 0.5 gives zoomBy(4.0).
                                                float scale = zoomActivity.zoomScale / zoomActivity.binding.webView.getScale();
                                                if (Float.isFinite(scale) && scale > 0.0f) {
                                                    jtdNativeBridge.activity.binding.webView.zoomBy(Math.max(0.1f, Math.min(10.0f, scale)));
                                                }
                                                // Resetting the saved scale to 0 marks the zoom as
                                                // applied, so the positive-scale check skips it next
                                                // time.
                                                jtdNativeBridge.activity.zoomScale = 0.0f;
                                            }
                                            ViewJtdActivity spacingActivity = jtdNativeBridge.activity;
                                            // Spacing is updated with a follow-up task carrying
                                            // the request id, so the follow-up can check it is
                                            // still current.
                                            spacingActivity.readingChrome.updateWebViewSpacing(spacingActivity.binding.webView, new BridgeTask(jtdNativeBridge, requestId, (byte) 17));
                                        }
                                    }
                                    ViewJtdActivity jumpActivity = jtdNativeBridge.activity;
                                    PdfPagesJumpUi pdfPagesJumpUi = jumpActivity.pagesJumpUi;
                                    if (pdfPagesJumpUi != null) {
                                        // The jump UI is refreshed for any accepted page or ready
                                        // message, not only the first ready.
                                        pdfPagesJumpUi.update(jumpActivity.currentPage, jumpActivity.pageCount, jumpActivity.documentReady);
                                    }
                                }
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }
                return;
            case 21:
                ViewMobiActivity viewMobiActivity = (ViewMobiActivity) target;
                File mobiFile = (File) payload;
                // Only the current load of a live activity proceeds.
                if (requestId == viewMobiActivity.loadGeneration && !viewMobiActivity.isFinishing() && !viewMobiActivity.isDestroyed()) {
                    // A missing or empty converted file is shown as an open failure instead of
                    // being rendered.
                    if (mobiFile.isFile() && mobiFile.length() != 0L) {
                        RenderEbookTask renderEbookTask = new RenderEbookTask(viewMobiActivity, viewMobiActivity, viewMobiActivity, viewMobiActivity.renderOptions);
                        // The render task is kept on the activity before it starts.
                        viewMobiActivity.renderTask = renderEbookTask;
                        TaskRunner.execute(renderEbookTask, new String[]{mobiFile.getAbsolutePath()});
                    } else {
                        SnackbarUtils.show(viewMobiActivity.binding.viewPager, viewMobiActivity, R.string.err_msg_open_failed);
                    }
                }
                return;
            case 22:
                OdfRenderCallback odfRenderCallback = (OdfRenderCallback) target;
                String odfQuery = (String) payload;
                ViewOdfActivity viewOdfActivity = odfRenderCallback.owner.activity;
                // Runs only for the current query once the document is ready.
                if (viewOdfActivity.isSearchCurrent(requestId, odfQuery) && viewOdfActivity.documentReady) {
                    if (viewOdfActivity.horizontalLayout) {
                        // Layout sync scripts run first and the search continues in an
                        // OdfSearchTask callback, so matches are found against the synced layout.
                        WebViewScripts.evaluate(viewOdfActivity.binding.webView, "window.odfSyncHorizontalLayout?.()", new OdfSearchTask(viewOdfActivity, requestId, odfQuery, (byte) 4));
                    } else if (viewOdfActivity.presentation && !viewOdfActivity.initialLayoutSynced) {
                        WebViewScripts.evaluate(viewOdfActivity.binding.webView, "window.odpSyncInitialLayout?.()", new OdfSearchTask(viewOdfActivity, requestId, odfQuery, (byte) 0));
                    } else {
                        viewOdfActivity.startSearch(requestId, odfQuery);
                    }
                }
                return;
            case 23:
                SheetLoadCallback sheetLoadCallback = (SheetLoadCallback) target;
                SheetLoader sheetLoader = (SheetLoader) payload;
                // Ignores notifications for an inactive activity or for a loader that has been
                // replaced.
                if (sheetLoadCallback.activity.isActive() && sheetLoadCallback.activity.sheetLoader == sheetLoader) {
                    ViewOdsActivity viewOdsActivity = sheetLoadCallback.activity;
                    // Notifications for the sheet already shown are ignored, avoiding a needless
                    // re-render.
                    if (viewOdsActivity.currentSheet != requestId) {
                        viewOdsActivity.currentSheet = requestId;
                        viewOdsActivity.renderSheet();
                        SimpleSearchView simpleSearchView = sheetLoadCallback.activity.binding.appbar.searchview;
                        if (simpleSearchView.g) {
                            simpleSearchView.f("", false);
                        }
                        sheetLoadCallback.activity.updateSheetTabs();
                    }
                }
                return;
            case 24:
                ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) target;
                Exception searchError = (Exception) payload;
                // The future is cleared and the error logged only for the current search; errors
                // of superseded searches are dropped silently.
                if (viewOfficeActivity.searchGeneration.get() == requestId) {
                    viewOfficeActivity.searchFuture = null;
                    ErrorLogger.log(searchError);
                }
                return;
            case 25:
                ViewUdfActivity viewUdfActivity = (ViewUdfActivity) target;
                UdfDocumentReader.Result documentResult = (UdfDocumentReader.Result) payload;
                // Results for a superseded load are dropped.
                if (viewUdfActivity.isCurrentLoad(requestId)) {
                    // The content digest is kept on the activity, later compared by code in the
                    // activity.
                    viewUdfActivity.fileBytes = documentResult.contentSha256();
                    // The HTML is loaded under a fixed base URL so relative references in the
                    // document resolve against it.
                    viewUdfActivity.binding.webView.loadDataWithBaseURL("https://udf.reader.invalid/document", documentResult.html, "text/html", "UTF-8", null);
                }
                return;
            case 26:
                ViewUdfActivity signatureActivity = (ViewUdfActivity) target;
                UdfSignatureVerifier.Result verification = (UdfSignatureVerifier.Result) payload;
                if (signatureActivity.isCurrentLoad(requestId)) {
                    signatureActivity.conversionDisabled = false;
                    signatureActivity.setContentEnabled(signatureActivity.contentReady);
                    signatureActivity.showLoadingView(false);
                    int messageRes;
                    // Each known signature status maps to its own message; any other status shows
                    // the unverified message.
                    switch (verification.status) {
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
                    AppMessageDialog.show(signatureActivity, R.string.udf_signature_title, messageRes, R.string.lbl_close, new NoOpRunnable((byte) 16), 0, null);
                }
                return;
            case 27:
                ViewUdfActivity failureActivity = (ViewUdfActivity) target;
                Throwable udfError = (Throwable) payload;
                if (failureActivity.isCurrentLoad(requestId)) {
                    failureActivity.conversionDisabled = false;
                    failureActivity.setContentEnabled(failureActivity.contentReady);
                    failureActivity.showLoadingView(false);
                    try {
                        // Reporting errors and out-of-memory are swallowed so the user still gets
                        // the failure dialog.
                        failureActivity.failureReporter.report(udfError, true, "udf");
                    } catch (Exception | OutOfMemoryError ignored) {
                    }
                    DocumentFailure documentFailure = DocumentFailure.classify(udfError, true);
                    // Cancelled loads show no dialog; every other failure class shows its own
                    // message.
                    if (documentFailure != DocumentFailure.CANCELLED) {
                        AppMessageDialog.show(failureActivity, R.string.udf_signature_title, documentFailure.messageRes, R.string.lbl_close, new NoOpRunnable((byte) 16), 0, null);
                    }
                }
                return;
            default:
                // Default branch runs on a worker: target is the UDF file and payload a weak
                // reference, so a closed activity can be collected while the file is read.
                File udfFile = (File) target;
                WeakReference activityReference = (WeakReference) payload;
                try {
                    UdfDocumentReader.Result readResult = UdfDocumentReader.read(udfFile);
                    ViewUdfActivity readActivity = (ViewUdfActivity) activityReference.get();
                    if (readActivity != null) {
                        // The result goes back to the UI thread as kind 25, which checks the load
                        // is still current before showing it.
                        readActivity.runOnUiThread(new TextSearchTask(readActivity, requestId, readResult, (byte) 25));
                    }
                } catch (Exception | OutOfMemoryError e) {
                    Throwable failure = e;
                    boolean encrypted = false;
                    // An invalid package may be an encrypted zip; report that separately.
                    if (e instanceof UdfDocumentReader.UdfReadException && "invalid_package".equals(((UdfDocumentReader.UdfReadException) e).reason)) {
                        try {
                            encrypted = UdfEncryptionInspector.inspect(udfFile) == UdfEncryptionInspector.Status.ENCRYPTED_ZIP;
                        } catch (DocumentReadLimitException limitException) {
                            failure = limitException;
                        } catch (InterruptedIOException interruptedException) {
                            failure = interruptedException;
                        } catch (OutOfMemoryError outOfMemoryError) {
                            failure = outOfMemoryError;
                        } catch (Exception ignored) {
                        }
                    }
                    ViewUdfActivity failedReadActivity = (ViewUdfActivity) activityReference.get();
                    // With no activity left, the failure is dropped.
                    if (failedReadActivity != null) {
                        failedReadActivity.runOnUiThread(new UdfErrorTask(failedReadActivity, requestId, failure, encrypted, (byte) 2));
                    }
                }
                return;
        }
    }
}
