// DispatchTask3 kinds 0, 7, 8, 9, 10 and 20 (result listener, old HWP editor model, JS-sandbox result read, PDF link tap lookup and link preload, ODF layout sync: members and classes the app no longer has); no constructor reaches them, kept out of the build.
package unnamed;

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

/**
 * Runs one deferred action chosen by kind. target is the object acted on, index a generation or
 * request number, and payload the action's data.
 */
public final class DispatchTask3StaleKinds {
    public byte kind;
    public Object target;
    /**
     * For kinds 7 and 20 a load generation compared with the target's current one; for 0 and 8 a
     * request number passed on; for 10 the page index; for 9 an id handed back with the result.
     */
    public int index;
    public Object payload;

    public void run() {
        // Only kinds 0, 7, 8, 9, 10 and 20 have cases; any other kind leaves the switch and does
        // nothing.
        switch (this.kind) {
            case 0:
                ((ResultListener) this.target).onResult(this.index, (ResultValue) this.payload);
                return;
            case 7:
                HwpEditorViewModel hwpEditorViewModel = (HwpEditorViewModel) this.target;
                int i7 = this.index;
                byte[] bArr = (byte[]) this.payload;
                // A closed model ignores this result entirely.
                if (hwpEditorViewModel.closed) {
                    return;
                }
                // Every run that gets past the closed check resets the model to a loading state,
                // bumps loadGeneration by one and returns to page 0, whether or not the bytes
                // match the current request.
                hwpEditorViewModel.ready = false;
                hwpEditorViewModel.pendingLoad = true;
                hwpEditorViewModel.needsRefresh = true;
                hwpEditorViewModel.loadGeneration++;
                // The dirty flag is cleared only when the generation matches and the payload is
                // the very same array; this is a reference comparison, so an equal but separate
                // byte array leaves it set.
                if (hwpEditorViewModel.requestGeneration == i7 && hwpEditorViewModel.sourceBytes == bArr) {
                    hwpEditorViewModel.dirty = false;
                }
                hwpEditorViewModel.pageIndex = 0;
                hwpEditorViewModel.refresh();
                return;
            case 8:
                RetrievalTask retrievalTask = (RetrievalTask) this.target;
                AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) this.payload;
                int i8 = this.index;
                ClientConfig clientConfig = retrievalTask.config;
                FutureCompleter completer = retrievalTask.completer;
                // The completer is bound to the config before decoding starts.
                clientConfig.bind(completer);
                String str;
                try {
                    str = BitmapDecoder.decode(assetFileDescriptor, true);
                } catch (IOException | UnsupportedOperationException e3) {
                    // IO and unsupported-operation failures complete the future exceptionally with
                    // a kind-2 error carrying the exception message.
                    completer.completeExceptionally(new NamedTypedValue2("Retrieving error failed: " + e3.getMessage(), (byte) 2));
                    return;
                } catch (DecodeException unused4) {
                    ErrorReporter2.warn("unreachable");
                    return;
                }
                // On success, the decoded string is delivered together with the request number.
                clientConfig.deliver(completer, i8, str);
                return;
            case 9:
                PageLoader pageLoader = (PageLoader) this.target;
                TapTarget tapTarget = (TapTarget) this.payload;
                PdfFile pdfFile = tapTarget.pdf;
                int i9 = this.index;
                LinkHit findLinkHit = null;
                AnnotationHit annotation = null;
                Object formField = null;
                try {
                    // If the thread is already interrupted, all lookups are skipped and all three
                    // hits stay null, but a result is still posted below.
                    if (!Thread.currentThread().isInterrupted()) {
                        int i11 = tapTarget.pageIndex;
                        // Precedence is page links, then annotations, then form fields, then
                        // plain-text links; each later lookup runs only when every earlier one
                        // found nothing.
                        findLinkHit = PageLoader.findLinkHit(tapTarget, pdfFile.getPageLinks(i11));
                        if (findLinkHit == null) {
                            annotation = pageLoader.findAnnotation(tapTarget);
                        }
                        if (findLinkHit == null && annotation == null) {
                            formField = pageLoader.findFormField(tapTarget);
                        }
                        // Fall back to plain-text links when nothing else was hit.
                        if (findLinkHit == null && annotation == null && formField == null) {
                            findLinkHit = PageLoader.findLinkHit(tapTarget, pdfFile.getPlainLinks(i11));
                        }
                    }
                } catch (Throwable th) {
                    // Any throwable, errors included, is only logged, and whatever hits were found
                    // before it are still posted.
                    Log.e("PdfLinkTap", "Failed to check PDF link, form field, or annotation", th);
                }
                // The answer returns through the host as a kind-4 DispatchRunnable2 carrying the
                // tap, the id and all three hits. By the precedence above, at most one hit is
                // non-null.
                pageLoader.host.post(new DispatchRunnable2(pageLoader, tapTarget, i9, findLinkHit, annotation, formField, (byte) 4));
                return;
            case 10:
                PageLoader pageLoader2 = (PageLoader) this.target;
                PdfFile pdfFile2 = (PdfFile) this.payload;
                int i13 = this.index;
                try {
                    // Preloading runs only while the host still shows this same PdfFile (a
                    // reference comparison) and the thread is not interrupted.
                    if (!Thread.currentThread().isInterrupted() && pageLoader2.host.currentFile == pdfFile2) {
                        List linkList;
                        // Each cache is read under its own lock; the fetch after a miss runs
                        // outside that lock, and its returned list is discarded.
                        synchronized (pdfFile2.linkCache) {
                            linkList = (List) pdfFile2.linkCache.get(i13);
                        }
                        if (linkList == null) {
                            pdfFile2.getPageLinks(i13);
                        }
                        // Interruption is rechecked before the annotation and plain-link steps, so
                        // an interrupt stops the remaining fetches.
                        if (!Thread.currentThread().isInterrupted()) {
                            List list2;
                            synchronized (pdfFile2.annotationCache) {
                                list2 = (List) pdfFile2.annotationCache.get(i13);
                            }
                            if (list2 == null) {
                                pdfFile2.getPageAnnotations(i13);
                            }
                        }
                        if (!Thread.currentThread().isInterrupted() && pdfFile2.getCachedPlainLinks(i13) == null) {
                            pdfFile2.getPlainLinks(i13);
                        }
                    }
                } catch (Throwable th3) {
                    Log.e("PdfLinkTap", "Failed to preload PDF links", th3);
                } finally {
                    // The page leaves the pending set in finally, so no outcome (finished, skipped
                    // or failed) leaves it marked pending.
                    pageLoader2.pending.remove(i13);
                }
                return;
            case 20:
                OdfCallback odfCallback = (OdfCallback) this.target;
                int i27 = this.index;
                String str6 = (String) this.payload;
                ViewOdfActivity viewOdfActivity = odfCallback.owner.activity;
                // Acts only while this generation and string are still the activity's current load
                // and reading options are pending; otherwise the callback is dropped.
                if (viewOdfActivity.isCurrentLoad(i27, str6) && viewOdfActivity.readingOptionsPending) {
                    // Horizontal writer pages are checked before the presentation case. The script
                    // calls use optional chaining, so a page without the function yields undefined
                    // instead of a script error, and each OdfValueCallback carries the same
                    // generation and string.
                    if (viewOdfActivity.writerPageHorizontal) {
                        JsEvaluator.evaluate(viewOdfActivity.binding.webView, "window.odfSyncHorizontalLayout?.()", new OdfValueCallback(viewOdfActivity, i27, str6, (byte) 4));
                        return;
                    } else if (viewOdfActivity.presentationHorizontal && !viewOdfActivity.slidesHorizontalStart) {
                        JsEvaluator.evaluate(viewOdfActivity.binding.webView, "window.odpSyncInitialLayout?.()", new OdfValueCallback(viewOdfActivity, i27, str6, (byte) 0));
                        return;
                    } else {
                        // With neither horizontal layout pending, the reading position is restored
                        // directly.
                        viewOdfActivity.restoreReadingPosition(i27, str6);
                        return;
                    }
                }
                return;
        }
    }
}
