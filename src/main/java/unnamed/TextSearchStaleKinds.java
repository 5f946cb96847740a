// TextSearchTask kinds 0, 1, 4-8, 11, 12, 15, 16, 18, 20-23 (callbacks on members and classes the app no longer has); no constructor reaches them, kept out of the build.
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

public final class TextSearchStaleKinds {
  static void run(byte kind, Object target, Object payload, int requestId) {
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
            case 18:
                ViewIpynbActivity viewIpynbActivity = (ViewIpynbActivity) target;
                String notebookQuery = (String) payload;
                // Stale queries or a paused search are dropped; otherwise the search waits until
                // the notebook for this request is rendered.
                if (viewIpynbActivity.isSearchCurrent(requestId, notebookQuery) && !viewIpynbActivity.searchPaused) {
                    viewIpynbActivity.runWhenRendered(requestId, new IpynbSearchTask(viewIpynbActivity, requestId, notebookQuery, (byte) 3));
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
                                        jtdNativeBridge.activity.binding.appbar.searchview.updateResultPosition(index, total);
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
                        if (simpleSearchView.searchShown) {
                            simpleSearchView.applyQuery("", false);
                        }
                        sheetLoadCallback.activity.updateSheetTabs();
                    }
                }
                return;
        }
  }
}
