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
        // Kinds 2 and 3 (never created) were moved to ActivityResultDispatchKinds; 0, 1, 4-8, 11, 12, 15, 16,
        // 18 and 20-23 to TextSearchStaleKinds.
        switch (kind) {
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
            case 19:
                ViewJtdActivity viewJtdActivity = (ViewJtdActivity) target;
                Throwable jtdError = (Throwable) payload;
                // Only the current load reports its failure.
                if (viewJtdActivity.isLoadCurrent(requestId)) {
                    viewJtdActivity.reportLoadFailure(jtdError);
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
