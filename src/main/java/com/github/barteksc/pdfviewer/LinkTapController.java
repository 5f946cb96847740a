/*
 * Resolves a tap on the PDF view into a link, form-field or annotation event off the UI path, then
 * hands it back through the view's callbacks. onTap snapshots the tap and the page geometry into a
 * LinkCheckRequest. scheduleLinkCheck runs the hit tests on a single background thread and posts
 * the result to deliverLinkCheckResult, which drops it if a newer tap, disable() or a document
 * change happened in between. linkCheckGeneration is the shared counter that marks results stale,
 * and pendingLinkCheck holds the latest task so it can be cancelled. preloadPageLinks uses the
 * same executor to warm the per-page link caches, and nothing happens until enable() has been
 * called.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;
import android.util.Log;

import com.github.barteksc.pdfviewer.model.AnnotationTapEvent;
import com.github.barteksc.pdfviewer.model.FormFieldTapEvent;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.util.SizeF;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LinkTapEvent;
import unnamed.PdfFile;
import unnamed.ScrollHandle;

public final class LinkTapController {

    private static final String TAG = "PdfLinkTap";

    private final PDFView pdfView;
    /**
     * Bumped on every schedule and every cancel; a finished check carries the value it started
     * with and is delivered only if the counter has not moved since.
     */
    private final AtomicInteger linkCheckGeneration = new AtomicInteger();
    /**
     * Pages with a preload task queued or running, so repeated calls for one page submit only one
     * task; a concurrent set because the worker thread removes entries.
     */
    private final Set<Integer> linkPreloadPages = ConcurrentHashMap.newKeySet();

    /**
     * Created lazily by getLinkExecutor and recreated after shutdown, so disable() followed by
     * enable() works again.
     */
    private ExecutorService linkExecutor;
    private Future<?> pendingLinkCheck;
    /**
     * Plain flag gating onTap, preloadPageLinks and delivery; it starts false.
     */
    private boolean enabled;

    public LinkTapController(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * Incrementing the generation first makes any result already posted by the old task stale,
     * even if cancel(true) comes too late to stop it; cancel(true) interrupts the worker, and the
     * hit-test loops poll for that.
     */
    private void cancelPendingLinkCheck() {
        linkCheckGeneration.incrementAndGet();

        Future<?> toCancel = pendingLinkCheck;
        pendingLinkCheck = null;

        if (toCancel != null) {
            toCancel.cancel(true);
        }
    }

    /**
     * Converts view coordinates into document coordinates by undoing the scroll offsets; e.g. with
     * an x offset of -200, a tap at x=50 maps to 250. The page is looked up along the swipe axis.
     * Null is returned when there is no document, when the tap falls outside every page, or when
     * the scaled page size is not a positive finite number.
     */
    private LinkCheckRequest createLinkCheckRequest(float x, float y, boolean onTapHandled) {
        PdfFile pdfFile = pdfView.getPdfFile();
        if (pdfFile == null) {
            return null;
        }

        float mappedX = -pdfView.getCurrentXOffset() + x;
        float mappedY = -pdfView.getCurrentYOffset() + y;
        int page = pdfFile.findFocusPage(pdfView.isSwipeVertical() ? mappedY : mappedX, pdfView.getZoom());

        if (page < 0 || page >= pdfView.getPageCount()) {
            return null;
        }

        SizeF pageSize = pdfFile.getScaledPageSize(page, pdfView.getZoom());
        float scaledPageWidth = pageSize.getWidth();
        float scaledPageHeight = pageSize.getHeight();

        if (!Float.isFinite(scaledPageWidth)
                || !Float.isFinite(scaledPageHeight)
                || scaledPageWidth <= 0
                || scaledPageHeight <= 0) {
            return null;
        }

        int pageX;
        int pageY;

        // In vertical mode the page's main offset runs along y and the secondary, cross-axis
        // offset along x; horizontal mode swaps them. Offsets and sizes are truncated to int here,
        // before any hit test uses them.
        if (pdfView.isSwipeVertical()) {
            pageX = (int) pdfFile.getSecondaryPageOffset(page, pdfView.getZoom());
            pageY = (int) pdfFile.getPageOffset(page, pdfView.getZoom());
        } else {
            pageY = (int) pdfFile.getSecondaryPageOffset(page, pdfView.getZoom());
            pageX = (int) pdfFile.getPageOffset(page, pdfView.getZoom());
        }

        return new LinkCheckRequest(
                pdfFile,
                page,
                pageX,
                pageY,
                (int) scaledPageWidth,
                (int) scaledPageHeight,
                mappedX,
                mappedY,
                x,
                y,
                onTapHandled
        );
    }

    /**
     * Names the worker thread and marks it daemon, so a queued check does not by itself keep the
     * JVM alive.
     */
    public static Thread newDaemonThread(Runnable task) {
        Thread thread = new Thread(task, "PDF link checker");
        thread.setDaemon(true);
        return thread;
    }

    /**
     * Runs from the view's message queue. The guard discards a result whose tap was superseded, or
     * whose controller was disabled, view recycled or document swapped since the request was
     * taken.
     */
    private void deliverLinkCheckResult(
            LinkCheckRequest request,
            int generation,
            LinkTapEvent linkEvent,
            FormFieldTapEvent formFieldTapEvent,
            AnnotationTapEvent annotationTapEvent
    ) {
        if (generation != linkCheckGeneration.get()
                || !enabled
                || pdfView.isRecycled()
                || pdfView.getPdfFile() != request.pdfFile) {
            return;
        }

        // Cleared only after the staleness check, so a stale result never forgets a newer pending
        // task.
        pendingLinkCheck = null;

        // Delivery priority: a link, including a plain-text link, always wins. Form-field and
        // annotation callbacks end handling only when they return true; otherwise the tap falls
        // through to scroll-handle toggling and a regular click.
        if (linkEvent != null) {
            pdfView.callbacks.callLinkHandler(linkEvent);
            return;
        }

        if (formFieldTapEvent != null && pdfView.callbacks.callOnFormFieldTap(formFieldTapEvent)) {
            return;
        }

        if (annotationTapEvent != null && pdfView.callbacks.callOnAnnotationTap(annotationTapEvent)) {
            return;
        }

        // The scroll handle is toggled only when the caller's own tap handling did not consume the
        // tap.
        if (!request.onTapHandled) {
            toggleScrollHandle();
        }

        pdfView.performClick();
    }

    private AnnotationTapEvent findAnnotationTapEvent(LinkCheckRequest request) {
        return findAnnotationTapEvent(request, request.pdfFile.getPageAnnotations(request.page));
    }

    /**
     * Walks the list from last to first, so when annotations overlap, the last one in list order
     * wins. Only annotations with contents and bounds count, and each mapped rectangle is grown by
     * a 6 dp touch slop; at density 2.0 that is 12 px on every side.
     */
    private AnnotationTapEvent findAnnotationTapEvent(
            LinkCheckRequest request,
            List<PdfDocument.Annotation> annotations
    ) {
        if (annotations == null || annotations.isEmpty()) {
            return null;
        }

        float touchSlop = 6f * pdfView.getResources().getDisplayMetrics().density;

        for (int i = annotations.size() - 1; i >= 0; i--) {
            // Checked on each iteration so a cancelled check stops early; the null it returns is
            // still posted, but by then the generation has moved and delivery ignores it.
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            PdfDocument.Annotation annotation = annotations.get(i);

            if (annotation == null || !annotation.hasContents() || annotation.getBounds() == null) {
                continue;
            }

            RectF mapped = request.pdfFile.mapPageRect(
                    request.page,
                    request.pageX,
                    request.pageY,
                    request.pageWidth,
                    request.pageHeight,
                    annotation.getBounds()
            );

            if (mapped == null) {
                continue;
            }

            // sort() orders the edges so contains() works even when the mapped rectangle comes
            // back with left/right or top/bottom swapped.
            mapped.sort();
            mapped.inset(-touchSlop, -touchSlop);

            if (mapped.contains(request.mappedX, request.mappedY)) {
                return new AnnotationTapEvent(annotation, request.viewX, request.viewY);
            }
        }

        return null;
    }

    /**
     * Consulted only while form rendering is on. Tap coordinates are made page-local by
     * subtracting the page origin; e.g. mappedX 250 with pageX 100 gives 150. Taps outside the
     * page's scaled box return null before the document is queried.
     */
    private FormFieldTapEvent findFormFieldTapEvent(LinkCheckRequest request) {
        if (!pdfView.isFormRendering()) {
            return null;
        }

        float pageX = request.mappedX - request.pageX;
        float pageY = request.mappedY - request.pageY;

        if (pageX < 0
                || pageY < 0
                || pageX > request.pageWidth
                || pageY > request.pageHeight) {
            return null;
        }

        PdfDocument.FormField formField = request.pdfFile.getFormFieldAtPoint(
                request.page,
                request.pageWidth,
                request.pageHeight,
                pageX,
                pageY
        );

        return formField != null
                ? new FormFieldTapEvent(
                formField,
                request.page,
                request.pageWidth,
                request.pageHeight,
                pageX,
                pageY
        )
                : null;
    }

    private LinkTapEvent findLinkTapEvent(LinkCheckRequest request) {
        return findLinkTapEvent(request, request.pdfFile.getPageLinks(request.page));
    }

    /**
     * Returns the first link in list order whose mapped bounds contain the tap; unlike
     * annotations, no touch slop is added. Page links and plain-text links share this method.
     */
    private LinkTapEvent findLinkTapEvent(
            LinkCheckRequest request,
            List<PdfDocument.Link> links
    ) {
        if (links == null || links.isEmpty()) {
            return null;
        }

        for (PdfDocument.Link link : links) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            RectF mapped = request.pdfFile.mapPageRect(
                    request.page,
                    request.pageX,
                    request.pageY,
                    request.pageWidth,
                    request.pageHeight,
                    link.getBounds()
            );

            if (mapped == null) {
                continue;
            }

            mapped.sort();

            if (mapped.contains(request.mappedX, request.mappedY)) {
                return new LinkTapEvent(link);
            }
        }

        return null;
    }

    /**
     * Same hit test over plain-text links; it is scheduled last, so it runs only when no link,
     * form field or annotation matched.
     */
    private LinkTapEvent findPlainTextLinkTapEvent(LinkCheckRequest request) {
        return findLinkTapEvent(request, request.pdfFile.getPlainLinks(request.page));
    }

    /**
     * A single thread means link checks and preloads run one at a time in submission order, so a
     * tap check can wait behind queued preloads.
     */
    private ExecutorService getLinkExecutor() {
        if (linkExecutor == null || linkExecutor.isShutdown()) {
            linkExecutor = Executors.newSingleThreadExecutor(LinkTapController::newDaemonThread);
        }

        return linkExecutor;
    }

    /**
     * Only the newest tap matters: the previous task is cancelled and the new generation is
     * captured before submission.
     */
    private void scheduleLinkCheck(LinkCheckRequest request) {
        Future<?> previousTask = pendingLinkCheck;
        if (previousTask != null) {
            previousTask.cancel(true);
        }

        int generation = linkCheckGeneration.incrementAndGet();
        pendingLinkCheck = getLinkExecutor().submit(() -> {
            LinkTapEvent linkEvent = null;
            FormFieldTapEvent formFieldTapEvent = null;
            AnnotationTapEvent annotationTapEvent = null;

            // Hit tests run in priority order, each only when everything before it found nothing:
            // page link, form field, annotation, then plain-text link.
            try {
                if (!Thread.currentThread().isInterrupted()) {
                    linkEvent = findLinkTapEvent(request);

                    if (linkEvent == null) {
                        formFieldTapEvent = findFormFieldTapEvent(request);
                    }

                    if (linkEvent == null && formFieldTapEvent == null) {
                        annotationTapEvent = findAnnotationTapEvent(request);
                    }

                    if (linkEvent == null && formFieldTapEvent == null && annotationTapEvent == null) {
                        linkEvent = findPlainTextLinkTapEvent(request);
                    }
                }
            } catch (Throwable t) {
                // Any failure is logged, and whatever was found before it is still posted, so the
                // tap still reaches click handling instead of being lost.
                Log.e(TAG, "Failed to check PDF link, form field, or annotation", t);
            }

            final LinkTapEvent finalLinkEvent = linkEvent;
            final FormFieldTapEvent finalFormFieldTapEvent = formFieldTapEvent;
            final AnnotationTapEvent finalAnnotationTapEvent = annotationTapEvent;

            // Handing the result back through the view's post keeps delivery, and the fields it
            // touches, on the view's UI thread.
            pdfView.post(
                    () -> deliverLinkCheckResult(
                            request,
                            generation,
                            finalLinkEvent,
                            finalFormFieldTapEvent,
                            finalAnnotationTapEvent
                    )
            );
        });
    }

    /**
     * shutdownNow interrupts a running task. The preload set is cleared so pages can be preloaded
     * again after re-enabling.
     */
    private void shutdownLinkExecutor() {
        ExecutorService executor = linkExecutor;
        linkExecutor = null;
        linkPreloadPages.clear();

        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * Order matters: enabled goes false first so a result already posted is rejected, then the
     * pending check is invalidated, then the executor is stopped.
     */
    public void disable() {
        enabled = false;
        cancelPendingLinkCheck();
        shutdownLinkExecutor();
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Returns true once a check is scheduled, with the outcome arriving later through callbacks.
     * Returns false when disabled or when the tap did not land on a page, leaving the tap to the
     * caller.
     */
    public boolean onTap(float x, float y, boolean onTapHandled) {
        if (!enabled) {
            return false;
        }

        LinkCheckRequest request = createLinkCheckRequest(x, y, onTapHandled);

        if (request == null) {
            return false;
        }

        scheduleLinkCheck(request);

        return true;
    }

    /**
     * Warms the link, annotation and plain-link caches for one page in the background. It returns
     * early when all three are already cached or a preload for the page is pending; add() repeats
     * the membership test atomically, so two racing calls submit only one task.
     */
    public void preloadPageLinks(int page) {
        PdfFile pdfFile = pdfView.getPdfFile();

        if (!enabled
                || pdfFile == null
                || page < 0
                || page >= pdfView.getPageCount()
                || linkPreloadPages.contains(page)) {
            return;
        }

        if (pdfFile.getCachedPageLinks(page) != null
                && pdfFile.getCachedPageAnnotations(page) != null
                && pdfFile.getCachedPlainLinks(page) != null) {
            return;
        }

        if (!linkPreloadPages.add(page)) {
            return;
        }

        getLinkExecutor().submit(() -> {
            try {
                // The document identity is checked again on the worker, because the view may have
                // loaded another document while the task waited; interrupt checks between steps
                // let a shutdown stop it part-way.
                if (!Thread.currentThread().isInterrupted() && pdfView.getPdfFile() == pdfFile) {
                    if (pdfFile.getCachedPageLinks(page) == null) {
                        pdfFile.getPageLinks(page);
                    }

                    if (!Thread.currentThread().isInterrupted()
                            && pdfFile.getCachedPageAnnotations(page) == null) {
                        pdfFile.getPageAnnotations(page);
                    }

                    if (!Thread.currentThread().isInterrupted()
                            && pdfFile.getCachedPlainLinks(page) == null) {
                        pdfFile.getPlainLinks(page);
                    }
                }
            } catch (Throwable t) {
                Log.e(TAG, "Failed to preload PDF links", t);
            } finally {
                // Always released, even after a failure or an interrupt, so the page can be
                // preloaded again later.
                linkPreloadPages.remove(page);
            }
        });
    }

    /**
     * Does nothing when there is no scroll handle or when the whole document fits in the view.
     */
    public void toggleScrollHandle() {
        ScrollHandle scrollHandle = pdfView.getScrollHandle();

        if (scrollHandle == null || pdfView.documentFitsView()) {
            return;
        }

        if (scrollHandle.shown()) {
            scrollHandle.hide();
        } else {
            scrollHandle.show();
        }
    }

    /**
     * Immutable snapshot of the tap and page geometry, taken on the calling thread so the worker
     * never reads live view state. The mapped fields are document coordinates and the view fields
     * are the raw tap coordinates; pdfFile is compared by identity at delivery.
     */
    public static final class LinkCheckRequest {
        final PdfFile pdfFile;
        final int page;
        final int pageX;
        final int pageY;
        final int pageWidth;
        final int pageHeight;
        final float mappedX;
        final float mappedY;
        final float viewX;
        final float viewY;
        final boolean onTapHandled;

        public LinkCheckRequest(
                PdfFile pdfFile,
                int page,
                int pageX,
                int pageY,
                int pageWidth,
                int pageHeight,
                float mappedX,
                float mappedY,
                float viewX,
                float viewY,
                boolean onTapHandled
        ) {
            this.pdfFile = pdfFile;
            this.page = page;
            this.pageX = pageX;
            this.pageY = pageY;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
            this.mappedX = mappedX;
            this.mappedY = mappedY;
            this.viewX = viewX;
            this.viewY = viewY;
            this.onTapHandled = onTapHandled;
        }
    }
}
