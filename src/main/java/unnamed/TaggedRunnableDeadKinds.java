// TaggedRunnable's tags that no constructor passes, which copy library internals or call vanished members: 0-1 page/tag search sessions (and the fixed tag-1 constructor), 5 listener registry, 8 PDFView tile cache, 9 the older PDF-editor open, 11 event-transport upload, 16-17 ODF vertical reading anchors, 19 PDF bookmark loading; one method per tag, run bodies unchanged; kept out of the build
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

final class TaggedRunnableDeadKinds {
    public final byte tag;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int value;

    /**
     * Fixes the tag at 1, the case that applies a page load result through the collator's session.
     */
    public TaggedRunnableDeadKinds(
            final TextCollator first,
            final ViewTask second,
            final int value,
            final PageRequest third) {

        this.tag = 1;
        this.first = first;
        this.second = second;
        this.value = value;
        this.third = third;
    }

    final void tag0() {
        final PageSession pageSession = (PageSession) this.first;
        final List<SearchHit> list = (List<SearchHit>) this.second;
        final int token = this.value;

        final PageRequest pageRequest = (PageRequest) this.third;
        // Results for a page token other than the session's current one are stale and are
        // dropped without touching the listener.
        if (token == pageSession.pageToken) {
            final PageListener listener = pageSession.listener;
            final int status = pageRequest.status;
            // A nonzero status counts as a failure and goes to the listener instead of the
            // hits.
            if (status != 0) {
                if (listener != null) {
                    listener.onError(status);
                }
            } else {
                // the page is counted once as soon as one of its hits is accepted
                if (list != null) {
                    for (final SearchHit hit : list) {
                        if (pageSession.acceptMatch(hit)) {
                            pageSession.matchTally++;
                            break;
                        }
                    }
                }
                // On success the results are published even when list is null, and this
                // happens before any tag filtering below.
                pageSession.publish(null, list);
                if (listener != null) {
                    final Set<String> tags = listener.tags;
                    // Tag handling runs only when the listener reports tags; otherwise the
                    // listener is left as it is.
                    if (listener.hasTags()) {
                        if (list != null && !list.isEmpty()) {
                            final Iterator<SearchHit> iterator2 = list.iterator();
                            int i = 0;
                            // The loop sets i to 1 if any hit shares at least one tag with
                            // the listener, and a non-empty list with no shared tag
                            // returns early, keeping the listener's state; for example,
                            // listener tags {a} with hits tagged {b} and {c} return here.
                            while (iterator2.hasNext()) {
                                if (!Collections.disjoint(iterator2.next().tags(), tags)) {
                                    i = 1;
                                }
                            }
                            if (i == 0) {
                                return;
                            }
                        }

                        // A null or empty list also reaches this point; the listener is
                        // cleared either way, and the handler is told only when hasAll
                        // reports every tag covered.
                        final boolean allTags = PageSession.hasAll(list, tags);
                        final TagMatchHandler handler = listener.handler;
                        if (allTags) {
                            listener.clear();
                            handler.onAllTagsMatched();
                        } else {
                            listener.clear();
                        }
                    }
                }
            }
        }
        return;
    }

    final void tag1() {
        final TextCollator textCollator = (TextCollator) this.first;
        final ViewTask task = (ViewTask) this.second;
        final int value2 = this.value;
        final PageRequest pageRequest2 = (PageRequest) this.third;
        final PageSession pageSession2 = (PageSession) textCollator.session;
        // The pending task is removed from the session handler before the page is applied,
        // so the handler does not also run it after this result.
        pageSession2.handler.removeCallbacks(task);
        pageSession2.applyPage(value2, pageRequest2.status);
        return;
    }

    final void tag5() {
        final ListenerRegistry registry = (ListenerRegistry) this.first;
        final ListenerBucket listenerBucket = (ListenerBucket) this.third;
        final Consumer consumer = (Consumer) this.second;
        final int key = this.value;
        // The consumer is removed from its bucket, and the bucket itself is dropped from
        // buckets only once it is empty and its key is no longer in keyed.
        final HashMap<Integer, ListenerBucket> hashMap = registry.pending;
        listenerBucket.listeners.remove(consumer);
        if (listenerBucket.listeners.isEmpty()) {
            if (!registry.keyed.containsKey(listenerBucket.key)) {
                registry.buckets.remove(listenerBucket);
                // The pending entry is cleared only if it still points at this bucket, so
                // a newer bucket registered under the same key survives.
                if (hashMap.get(key) == listenerBucket) {
                    hashMap.remove(Integer.valueOf(key));
                }
            }
        }
        return;
    }

    final void tag8() {
        final PDFView pdfView = (PDFView) this.first;
        final int value4 = this.value;
        final PdfPageResult pdfPageResult = (PdfPageResult) this.second;
        final PdfRenderTask pdfRenderTask = (PdfRenderTask) this.third;
        // Results from a task other than pdfView.b, or from a cancelled task, are dropped
        // without being cached and without calling I.
        if (pdfRenderTask != pdfView.b || pdfRenderTask.cancelled.get()) {
            return;
        }
        final PdfPageCache pdfPageCache = pdfView.M;
        final Integer n9 = value4;
        pdfPageCache.put(n9, pdfPageResult);
        pdfView.I(false);
        return;
    }

