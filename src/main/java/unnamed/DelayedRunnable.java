/*
 * Bundles many small deferred UI and background actions into one Runnable. The kind byte picks a
 * branch in run, and target and payload are cast to whatever that branch needs, so each kind must
 * be paired with objects of the matching types or the cast throws ClassCastException. Many
 * branches recheck state such as finishing, destroyed, disposed or systemUiVisible when they run,
 * because that state can change between posting and running. Kind 20 reads an ODS file and posts a
 * new instance of kind 19 with the result to the activity's main handler, so those two branches
 * form one load path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.appbar.AppBarLayout;
import com.shockwave.pdfium.util.SizeF;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.wp.control.WPControl;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewMarkdownBinding;
import net.telrario.officereader.ods.OdsDocument;
import net.telrario.officereader.ui.activities.HtmlPageCallback;
import net.telrario.officereader.ui.activities.PurchaseCallback;
import net.telrario.officereader.ui.activities.ReaderDispatchTask;
import net.telrario.officereader.ui.activities.StableReadingChrome;
import net.telrario.officereader.ui.activities.UdfMediaStoreOpenActivity;
import net.telrario.officereader.ui.activities.ViewCloudFilesActivity;
import net.telrario.officereader.ui.activities.ViewCsvActivity;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;
import net.telrario.officereader.ui.activities.ViewMathmlActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOdsActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewXdwActivity;
import net.telrario.officereader.utils.AccentInsensitiveWebViewSearch;
import net.telrario.officereader.utils.HwpLimitDiagnostics;
import net.telrario.officereader.utils.HwpRenderDiagnostics;

import org.json.JSONObject;

public class DelayedRunnable implements Runnable {

    /**
     * Selects the branch that run takes. A value without a case of its own runs the default
     * WebView branch.
     */
    public final byte kind;
    /**
     * The first object the chosen branch acts on. Its expected type depends on kind: an Activity
     * for kind 1, a WebView for the default branch.
     */
    public final Object target;
    /**
     * The second object passed to the branch, cast according to kind. For kind 20 it is the File
     * to read.
     */
    public final Object payload;

    public DelayedRunnable(Object target, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StableReadingChrome chrome = (StableReadingChrome) target;
                View view = (View) payload;
                // The hide was scheduled earlier. It is skipped if the chrome was disposed or the
                // system UI became visible in the meantime, so a bar the user brought back stays
                // shown.
                if (!chrome.disposed && !chrome.activity.systemUiVisible) {
                    view.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 1: {
                Activity activity = (Activity) target;
                String content = (String) payload;
                // The activity is held weakly so that a pending toast does not keep it alive. The
                // message and duration go into ToastHelper's shared statics, which showRunnable
                // reads.
                ToastHelper.pendingActivity = new WeakReference<>(activity);
                ToastHelper.pendingMessage = content;
                ToastHelper.pendingDuration = DelayUtils.bounded(800, 100, 3500);
                Handler handler = ToastHelper.handler;
                Runnable task = ToastHelper.showRunnable;
                // The queued show is removed before it is re-posted, so repeated calls within 80
                // ms produce one toast with the latest message.
                handler.removeCallbacks(task);
                handler.postDelayed(task, 80);
                break;
            }
            case 2: {
                PendingLoad source = (PendingLoad) target;
                Object value = payload;
                // Only the task still registered as current on the loader delivers its value, so a
                // result from a superseded task is dropped.
                synchronized (source.loader.lock) {
                    if (source.loader.isCurrentTask(source)) {
                        // The callback, posted and pendingTask are cleared before accept, so the
                        // callback fires at most once. accept runs while the loader's lock is
                        // still held.
                        Consumer act = source.callback;
                        source.callback = null;
                        source.posted = null;
                        source.loader.pendingTask = null;
                        if (act != null) {
                            act.accept(value);
                        }
                    }
                }
                break;
            }
            case 3: {
                ExternalCacheLocator externalCacheLocator = (ExternalCacheLocator) target;
                Context context = (Context) payload;
                // initStarted is reset in finally, so a later attempt can start whether
                // getCacheDir succeeded or threw. Exceptions are only logged.
                AtomicBoolean initStarted = externalCacheLocator.initStarted;
                try {
                    externalCacheLocator.getCacheDir(context);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    initStarted.set(false);
                }
                break;
            }
            case 4: {
                ThumbnailTarget thumbnailTarget = (ThumbnailTarget) target;
                ThumbnailTarget pending = (ThumbnailTarget) payload;
                // Clears the pending thumbnail request through the loader's request manager.
                thumbnailTarget.loader.requestManager.clear(pending);
                break;
            }
            case 6: {
                Runnable action = (Runnable) target;
                CompletionSignal signal = (CompletionSignal) payload;
                // signal runs in finally, so anything waiting on the CompletionSignal is released
                // even when the action throws.
                try{
                    action.run();
                } finally {
                    signal.signal();
                }
                break;
            }
            case 7: {
                UdfMediaStoreOpenActivity uriOpenActivity = (UdfMediaStoreOpenActivity) target;
                Uri uri = (Uri) payload;
                String displayName = null;
                // A failed lookup is swallowed and leaves displayName null, and that null is still
                // passed on.
                try {
                    displayName = uriOpenActivity.queryDisplayName(uri);
                } catch (Exception _ex) {
                }
                
                // Nothing is delivered if the activity was destroyed or this thread was
                // interrupted. Otherwise a TaskRunnable carries the uri and name to the UI thread.
                if (!uriOpenActivity.destroyed.get() && !Thread.currentThread().isInterrupted()) {
                    uriOpenActivity.runOnUiThread(new TaskRunnable(uriOpenActivity, uri, displayName));
                }
                break;
            }
            case 8: {
                RsaSsaPkcs1PrivateKeyBuilder builder = (RsaSsaPkcs1PrivateKeyBuilder) target;
                List list = (List) payload;
                ((MetadataFileWriter) builder.metadataFileWriter).writeRollouts((String) builder.key, list);
                break;
            }
            case 9: {
                byte[] data = (byte[]) target;
                ParcelFileDescriptor.AutoCloseOutputStream outputStream = (ParcelFileDescriptor.AutoCloseOutputStream) payload;
                // The stream is closed in finally, even after a failed write. Write errors are
                // logged under the JavaScriptEngineUtils tag, and close errors are ignored.
                try {
                    outputStream.write(data);
                    outputStream.flush();
                } catch (IOException ex) {
                    Log.e("JavaScriptEngineUtils", "Writing to outputStream failed", ex);
                } finally {
                    try {
                        outputStream.close();
                    } catch (IOException _ex) {
                    }
                }
                break;
            }
            case 10: {
                ViewCloudFilesActivity activity = (ViewCloudFilesActivity) target;
                View bar = (View) payload;
                // The bar is hidden only if the system UI is still hidden when this runs. Kinds 12
                // and 14 follow the same rule for their app bars.
                if (!activity.systemUiVisible) {
                    bar.setVisibility(View.GONE);
                }
                break;
            }
            case 11: {
                ViewCsvActivity activity = (ViewCsvActivity) target;
                ExcelView excelView = (ExcelView) payload;
                // The relayout happens only while the activity is alive and this ExcelView is
                // still the one it shows, so a post from a replaced view does nothing.
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.officeView == excelView) {
                    activity.binding.officeContent.requestLayout();
                    excelView.requestSheetBarLayout();
                }
                break;
            }
            case 12: {
                ViewHtmlActivity activity = (ViewHtmlActivity) target;
                AppBarLayout appBar = (AppBarLayout) payload;
                if (!activity.systemUiVisible) {
                    appBar.setVisibility(View.GONE);
                }
                break;
            }
            case 13: {
                HtmlPageCallback callback = (HtmlPageCallback) target;
                WebView webView = (WebView) payload;
                ViewHtmlActivity viewHtmlActivity = (ViewHtmlActivity) callback.activity;
                // Runs a kind 3 ReaderDispatchTask for this callback and WebView through the
                // activity's runOnWebView.
                ReaderDispatchTask readerDispatchTask = new ReaderDispatchTask(callback, webView, (byte) 3);
                float[] NIGHT_MODE_INVERT_MATRIX = ViewHtmlActivity.NIGHT_MODE_INVERT_MATRIX;
                viewHtmlActivity.runOnWebView(readerDispatchTask);
                break;
            }
            case 14: {
                ViewHwpActivity activity = (ViewHwpActivity) target;
                AppBarLayout appBar = (AppBarLayout) payload;
                if (!activity.systemUiVisible) {
                    appBar.setVisibility(View.GONE);
                }
                break;
            }
            case 15: {
                ViewHwpActivity activity = (ViewHwpActivity) target;
                JSONObject status = (JSONObject) payload;
                // The status applies only if its loadGeneration matches the activity's current
                // value, and a missing field reads as -1. For example, a status from generation 2
                // that arrives after a reload to generation 3 is ignored.
                if (status.optInt("loadGeneration", -1) == activity.loadGeneration && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The code LIMIT selects HwpLimitDiagnostics. Any other code, including an
                    // absent one that optString returns as an empty string, selects
                    // HwpRenderDiagnostics.
                    boolean isLimit = "LIMIT".equals(status.optString("code"));
                    activity.reportFailure(isLimit ? HwpLimitDiagnostics.fromStatus(status) : HwpRenderDiagnostics.fromStatus(status), false);
                }
                break;
            }
            case 16: {
                MarkdownSearchTask task = (MarkdownSearchTask) target;
                String query = (String) payload;
                ViewMarkDownActivity markDownActivity = (ViewMarkDownActivity) task.activity;
                // pendingRunnable is cleared first, so this scheduled search counts as consumed
                // even when it then does nothing.
                markDownActivity.pendingRunnable = null;
                if (!markDownActivity.isFinishing() && !markDownActivity.isDestroyed() && markDownActivity.binding.appbar.searchview.searchShown) {
                    // The search runs only if the query still equals lastSearchQuery, so an older
                    // query whose post fires late is skipped.
                    if (query.equals(markDownActivity.lastSearchQuery)) {
                        ActivityViewMarkdownBinding binding = markDownActivity.binding;
                        AccentInsensitiveWebViewSearch.search(binding.webView, query, binding.appbar.searchview, true);
                    }
                }
                break;
            }
            case 17: {
                ViewMathmlActivity activity = (ViewMathmlActivity) target;
                String content = (String) payload;
                // Reading style is applied with a kind 5 ReaderDispatchTask that carries the
                // content.
                activity.applyReadingStyle(new ReaderDispatchTask(activity, content, (byte) 5));
                break;
            }
            case 18: {
                OdfValueCallback callback = (OdfValueCallback) target;
                SlidePosition position = (SlidePosition) payload;
                ViewOdfActivity viewOdfActivity = callback.activity;
                // Records the slide anchor for the page index and path captured in the callback.
                viewOdfActivity.recordSlideAnchor(callback.pageIndex, callback.path, position);
                break;
            }
            case 19: {
                ViewOdsActivity activity = (ViewOdsActivity) target;
                OdsDocument document = (OdsDocument) payload;
                // The loaded document is installed and the sheet viewer opened only while the
                // activity is active and no load failure has been recorded.
                if (activity.isActive() && !activity.loadFailed) {
                    activity.document = document;
                    activity.openSheetViewer();
                }
                break;
            }
            case 20: {
                ViewOdsActivity viewOdsActivity = (ViewOdsActivity) target;
                File file = (File) payload;
                Handler handler = viewOdsActivity.mainHandler;

                try {
                    // Reads the file with a kind 1 PdfProgressListener, then posts kind 19 to
                    // mainHandler, so the document is installed on the handler's thread.
                    OdsDocument document = OdsDocument.read(file, new PdfProgressListener(viewOdsActivity, (byte)1 ));
                    handler.post(new DelayedRunnable(viewOdsActivity, document, (byte)19));
                } catch (OdsDocument.ReadException e) {
                    OdsDocument.Failure failure = e.failure;
                    // Encrypted and limit failures each get their own message. Every other
                    // ReadException uses the generic load error, and the message is posted as a
                    // kind 21 TimeoutRunnable.
                    int msgRes = 0;
                    if (failure == OdsDocument.Failure.ENCRYPTED) {
                        msgRes = R.string.ods_viewer_encrypted;
                    } else if (failure == OdsDocument.Failure.LIMIT) {
                        msgRes = R.string.ods_viewer_limit;
                    } else {
                        msgRes = R.string.err_msg_load_file;
                    }
                    handler.post(new TimeoutRunnable(viewOdsActivity, msgRes,(byte)21));
                } catch (IOException | RuntimeException ex) {
                    handler.post(new OdsActivityRunnable(viewOdsActivity, (byte)1));
                }
                break;
            }
            case 21: {
                ViewOfficeActivity activity = (ViewOfficeActivity) target;
                ExcelView excelView = (ExcelView) payload;
                if (!activity.isFinishing() && !activity.isDestroyed() && activity.currentView == excelView) {
                    activity.binding.officeContent.requestLayout();
                    excelView.requestSheetBarLayout();
                }
                break;
            }
            case 22: {
                AtomicBoolean atomicFlag = (AtomicBoolean) target;
                Runnable action = (Runnable) payload;
                int defaultFlag = ViewOfficeActivity.NO_FLAGS;
                // getAndSet(false) lets only the first run after the flag was set execute the
                // action. Later posts see false and skip it.
                if (atomicFlag.getAndSet(false)) {
                    action.run();
                }
                break;
            }
            case 23: {
                ViewPdfActivity pdfActivity = (ViewPdfActivity) target;
                AppBarLayout appBar = (AppBarLayout) payload;
                if (!pdfActivity.systemUiVisible) {
                    // In vertical scroll the bar stays INVISIBLE and keeps its space; in horizontal
                    // paging it is GONE, as ViewPdfActivity hides it.
                    appBar.setVisibility(pdfActivity.isVerticalScroll() ? View.INVISIBLE : View.GONE);
                }
                break;
            }
            case 24: {
                // Posted by both PDF load callbacks (PurchaseCallback and ActivityEventListener).
                PdfFile cur = (PdfFile) payload;
                ViewPdfActivity activity = (ViewPdfActivity) (target instanceof PurchaseCallback
                        ? ((PurchaseCallback) target).activity : ((net.telrario.officereader.ui.activities.ActivityEventListener) target).activity);
                // The editor's saved view is restored only when a reload is pending, saved state
                // exists, a document is loaded, the shown PdfFile is the one this load produced,
                // and the activity is alive.
                if (activity.editorReloadPending && activity.editorReturnState != null && activity.hasLoadedDocument() && activity.binding.pdfView.getPdfFile() == cur && !activity.isFinishing() && !activity.isDestroyed()) {
                    PDFView view = activity.binding.pdfView;
                    Bundle bundle = activity.editorReturnState;
                    // The saved page is clamped into range. With 10 pages and a saved page 15,
                    // min(9, 15) gives 9. With 0 pages, min(-1, x) then max(0, -1) gives 0.
                    int page = Math.max(0, Math.min(view.getPageCount() - 1, bundle.getInt("page")));
                    float zoom = bundle.getFloat("zoom", 1.0f);
                    // A missing zoom defaults to 1, and a non-finite zoom falls back to the
                    // minimum. The zoom is then clamped to the range from min to max.
                    if (!Float.isFinite(zoom)) {
                        zoom = view.getMinZoom();
                    }
                    zoom = Math.max(view.getMinZoom(), Math.min(view.getMaxZoom(), zoom));
                    float fractionalX = bundle.getFloat("anchorX", 0.5f);
                    float fractionalY = bundle.getFloat("anchorY", 0.5f);
                    // A non-finite anchor falls back to the page centre, and so does a missing
                    // one.
                    if (!Float.isFinite(fractionalX)) {
                        fractionalX = 0.5f;
                    }
                    if (!Float.isFinite(fractionalY)) {
                        fractionalY = 0.5f;
                    }
                    // The zoom is applied and the page shown before the viewport is read and the
                    // final position set.
                    view.zoomKeepingTopLeft(zoom);
                    view.showPage(page, false);
                    SizeF pagePortion = view.pdfFile == null ? new SizeF(0.0f, 0.0f) : view.pdfFile.getPageSize(page);
                    RectF viewport = view.getDocumentViewport();
                    // swipeVertical swaps which axis uses the page start and which uses the secondary offset.
                    float primaryStart = view.swipeVertical ? cur.getSecondaryPageOffset(page, zoom) : cur.getPageOffset(page, zoom);
                    float secondaryStart = view.swipeVertical ? cur.getPageOffset(page, zoom) : cur.getSecondaryPageOffset(page, zoom);
                    // The offset is the viewport centre minus the anchor's position in the
                    // document. For example, centerX 500, page start 100, width 600, anchorX 0.5
                    // and zoom 2 give 500 - 100 - 600 = -200.
                    view.moveTo(
                        viewport.centerX() - primaryStart - pagePortion.getWidth() * fractionalX * zoom,
                        viewport.centerY() - secondaryStart - pagePortion.getHeight() * fractionalY * zoom,
                        true
                    );
                    view.loadPages();
                    // The pending flag and saved state are cleared, so a later load callback does
                    // not restore the view again.
                    activity.editorReloadPending = false;
                    activity.editorReturnState = null;
                    activity.updateEditMenuItem();
                }
                break;
            }
            case 25: {
                ViewXdwActivity activity = (ViewXdwActivity) target;
                String message = (String) payload;
                activity.showLoadFailure(message);
                break;
            }

            // Kinds 26 to 28 forward the payload unchanged to the target's own handler method.
            case 26:
                WPControl.dispatchPostedAction((WPControl) target, payload);
                break;

            case 27:
                ((dramerex.LoadSuccessCallback) target).onSuccess((CallbackResult) payload);
                break;

            case 28:
                ((ActivityResultListener) target).onActivityResult((CallbackResult) payload);
                break;
            default: {
                WebView webView = (WebView) target;
                Runnable runnable = (Runnable) payload;
                // The default branch runs the action only while WebViewHelper reports that the
                // WebView is alive.
                if (WebViewHelper.isAlive(webView)) {
                    runnable.run();
                }
            }
        }
    }


}
