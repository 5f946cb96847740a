/*
 * Packs a tag byte, three untyped objects and one int into a Runnable. Its run method switches on
 * the tag to do one of many small deferred jobs: applying page search results and load status,
 * loading an EPUB page, saving a large text page, copying and opening a PDF for editing, caching a
 * rendered PDF page, uploading after a connectivity check, verifying a UDF signature, and guarded
 * UI updates on several viewer activities. The constructors only store their arguments and differ
 * in parameter order, while the tag decides how run casts first, second, third and value. Many
 * cases compare value with a generation or request counter held by the target object, so work that
 * finishes after a newer request is dropped. Whoever posts the runnable chooses its thread, and
 * several worker cases send results back by posting another runnable to a handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import net.telrario.common.views.NestedScrollWebView;
import net.telrario.office.system.ErrorUtil;
import net.telrario.office.system.SysKit;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.global.ContentPathFinder;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.activities.ViewFb2Activity;
import net.telrario.officereader.ui.activities.ViewHwpActivity;
import net.telrario.officereader.ui.activities.ViewJtdActivity;
import net.telrario.officereader.ui.activities.ViewOdfActivity;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewUdfActivity;
import net.telrario.officereader.ui.activities.epub.EpubContentViewModel;
import net.telrario.officereader.ui.activities.epub.Fb2DocumentSource;
import net.telrario.officereader.ui.edit.pdf.PdfEditorDraft;
import net.telrario.officereader.ui.text.LargeTextDocument;
import net.telrario.officereader.ui.text.LargeTextReader;
import net.telrario.officereader.ui.text.WindowedTextEditorStore;
import net.telrario.officereader.utils.UdfSignatureVerifier;
import net.telrario.officereader.viewmodels.LargeTextEditorViewModel;
import net.telrario.officereader.viewmodels.PdfEditorSession;

import org.json.JSONObject;

public final class TaggedRunnable implements Runnable {
    /**
     * Selects the case in run; any value outside 0 to 20 falls through to the default case, which
     * verifies a UDF signature.
     */
    public final byte tag;
    /**
     * Untyped payloads that run casts to the types its case expects, so a tag paired with the
     * wrong payload fails with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Integer argument whose meaning depends on the tag: a page index, request or generation
     * token, scroll offset, attempt count or map key.
     */
    public final int value;

    /**
     * Stores the arguments unchanged; only the parameter order differs from the other general
     * constructors.
     */
    public TaggedRunnable(
            final Object first,
            final int value,
            final Object third,
            final Object second,
            final byte tag) {

        this.tag = tag;
        this.first = first;
        this.value = value;
        this.third = third;
        this.second = second;
    }

    /**
     * Same as the previous constructor apart from parameter order.
     */
    public TaggedRunnable(
            final Object first,
            final Object third,
            final int value,
            final Object second,
            final byte tag) {

        this.tag = tag;
        this.first = first;
        this.third = third;
        this.value = value;
        this.second = second;
    }

    public TaggedRunnable(
            final Object first,
            final Object third,
            final Object second,
            final int value,
            final byte tag) {

        this.tag = tag;
        this.first = first;
        this.third = third;
        this.second = second;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (this.tag) {
            case 2: {
                final EpubContentViewModel epubContentViewModel = (EpubContentViewModel) this.first;
                final int value3 = this.value;
                final EpubContentViewModel.PageContentTransformer pageContentTransformer = (EpubContentViewModel.PageContentTransformer) this.third;
                final EpubContentViewModel.PageLoadCallback pageLoadCallback = (EpubContentViewModel.PageLoadCallback) this.second;
                String s = null;
                try {
                    // Loading and the optional transform share one try, so after a failure s keeps
                    // its last assigned value, which is either null or the untransformed page.
                    s = epubContentViewModel.readPageContent(value3);
                    if (s != null && pageContentTransformer != null) {
                        s = pageContentTransformer.transform(s);
                    }
                } catch (Exception ex) {
                    // whatever was read before the failure is still delivered
                }
                // An interrupted loader thread posts nothing, so a cancelled load never reaches
                // the callback; otherwise delivery happens on the view model's handler.
                if (!Thread.currentThread().isInterrupted()) {
                    epubContentViewModel.mainHandler.post(new PageContentPost(epubContentViewModel, pageLoadCallback, s, (byte) 13));
                }
                return;
            }
            case 3: {
                ErrorUtil.showError((ErrorUtil) this.first, (SysKit) this.third, (Activity) this.second, this.value);
                return;
            }
            case 4: {
                ((FileOpener) this.first).open((File) this.third, (Intent) this.second, this.value);
                return;
            }
            case 6: {
                final LargeTextEditorViewModel viewModel = (LargeTextEditorViewModel) this.first;
                final int page = this.value;
                final String text = (String) this.third;
                final Uri destination = (Uri) this.second;
                try {
                    // The edited page goes into the store first, and both the in-place save and
                    // the export to a content Uri work from that updated store.
                    viewModel.store.replacePage(page, text);
                    if (destination == null) {
                        // When check returns true the original is treated as unwritable and
                        // nothing is saved, although the page replacement above has already been
                        // applied to the store.
                        if (FileWritableCheck.check(ContentPathFinder.isCachedFile(viewModel.context, viewModel.file.getPath()), false, viewModel.file)) {
                            throw new IOException("Original is not writable");
                        }
                        viewModel.store.save();
                    } else {
                        // Only content-scheme destinations are accepted; a file Uri or any other
                        // scheme ends in the SAVE problem through the IOException handler.
                        if (!"content".equalsIgnoreCase(destination.getScheme())) {
                            throw new IOException("Invalid document destination");
                        }
                        viewModel.exportCopy(destination);
                        try {
                            viewModel.store.noteCopySaved();
                        } catch (IOException ex) {
                            // the copy itself was written; failing to record it is not fatal
                        }
                    }
                    // The dirty flag is read on this thread after the write completes and is
                    // passed to the main handler in one runnable, together with the destination
                    // and text.
                    final boolean dirty = viewModel.store.isDirty();
                    viewModel.mainHandler.post(new EditorTaskRunnable((byte) 4, viewModel, destination, text, dirty));
                } catch (DestinationConflictException storeClosedException) {
                    viewModel.postProblem(LargeTextEditorViewModel.Problem.NEW_COPY, -1);
                } catch (WindowedTextEditorStore.ConflictException ex5) {
                    viewModel.postProblem(LargeTextEditorViewModel.Problem.CONFLICT, -1);
                } catch (WindowedTextEditorStore.EncodingException ex6) {
                    viewModel.postProblem(LargeTextEditorViewModel.Problem.ENCODING, ex6.page);
                } catch (IOException | RuntimeException ex) {
                    viewModel.postProblem(LargeTextEditorViewModel.Problem.SAVE, -1);
                }
                return;
            }
            case 7: {
                final LargeTextReader largeTextReader = (LargeTextReader) this.first;
                final String s3 = (String) this.second;
                final LargeTextDocument largeTextDocument = (LargeTextDocument) this.third;
                final int request = this.value;
                final LargeTextDocument.SearchResults search;
                try {
                    // Both callbacks are built with the reader and the request id of this search.
                    search = largeTextDocument.search(s3, new SearchProgressCallback(largeTextReader, request, (byte) 0), new SearchErrorCallback(largeTextReader, request, (byte) 2));
                    // Results are published only if the reader is still open and this request is
                    // still the active one, and in that case they are handed over rather than
                    // closed here.
                    if (!largeTextReader.closed && request == largeTextReader.searchRevision) {
                        largeTextReader.publishSearchResults(search, request, true);
                        return;
                    }
                    // A null result from a stale search has nothing to release.
                    if (search == null) {
                        return;
                    }
                } catch (Exception ex7) {
                    // Any failure, including one thrown while publishing, posts a ViewTask with
                    // tag 5 to the reader's handler.
                    largeTextReader.handler.post(new ViewTask(largeTextReader, request, (byte) 5));
                    return;
                }
                // stale results are released quietly
                try {
                    MathHelper.closeResults(search);
                } catch (Exception ex) {
                }
                return;
            }
            case 10: {
                final ProgressReporter progressReporter = (ProgressReporter) this.first;
                final TextView textView = (TextView) this.third;
                final int pages = this.value;
                // The progress text is set only while the reporter is active and the view is still
                // attached, so updates that arrive after teardown do nothing.
                if (progressReporter.isActive() && textView.isAttachedToWindow()) {
                    textView.setText(((Context) ((Activity) this.second)).getString(R.string.txt_pdf_progress_pages, Integer.valueOf(pages)));
                }
                return;
            }
            case 12: {
                final ViewFb2Activity viewFb2Activity = (ViewFb2Activity) this.first;
                final Fb2DocumentSource fb2DocumentSource = (Fb2DocumentSource) this.second;
                final int generation = this.value;
                final String s4 = (String) this.third;
                // Rendering is marked only when the string, source and generation still match and
                // content was not already shown, so a repeated or outdated callback is ignored.
                if (viewFb2Activity.isStillCurrent(s4, fb2DocumentSource, generation) && !viewFb2Activity.contentReady) {
                    viewFb2Activity.pendingShow = true;
                    viewFb2Activity.onDocumentRendered();
                }
                return;
            }
            case 13: {
                final ViewHwpActivity viewHwpActivity = (ViewHwpActivity) this.first;
                final int a1 = this.value;
                final JSONObject jsonObject = (JSONObject) this.third;
                final String s5 = (String) this.second;
                // The page is applied only when the generation echoed in the JSON matches the
                // activity's current one and that load is still current; a missing loadGeneration
                // defaults to -1.
                if (jsonObject.optInt("loadGeneration", -1) == viewHwpActivity.loadGeneration && viewHwpActivity.isLoadCurrent(viewHwpActivity.loadGeneration)) {
                    viewHwpActivity.handleSearchResult(a1, s5);
                }
                return;
            }
            case 14: {
                final NestedScrollView nestedScrollView = (NestedScrollView) this.second;
                final int scrollY = this.value;
                final DismissibleDialogFragment dismissibleDialogFragment = (DismissibleDialogFragment) this.third;
                final net.telrario.officereader.ui.activities.ScrollHolder scrollHolder = (net.telrario.officereader.ui.activities.ScrollHolder) this.first;
                // The scroll position is restored only while the holder is active and the dialog
                // is still added.
                if (scrollHolder.isActive() && dismissibleDialogFragment.isAdded()) {
                    nestedScrollView.scrollTo(0, scrollY);
                }
                return;
            }
            case 15: {
                final JtdNativeBridge jtdNativeBridge = (JtdNativeBridge) this.first;
                final int request = this.value;
                final String payload = (String) this.third;
                final String text = (String) this.second;
                final ViewJtdActivity viewJtdActivity = jtdNativeBridge.activity;
                // Every condition must hold: the request is current, the document is ready, the
                // session and cache exist, the payload equals the session token, and the web view
                // is still on the viewer page. Any mismatch drops the text.
                if (viewJtdActivity.isLoadCurrent(request) && jtdNativeBridge.activity.documentReady && jtdNativeBridge.activity.documentSession != null && jtdNativeBridge.activity.thumbnailCache != null && jtdNativeBridge.activity.documentSession.getToken().equals(payload) && "https://jtd.reader.invalid/viewer/index.html".equals(jtdNativeBridge.activity.binding.webView.getUrl())) {
                    jtdNativeBridge.activity.thumbnailCache.accept(payload, text);
                }
                return;
            }
            case 18: {
                final int scrollY = this.value;
                final ViewOfficeActivity viewOfficeActivity = (ViewOfficeActivity) this.first;
                final View view = (View) this.second;
                final DismissibleDialogFragment dismissibleDialogFragment2 = (DismissibleDialogFragment) this.third;
                // The view scrolls only while the dialog is added and not being removed, and while
                // the activity is neither finishing nor destroyed.
                if (dismissibleDialogFragment2.isAdded() && !dismissibleDialogFragment2.isRemoving() && !viewOfficeActivity.isFinishing() && !viewOfficeActivity.isDestroyed()) {
                    view.scrollTo(0, scrollY);
                }
                return;
            }
            case 20: {
                final ViewPdfActivity viewPdfActivity2 = (ViewPdfActivity) this.first;
                final int request = this.value;
                final Pair pair2 = (Pair) this.second;
                final ContentPathFinder.CopyCancellation copyCancellation = (ContentPathFinder.CopyCancellation) this.third;
                // A resolved copy is applied only for the latest request that was not cancelled
                // and only while the activity is alive; the stored future and cancellation are
                // cleared before the result is handled.
                if (request == viewPdfActivity2.activeCopyJobId && !copyCancellation.isCancelled() && !viewPdfActivity2.isFinishing() && !viewPdfActivity2.isDestroyed()) {
                    viewPdfActivity2.activeCopyFuture = null;
                    viewPdfActivity2.activeCopyCancellation = null;
                    viewPdfActivity2.onDocumentResolved(pair2);
                }
                return;
            }
            default: {
                final ViewUdfActivity viewUdfActivity = (ViewUdfActivity) this.first;
                final File file6 = (File) this.third;
                final byte[] array3 = (byte[]) this.second;
                final int value5 = this.value;
                try {
                    // Verification runs here, and its outcome goes to the UI thread either as a
                    // result with tag 26 or as the failure with tag 27; OutOfMemoryError is caught
                    // as well, so a large file still reports back.
                    final UdfSignatureVerifier.Result result = UdfSignatureVerifier.verify(file6, array3);
                    viewUdfActivity.runOnUiThread(new TextSearchTask(viewUdfActivity, value5, result, (byte) 26));
                } catch (Exception | OutOfMemoryError failure) {
                    viewUdfActivity.runOnUiThread(new TextSearchTask(viewUdfActivity, value5, failure, (byte) 27));
                }
                return;
            }
        }
    }
}