    final void tag9() {
        final PdfEditorSession pdfEditorSession = (PdfEditorSession) this.first;
        final String sourcePath = (String) this.third;
        final String journal = (String) this.second;
        final int selectedPage = this.value;
        try {
            // A null or relative source path is rejected before any file work and ends in
            // the generic failure post below.
            if (sourcePath == null || !new File(sourcePath).isAbsolute()) {
                throw new IOException("PDF source unavailable");
            }
            // The input copy sits in the app cache under a per-session name, so a session
            // id that already has a complete .pdf reuses it without copying again.
            final File inputsDir = new File(pdfEditorSession.getApplication().getCacheDir(), "pdf-editor-inputs");
            if (!inputsDir.isDirectory() && !inputsDir.mkdir()) {
                throw new IOException("PDF session unavailable");
            }
            pdfEditorSession.pdfFile = new File(inputsDir, pdfEditorSession.sessionId + ".pdf");
            if (!pdfEditorSession.pdfFile.isFile()) {
                // copy to a partial file first and move it into place only when complete
                final File partFile = new File(inputsDir, pdfEditorSession.sessionId + ".part");
                try {
                    final long length = new File(sourcePath).length();
                    try (FileInputStream fileInputStream = new FileInputStream(sourcePath)) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(partFile)) {
                            final byte[] buffer = new byte[65536];
                            long total = 0L;
                            int read;
                            // Example: a 100000 byte source is read as 65536 then 34464
                            // bytes, a total of 100000 that matches length. If the file
                            // grows during the copy, total passes length and the copy
                            // stops at once. A file that shrank, or an empty one, fails
                            // the check after the loop.
                            while ((read = fileInputStream.read(buffer)) != -1) {
                                // Cancellation is checked after each read; the
                                // CancellationException deletes the partial file in the
                                // catch below and is then swallowed by the outer handler
                                // without posting anything.
                                if (pdfEditorSession.cancelled) {
                                    throw new CancellationException();
                                }
                                total += (long) read;
                                if (total > length) {
                                    throw new IOException("PDF source changed");
                                }
                                fileOutputStream.write(buffer, 0, read);
                            }
                            if (total != length || total == 0L) {
                                throw new IOException("PDF source changed");
                            }
                            // The data is synced to the device before the rename, so the
                            // rename only publishes bytes that have been flushed.
                            fileOutputStream.getFD().sync();
                        }
                    }
                    if (!partFile.renameTo(pdfEditorSession.pdfFile)) {
                        throw new IOException("PDF session unavailable");
                    }
                } catch (Throwable t) {
                    // Any failure, including cancellation, deletes the partial file and is
                    // rethrown to the outer handlers.
                    partFile.delete();
                    throw t;
                }
            }
            boolean draftApplied = true;
            PdfEditorDraft pdfEditorDraft;
            // Only whether journal is null matters here. With a journal, the draft is read
            // back from the cache directory by session id and marked applied. Without one,
            // a fresh draft starts at selectedPage clamped to at least 0 and is marked not
            // applied; for example, -1 becomes page 0.
            if (journal != null) {
                pdfEditorDraft = PdfEditorDraft.readJournal(pdfEditorSession.getApplication().getCacheDir(), pdfEditorSession.sessionId);
            } else {
                pdfEditorDraft = new PdfEditorDraft();
                pdfEditorDraft.setSelectedPage(Math.max(0, selectedPage));
                draftApplied = false;
            }
            pdfEditorSession.setDraftApplied(draftApplied);
            pdfEditorSession.pdfiumCore = new PdfiumCore(pdfEditorSession.getApplication());
            final ParcelFileDescriptor open = ParcelFileDescriptor.open(pdfEditorSession.pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            final PdfDocument pdfDocument;
            try {
                pdfDocument = pdfEditorSession.pdfDocument = pdfEditorSession.pdfiumCore.newDocument(open, pdfEditorSession.password);
            } catch (Throwable throwable) {
                // the descriptor belongs to the document only once it has opened
                open.close();
                throw throwable;
            }
            final boolean canEditAnnotations = pdfEditorSession.pdfiumCore.canEditAnnotations(pdfDocument);
            final int pageCount = pdfEditorSession.pdfiumCore.getPageCount(pdfEditorSession.pdfDocument);
            // Editing goes ahead only if annotations are editable and the document has at
            // least one page, and the selected page is clamped to the last one; for
            // example, page 12 in a 5 page document becomes 4.
            if (canEditAnnotations && pageCount > 0) {
                if (pdfEditorDraft.getSelectedPage() >= pageCount) {
                    pdfEditorDraft.setSelectedPage(pageCount - 1);
                }
                pdfEditorSession.uiHandler.post(new TextSearchTask(pdfEditorSession, pdfEditorDraft, pageCount, (byte) 13));
                return;
            }
            // A document that cannot be edited or has no pages posts PdfReadyTask with tag
            // 9, while exceptions post tag 0 and Errors go to reportError.
            pdfEditorSession.uiHandler.post(new PdfReadyTask(pdfEditorSession, (byte) 9));
            return;
        } catch (CancellationException ex) {
            return;
        } catch (Exception ex8) {
            pdfEditorSession.uiHandler.post(new PdfReadyTask(pdfEditorSession, (byte) 0));
            return;
        } catch (Error error) {
            pdfEditorSession.reportError(error);
            return;
        }
    }

    final void tag11() {
        final ObjectMetadata objectMetadata = (ObjectMetadata) this.first;
        final TransportContext transportContext = (TransportContext) this.third;
        final int attempt = this.value;
        final Runnable r = (Runnable) this.second;
        // A release task for the database is queued on the guard before the network check.
        // A null database makes requireNonNull throw NullPointerException, which is not an
        // UploadException and propagates after r has run.
        final EventDatabaseHelper guard = (EventDatabaseHelper) objectMetadata.syncGuard;
        try {
            final EventDatabaseHelper database = (EventDatabaseHelper) objectMetadata.database;
            Objects.requireNonNull(database);
            guard.enqueue(new ReleaseTask(database, (byte) 1));
            final NetworkInfo activeNetworkInfo = ((ConnectivityManager) ((Context) objectMetadata.context).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // The upload runs immediately only when the active network is connected;
            // otherwise it is queued on the guard with the same attempt number.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                // A failed upload throws UploadException, which schedules a retry with the
                // attempt number plus one.
                objectMetadata.upload(transportContext, attempt);
            } else {
                guard.enqueue(new UploadTask(objectMetadata, transportContext, attempt));
            }
        } catch (UploadException ex9) {
            ((RetryScheduler) objectMetadata.scheduler).retryLater(transportContext, attempt + 1, false);
        } finally {
            // r runs whether the upload succeeded, was queued, failed or threw anything
            // else.
            r.run();
        }
        return;
    }

    final void tag16() {
        final ViewOdfActivity viewOdfActivity = (ViewOdfActivity) this.first;
        final String dataString = (String) this.second;
        final int request = this.value;
        final NestedScrollWebView webView = (NestedScrollWebView) this.third;
        // The conversion is left to the page script, where optional chaining makes the
        // call do nothing if the function is missing; ScriptCallback receives the result
        // along with the request and data string.
        WebViewScripts.evaluate(webView, "window.odpConvertVerticalReadingAnchor?.()", new ScriptCallback(viewOdfActivity, request, dataString, (byte) 1));
        return;
    }

    final void tag17() {
        final ViewOdfActivity viewOdfActivity2 = (ViewOdfActivity) this.first;
        final ReadingAnchor readingAnchor = (ReadingAnchor) this.second;
        final String s7 = (String) this.third;
        final int request = this.value;
        final NestedScrollWebView webView = viewOdfActivity2.binding.webView;
        // One script call returns both the current anchor and the position of the given
        // anchor, whose JavaScript argument comes from toJsArg, and the callback gets the
        // same web view instance the script ran in.
        WebViewScripts.evaluate(webView, "({anchor:window.odpGetReadingAnchor?.(),position:window.odpGetReadingAnchorPosition?.(" + readingAnchor.toJsArg() + ")})", new ScriptResultCallback(viewOdfActivity2, request, s7, webView, readingAnchor, (byte) 1));
        return;
    }

    final void tag19() {
        final ViewPdfActivity viewPdfActivity = (ViewPdfActivity) this.first;
        final ActivityViewPdfBinding activityViewPdfBinding = (ActivityViewPdfBinding) this.third;
        final int request = this.value;
        final String s8 = (String) this.second;
        // Bookmark loading starts only for the current render; the bookmark service is
        // created once and kept on the activity for later calls.
        if (viewPdfActivity.isRenderCurrent(request, activityViewPdfBinding, s8)) {
            try {
                BookmarkService bookmarkService;
                if ((bookmarkService = viewPdfActivity.bookmarkService) == null) {
                    bookmarkService = BookmarkService.newInstance();
                    viewPdfActivity.bookmarkService = bookmarkService;
                }
                final PdfFile pdfFile = activityViewPdfBinding.pdfView.getPdfFile();
                // Without a loaded PDF no task is submitted; the work itself runs on the
                // activity's load executor, and any exception here is reported, not
                // rethrown.
                if (pdfFile != null) {
                    viewPdfActivity.loadExecutor.execute(new PdfBookmarkTask(viewPdfActivity, request, pdfFile, bookmarkService, s8, activityViewPdfBinding, (byte) 11));
                }
            } catch (Exception ex10) {
                ErrorLogger.report(ex10);
            }
        }
        return;
    }

}
