/*
 * Turns every touch on the PDF view into scrolling, flings, page flips, double-tap zoom, taps,
 * long presses and the dragging of the two selection handles. onTouch is the single entry point.
 * When a selection handle is grabbed, or a long press has started touch mode, it handles the event
 * itself and returns before the detectors see it. Otherwise it stops running animations and feeds
 * the event to the scale detector and then the gesture detector, which call back into the other
 * methods. The touchActive, scaling, pinching, scrolled and pendingFling flags are shared by these
 * callbacks and decide which gestures are ignored. Tap and long-press lookups are handed to
 * one-thread executors, each submitted together with a generation value.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.icu.text.BreakIterator;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.util.SizeF;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class PdfTouchHandler implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The view this handler serves; the constructor registers the handler as its touch listener.
     */
    public final PDFView pdfView;
    /**
     * Its flinging and pageFlinging flags and its animator are checked before taps are resolved
     * and after a touch ends, and stopAll is called whenever a drag or pinch starts.
     */
    public final FlingController flingController;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * onSingleTapConfirmed submits a TapLookup to this loader's executor when the tap lands on a
     * page with a usable size.
     */
    public final PageLoader tapResolver;
    /**
     * Built by hand in the constructor; onLongPress submits a LongPressLookup through it, and
     * onTouch cancels it on every down, second-finger down and cancel.
     */
    public final LongPressTask longPressTask;

    /**
     * -1 means no pointer is tracked; set in beginTouch and cleared by endTouch or when that
     * pointer lifts.
     */
    public int activePointerId = -1;
    /**
     * Corner of the grabbed handle's selection bound, saved on ACTION_DOWN; finger displacement
     * divided by zoom is added to it while dragging.
     */
    public final PointF startPoint = new PointF();
    public long textPointer;
    /**
     * touchX and touchY are overwritten on every event that onTouch receives, and onFling reads
     * them to find the page under the finger. focusX and focusY hold the previous scale focus,
     * which onScale uses as the starting focus.
     */
    public float touchX, touchY, focusX, focusY;

    public Drawable grabbedDrawable;
    public float downY; // touch down vertical position
    public float downX; // touch down horizontal position
    public float handleOffset; // vertical offset between the finger and the grabbed handle
    public String selectedText; // text of the page under the finger

    public BreakIterator wordBreakerHolder; // lazily created word break iterator

    /**
     * Set by onScroll, then read and cleared on ACTION_UP or ACTION_CANCEL to decide how the
     * release settles.
     */
    public boolean scrolled;
    /**
     * True when an ACTION_DOWN interrupted a running animation; consumed by beginTouch or by a
     * release without scrolling, either of which may call pdfView.l() once.
     */
    public boolean pendingFling;
    /**
     * True only between onScaleBegin and onScaleEnd.
     */
    public boolean scaling;
    /**
     * True between beginTouch and endTouch; while set, every event goes to the handle-drag path
     * and never reaches the detectors.
     */
    public boolean touchActive;
    /**
     * Set in onScaleBegin and left set after onScaleEnd until the gesture's final UP or CANCEL, or
     * the next ACTION_DOWN, so one-finger moves that follow a pinch are not treated as scrolls.
     */
    public boolean pinching;
    public kz4 pdfFileRef;
    public PdfCharHit zoomHelper;
    /**
     * Starts false; onTouch returns false for every event while it stays false.
     */
    public boolean touchEnabled;
    /**
     * distanceY of the latest onScroll call. A negative value means the finger was moving down,
     * and the release check compares it against -10.
     */
    public float lastScrollY;


    /**
     * The detectors are created with this handler as their listener before it is registered on the
     * view, so both exist by the time onTouch can run.
     */
    public PdfTouchHandler(PDFView pdfView, FlingController flingController) {
        //region init
        scrolled = false;
        pendingFling = false;
        scaling = false;
        pinching = false;
        touchEnabled = false;
        lastScrollY = 0;
        this.pdfView = pdfView;
        this.flingController = flingController;
        tapResolver = new PageLoader(pdfView);
        LongPressTask task = new LongPressTask();
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        task.handler = new Handler(Looper.getMainLooper());
        task.generation = new AtomicInteger();
        task.view = pdfView;
        longPressTask = task;
        gestureDetector = new GestureDetector(pdfView.getContext(), this);
        scaleDetector = new ScaleGestureDetector(this.pdfView.getContext(), this);
        this.pdfView.setOnTouchListener(this);
        //endregion
    }

    /**
     * Enters touch mode for a handle drag or a long press. It records the pointer and down point,
     * stops the flings, and hands a cancelled copy of the event to both detectors so that any
     * scroll, double tap or scale they were tracking ends and cannot fire later in this gesture.
     */
    public final void beginTouch(MotionEvent event) {
        touchActive = true;
        activePointerId = event.getPointerId(0);
        downX = touchX = event.getX();
        downY = touchY = event.getY();

        pdfView.x = true;
        scrolled = false;
        flingController.stopAll();
        // A copy is changed to ACTION_CANCEL so the caller's event stays intact, and the copy is
        // recycled in finally even if a detector throws.
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
        try {
            scaleDetector.onTouchEvent(cancelEvent);
            gestureDetector.onTouchEvent(cancelEvent);
        } finally {
            cancelEvent.recycle();
        }
        // Stops an enclosing scrolling parent from taking over the drag; endTouch lifts the
        // request again.
        if (pdfView.getParent() != null)
            pdfView.getParent().requestDisallowInterceptTouchEvent(true);
        // pendingFling is consumed here. If the down interrupted an animation and nothing is
        // flinging, pinching or animating now, pdfView.l() is called once.
        boolean wasPendingFling = pendingFling;
        pendingFling = false;
        if (wasPendingFling && !pinching && !flingController.flinging && !flingController.pageFlinging) {
            ValueAnimator anim = flingController.animator;
            if (anim == null || !anim.isStarted()) {
                pdfView.l();
            }
        }
    }

    /**
     * Leaves touch mode and drops the grabbed handle. The parent's intercept request is released
     * only if touch mode was active, matching the request made in beginTouch.
     */
    public final void endTouch() {
        var wasActive = touchActive;
        touchActive = false;
        activePointerId = -1;
        grabbedDrawable = null;
        pdfView.x = false;
        if (wasActive && pdfView.getParent() != null) {
            pdfView.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // When s0 is false the double tap is left unhandled.
        if (!pdfView.s0) return false;
        // The tap is consumed without zooming during a scale, a pinch or a handle drag.
        if (scaling || pinching || touchActive) return true;
        // Toggles between two levels. With minZoom 1, maxZoom 10 and midZoom 2.5, the values are
        // 1, 10, 1 and 2.5. A zoom of 1 is below 2.49, so the target is 2.5; a zoom of 2.5 is not,
        // so the target is 1. maxZoom above 16 is capped at 16.
        float baseMinZoomLevel = Math.min(1.0f, pdfView.getMinZoom());
        float baseMaxZoomLevel = Math.min(16.0f, pdfView.getMaxZoom());
        float baseObjZoomLevel = Math.max(baseMinZoomLevel, Math.min(1.0f, baseMaxZoomLevel));
        float baseMinZ = Math.max(baseObjZoomLevel, Math.min(pdfView.getMidZoom(), baseMaxZoomLevel));
        float baseTapZoom = pdfView.getZoom() < baseMinZ - 0.01f ? baseMinZ : baseObjZoomLevel;
        float tapX = e.getX(), tapY = e.getY();
        // The animation runs on the view's Q controller. stopAll comes first so no earlier
        // animation competes with the new one.
        FlingController ctrl = pdfView.Q;
        float fromZoom = pdfView.currentZoom;
        ctrl.stopAll();
        ctrl.animator = ValueAnimator.ofFloat(fromZoom, baseTapZoom);
        ctrl.animator.setInterpolator(new DecelerateInterpolator());
        // One listener serves both as update listener and lifecycle listener, and it receives the
        // tap point; the animation lasts 120 ms with deceleration.
        var listener = new ZoomAnimationListener(ctrl, tapX, tapY);
        ctrl.animator.addUpdateListener(listener);
        ctrl.animator.addListener(listener);
        ctrl.animator.setDuration(120L);
        ctrl.animator.start();
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored during a handle drag, and also when r0 is false or x is set;
        // beginTouch sets x.
        if (touchActive) return false;
        if (!pdfView.r0 || pdfView.x) return false;

        // With M0 set, a fling either flips to a neighbouring page or stays inside the touched
        // page; without it the fling is bounded by the whole document.
        if (pdfView.M0) {
            float offsetX = -pdfView.pdfFile.m(pdfView.currentPage, pdfView.currentZoom);
            var dist = offsetX - pdfView.pdfFile.k(pdfView.currentPage, pdfView.currentZoom);
            var isMaxScroll = false;
            // isMaxScroll is true only when the offset on the scroll axis lies between page currentPage's
            // leading edge and its trailing edge minus the view size. That means the view can
            // still move inside the page.
            if (pdfView.swipeVertical) {
                isMaxScroll = offsetX > pdfView.currentYOffset && dist < pdfView.currentYOffset - pdfView.getHeight();
            } else {
                isMaxScroll = offsetX > pdfView.currentXOffset && dist < pdfView.currentXOffset - pdfView.getWidth();
            }
            if (!isMaxScroll) {
                // the current page fits the view: flip to the neighbouring page
                float absVelX = Math.abs(velocityX), absVelY = Math.abs(velocityY);
                if (pdfView.swipeVertical) {
                    if (absVelY > absVelX) {
                        // Positive velocity, with the finger moving down, goes back one page. For
                        // example, velocityY 1500 gives direction -1.
                        int direction = velocityY > 0 ? -1 : 1;
                        if (e1 != null) {
                            // Inside the vertical branch this always takes the Y displacement.
                            // Both offsets are shifted by the same displacement times zoom before
                            // p finds the page.
                            float displ = pdfView.swipeVertical ? (e2.getY() - e1.getY()) : (e2.getX() - e1.getX());
                            var newXOffset = pdfView.getCurrentXOffset() - (displ * pdfView.getZoom());
                            var newYOffset = pdfView.getCurrentYOffset() - (displ * pdfView.getZoom());
                            var relevantCurPage = pdfView.p(newXOffset, newYOffset);
                            // Clamps to the document. For example, with 10 pages, page 9 plus
                            // direction 1 stays at 9, and page 0 minus 1 stays at 0.
                            var nextPage = Math.max(0, Math.min(pdfView.getPageCount() - 1, relevantCurPage + direction));
                            var averagePageSpace = pdfView.q(nextPage);
                            var relevAverageSpacePageH = pdfView.J(nextPage, averagePageSpace);
                            flingController.startPageFlingAnimation(-relevAverageSpacePageH, true);
                        }
                        // Consumed even when e1 is null, in which case no page animation starts.
                        return true;
                    }
                } else {
                    if (absVelX > absVelY) {
                        // Horizontal counterpart: positive velocityX, with the finger moving
                        // right, goes back one page.
                        int direction = velocityX > 0 ? -1 : 1;

                        if (e1 != null) {
                            float displ = pdfView.swipeVertical ? (e2.getY() - e1.getY()) : (e2.getX() - e1.getX());
                            var newXOffset = pdfView.getCurrentXOffset() - (displ * pdfView.getZoom());
                            var newYOffset = pdfView.getCurrentYOffset() - (displ * pdfView.getZoom());
                            var relevantCurPage = pdfView.p(newXOffset, newYOffset);
                            var nextPage = Math.max(0, Math.min(pdfView.getPageCount() - 1, relevantCurPage + direction));
                            var averagePageSpace = pdfView.q(nextPage);
                            var relevAverageSpacePageH = pdfView.J(nextPage, averagePageSpace);
                            flingController.startPageFlingAnimation(-relevAverageSpacePageH, true);
                        }
                        return true;
                    }
                }
                // A fling that runs mostly across the scroll axis is consumed without any
                // movement.
                return true;
            } else {
                // the page is larger than the view: fling within the bounds of the touched page
                int xOffset = (int) pdfView.getCurrentXOffset();
                int yOffset = (int) pdfView.getCurrentYOffset();
                var pdff = pdfView.pdfFile;
                // The page comes from touchX and touchY, which onTouch last set from the releasing
                // event, and not from currentPage.
                var page = pdff.j(pdfView.swipeVertical ? -pdfView.getCurrentYOffset() + touchY : -pdfView.getCurrentXOffset() + touchX, pdfView.getZoom());
                var defaultMainSizeOffset = -pdff.m(page, pdfView.getZoom());
                var margProp = defaultMainSizeOffset - pdff.k(page, pdfView.getZoom());
                // On the scroll axis the bounds span the touched page; across it they span h() or
                // g() times the zoom. The values are passed as max X, min X, max Y, min Y.
                var maxX = pdfView.swipeVertical ? (-(pdff.h() * pdfView.currentZoom - pdfView.getWidth())) : (margProp + pdfView.getWidth());
                var minX = pdfView.swipeVertical ? 0 : defaultMainSizeOffset;
                var maxY = pdfView.swipeVertical ? (margProp + pdfView.getHeight()) : (-(pdff.g() * pdfView.currentZoom - pdfView.getHeight()));
                var minY = pdfView.swipeVertical ? defaultMainSizeOffset : 0;
                flingController.startFlingAnimation(xOffset, yOffset, (int) velocityX, (int) velocityY, (int) maxX, (int) minX, (int) maxY, (int) minY);
                return true;
            }
        } else {
            int xOffset = (int) pdfView.getCurrentXOffset();
            int yOffset = (int) pdfView.getCurrentYOffset();
            var pdff = pdfView.pdfFile;
            // Without page snapping, the fling is bounded by the whole document: f(zoom) on the
            // scroll axis, and h() or g() times currentZoom across it.
            var maxX = pdfView.swipeVertical ? -(pdff.h() * pdfView.currentZoom - pdfView.getWidth()) : -(pdff.f(pdfView.getZoom()) - pdfView.getWidth());
            // Offsets grow more negative as content scrolls forward, so the range is from max up
            // to 0. For example, with f(zoom) at 5000 and a view height of 2000, maxY is -3000.
            var minX = 0;
            var maxY = pdfView.swipeVertical ? -(pdff.f(pdfView.getZoom()) - pdfView.getHeight()) : -(pdff.g() * pdfView.currentZoom - pdfView.getHeight());

            var minY = 0;
            flingController.startFlingAnimation(xOffset, yOffset, (int) velocityX, (int) velocityY, (int) maxX, minX, (int) maxY, minY);
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        // Any current selection is cleared through k() before a new lookup starts.
        if (pdfView.hasSelection) {
            pdfView.k();
        }
        // Puts the handler in touch mode, so the rest of this gesture bypasses the detectors; with
        // no handle grabbed, moves only call pdfView.A().
        beginTouch(e);
        LongPressTask task = longPressTask;
        float x = e.getX();
        float y = e.getY();
        LongPressCallback callback = new LongPressCallback((byte) 19, this);
        // cancel runs before any check, so it also happens when this press is rejected below.
        task.cancel();
        PDFView view = (PDFView) task.view;
        kz4 pdff = view.pdfFile;
        // The lookup needs the task enabled, a loaded file, a view that is not recycled and finite
        // press coordinates.
        if (task.enabled && pdff != null && !view.recycled && Float.isFinite(x) && Float.isFinite(y)) {
            float currentXOffset = view.getCurrentXOffset();
            float currentYOffset = view.getCurrentYOffset();
            float zoom = view.getZoom();
            boolean vertical = view.swipeVertical;
            // Screen to document coordinates: x 300 at offset -1200 gives docX 1500.
            float docX = x - currentXOffset;
            float docY = y - currentYOffset;
            int page = pdff.j(vertical ? docY : docX, zoom);
            if (page >= 0 && page < pdff.d) {
                SizeF originalSize = pdff.n(page);
                SizeF scaledSize = pdff.q(page, zoom);
                // Rejects a non-finite or non-positive zoom and any non-finite or non-positive
                // size, so only positive finite sizes reach the lookup.
                if (Float.isFinite(zoom) && !(zoom <= 0.0F) && Float.isFinite(scaledSize.getWidth())
                        && Float.isFinite(scaledSize.getHeight()) && !(originalSize.getWidth() <= 0.0F)
                        && !(originalSize.getHeight() <= 0.0F) && !(scaledSize.getWidth() <= 0.0F)
                        && !(scaledSize.getHeight() <= 0.0F)) {
                    // m gives the page origin on the scroll axis and r gives it across that axis.
                    // Both origins are truncated to int, so localX = docX - pageX; for example,
                    // 1500 - 1000 gives 500.
                    int pageX = (int) (vertical ? pdff.r(page, zoom) : pdff.m(page, zoom));
                    float pageY = vertical ? pdff.m(page, zoom) : pdff.r(page, zoom);
                    float localX = docX - pageX;
                    float localY = docY - (int) pageY;
                    // only look up characters when the press lies inside the page
                    if (!(localX < 0.0F) && !(localY < 0.0F) && !(localX > scaledSize.getWidth())
                            && !(localY > scaledSize.getHeight())) {
                        int width = view.getWidth();
                        int height = view.getHeight();
                        // The generation is read here, not incremented; the tap path increments
                        // its own counter instead.
                        int generation = ((AtomicInteger) task.generation).get();
                        // The executor is created on the first accepted long press, with one core
                        // and one maximum thread, an unbounded queue and a 30 second keep-alive.
                        // allowCoreThreadTimeOut lets even that one thread exit after 30 idle
                        // seconds.
                        if (task.executor == null) {
                            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                            LongPressThreadFactory threadFactory = new LongPressThreadFactory((byte) 12);
                            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, queue, threadFactory);
                            task.executor = executor;
                            executor.allowCoreThreadTimeOut(true);
                        }
                        // The lookup gets a snapshot of offsets, zoom, sizes and view size as they
                        // were at the press, along with the callback that holds this handler.
                        task.pending = ((ThreadPoolExecutor) task.executor)
                                .submit(new LongPressLookup(task, generation, pdff, page, localX, localY, scaledSize,
                                        originalSize, zoom, currentXOffset, currentYOffset, vertical, width, height,
                                        callback));
                    }
                }
            }
        }
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // An existing selection takes priority: the tap only clears it through k() and is
        // consumed.
        if (pdfView.hasSelection) {
            pdfView.k();
            return true;
        }

        // With no document, the tap becomes a plain click.
        if (pdfView.pdfFile == null) {
            pdfView.performClick();
            return true;
        }
        // During a scale or any fling, the lookup is skipped and the code falls through to the
        // scroll-handle toggle and click.
        if (!scaling && !flingController.flinging && !flingController.pageFlinging) {
            PageLoader loader = tapResolver;
            float x = e.getX();
            float y = e.getY();
            if (loader.enabled) {
                kz4 pdff = loader.pdfView.pdfFile;
                TapHit hit = null;
                if (pdff != null) {
                    float docX = -loader.pdfView.getCurrentXOffset() + x;
                    float docY = -loader.pdfView.getCurrentYOffset() + y;
                    int page = pdff.j(loader.pdfView.swipeVertical ? docY : docX, loader.pdfView.getZoom());
                    // The page is checked against getPageCount here, while onLongPress checks it
                    // against pdff.d.
                    if (page >= 0 && page < loader.pdfView.getPageCount()) {
                        SizeF pageSize = pdff.q(page, loader.pdfView.getZoom());
                        if (Float.isFinite(pageSize.getWidth()) && Float.isFinite(pageSize.getHeight())
                                && !(pageSize.getWidth() <= 0.0F) && !(pageSize.getHeight() <= 0.0F)) {
                            int pageX;
                            int pageY;
                            // The axes swap as in onLongPress: r is the cross-axis origin and m
                            // the scroll-axis origin.
                            if (loader.pdfView.swipeVertical) {
                                pageX = (int) pdff.r(page, loader.pdfView.getZoom());
                                pageY = (int) pdff.m(page, loader.pdfView.getZoom());
                            } else {
                                pageY = (int) pdff.r(page, loader.pdfView.getZoom());
                                pageX = (int) pdff.m(page, loader.pdfView.getZoom());
                            }
                            // The hit carries the page rectangle in document pixels plus the tap
                            // in both document and screen coordinates.
                            hit = new TapHit(pdff, page, pageX, pageY, (int) pageSize.getWidth(),
                                    (int) pageSize.getHeight(), docX, docY, x, y);
                        }
                    }
                }
                if (hit != null) {
                    Future<?> pending = loader.pending;
                    if (pending != null) {
                        // Future.cancel(true) interrupts the earlier lookup if it is still
                        // running; the counter is then incremented, so each submission gets a
                        // larger generation than the one before.
                        pending.cancel(true);
                    }
                    int generation = loader.generation.incrementAndGet();
                    ExecutorService executor = loader.executor;
                    // A missing or shut-down executor is replaced with a new single-thread one
                    // before submitting.
                    if (executor == null || executor.isShutdown()) {
                        loader.executor = Executors.newSingleThreadExecutor(new TapThreadFactory((byte) 15));
                    }
                    loader.pending = loader.executor.submit(new TapLookup(loader, hit, generation, (byte) 9));
                    // A submitted lookup ends the tap here, without the scroll-handle toggle or
                    // performClick.
                    return true;
                }
            }
        }
        wu5 ds = pdfView.getScrollHandle();
        // The scroll handle toggles only while n() is false; every path that reaches here ends in
        // performClick.
        if (ds != null && !pdfView.n()) {
            if (ds.shown()) {
                ds.hide();
            } else {
                ds.show();
            }
        }
        pdfView.performClick();
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // While disabled, events are left unconsumed by this listener.
        if (!touchEnabled) return false;

        int action = event.getActionMasked();
        // A second finger or a cancel stops any long-press lookup.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            longPressTask.cancel();
        }

        // Read from pointer index 0 on every event, before any branch uses them.
        touchX = event.getX();
        touchY = event.getY();

        // A new gesture resets the last one: the long press is cancelled, touch mode ends and
        // pinching clears before handle hit-testing.
        if (action == MotionEvent.ACTION_DOWN) {
            longPressTask.cancel();
            endTouch();
            pinching = false;
            downX = touchX;
            downY = touchY;
            // The start handle C is tested first, so a point inside both bounds grabs C.
            // startPoint takes the left-bottom corner of t for C and the right-bottom corner of u
            // for D, and beginTouch runs only when a handle was hit.
            if (pdfView.hasSelection) {
                var bounds = pdfView.C.getBounds();
                if (bounds.contains((int) downX, (int) downY)) {
                    grabbedDrawable = pdfView.C;
                    startPoint.set(pdfView.t.left, pdfView.t.bottom);
                } else {
                    bounds = pdfView.D.getBounds();
                    if (bounds.contains((int) downX, (int) downY)) {
                        grabbedDrawable = pdfView.D;
                        startPoint.set(pdfView.u.right, pdfView.u.bottom);
                    }
                }
                if (grabbedDrawable != null)
                    beginTouch(event);
            }
        }

        if (touchActive) {
            // While in touch mode every event is consumed. Lifting the tracked pointer stops
            // tracking but stays in touch mode until UP or CANCEL.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endTouch();
            } else if (action == MotionEvent.ACTION_POINTER_UP &&
                    event.getPointerId(event.getActionIndex()) == activePointerId) {
                activePointerId = -1;
                grabbedDrawable = null;
            } else if (action == MotionEvent.ACTION_MOVE) {
                // findPointerIndex returns -1 once the tracked pointer has lifted, so later moves
                // do nothing but redraw.
                var pointerIdx = event.findPointerIndex(activePointerId);
                if (pointerIdx >= 0 && pdfView.hasSelection && pdfView.pdfFile != null && !pdfView.recycled) {
                    touchX = event.getX(pointerIdx);
                    touchY = event.getY(pointerIdx);
                    var fingerX = touchX;
                    var fingerY = touchY;
                    if (grabbedDrawable != null) {
                        // drag a selection handle and move the selection bound to the character under it
                        pdfView.x = true;

                        // handleOffset is r for the start handle and s for the end handle, and is
                        // subtracted from the finger Y in the page and character lookups below.
                        handleOffset = (grabbedDrawable == pdfView.C) ? pdfView.r : pdfView.s;
                        // For example, startPoint.x 100, a finger that moved 60 px and zoom 2 give
                        // 100 + 60 / 2 = 130; the result is stored in pdfView.a.
                        var hitX = startPoint.x + ((fingerX - downX) / pdfView.getZoom());
                        var hitY = startPoint.y + ((touchY - downY) / pdfView.getZoom());
                        pdfView.a.set(hitX, hitY);

                        boolean isStartHandle = grabbedDrawable == pdfView.C;

                        var mPageOffset = pdfView.swipeVertical ? -pdfView.getCurrentYOffset() + fingerY - handleOffset :
                                -pdfView.getCurrentXOffset() + fingerX;
                        int page = pdfView.pdfFile.j(mPageOffset, pdfView.getZoom());
                        int index = -1;

                        var handleYPos = fingerY - handleOffset;

                        var pdff = pdfView.pdfFile;
                        if (pdff != null) {
                            var pageForms = pdff.j(pdfView.swipeVertical ? -pdfView.getCurrentYOffset() + handleYPos :
                                    -pdfView.getCurrentXOffset() + fingerX, pdfView.getZoom());
                            SizeF pageSize = pdff.q(pageForms, pdfView.getZoom());
                            int relPage = pdff.c(pageForms);

                            // A page with no native pointer leaves index at -1, so neither
                            // selection bound changes.
                            Long nativePagePtr = pdff.b.mNativePagesPtr.get(relPage);
                            if (nativePagePtr != null) {
                                // Besides returning the text page, this call refreshes
                                // selectedText and the word iterator.
                                var previousPtr = pageTextPointer(-pdfView.getCurrentXOffset() + touchX,
                                        -pdfView.getCurrentYOffset() + handleYPos);
                                long selectionPtr = pdfView.R.textPagePtr;
                                // A character lookup happens only when a text page was found and
                                // either R.textPagePtr is 0 or it equals that page; any other case
                                // leaves index at -1.
                                if (selectionPtr != 0L && previousPtr != selectionPtr || previousPtr == 0L) {
                                    index = -1;
                                } else {
                                    var x = (int) (pdfView.swipeVertical ? pdff.r(pageForms, pdfView.getZoom()) : pdff.m(pageForms, pdfView.getZoom()));
                                    var id = (int) (pdfView.swipeVertical ? pdff.m(pageForms, pdfView.getZoom()) : pdff.r(pageForms, pdfView.getZoom()));
                                    // The finger position is given relative to the page origin,
                                    // with the vertical part taken at the handle rather than the
                                    // fingertip.
                                    index = pdff.c.nativeGetCharIndexAtCoord(nativePagePtr, pageSize.getWidth(), pageSize.getHeight(),
                                            previousPtr, Math.abs(-pdfView.getCurrentXOffset() + fingerX - x),
                                            Math.abs(-pdfView.getCurrentYOffset() + handleYPos - id), 100.0, 100.0);
                                }
                            }
                        }

                        // updating stays true across the change and the A() call. notifyChanged
                        // fires only when the page or character actually differs, so moving over
                        // the same character sends nothing.
                        pdfView.O.updating = true;
                        if (index >= 0) {
                            if (isStartHandle) {
                                if (page != pdfView.y || index != pdfView.A) {
                                    pdfView.y = page;
                                    pdfView.A = index;
                                    pdfView.O.notifyChanged();
                                }
                            } else {
                                // The end bound is stored one past the character under the handle:
                                // character 41 stores 42.
                                var charIdx = index + 1;
                                if (page != pdfView.z || charIdx != pdfView.B) {
                                    pdfView.z = page;
                                    pdfView.B = charIdx;
                                    pdfView.O.notifyChanged();
                                }
                            }
                        }
                        pdfView.A();
                        pdfView.O.updating = false;
                    }
                }
            }
            pdfView.A();
            return true;
        }

        // Outside touch mode, a down stops every Q animation at once. Listeners are removed before
        // cancel, so the cancel does not run their end callbacks.
        if (action == MotionEvent.ACTION_DOWN) {
            var scrollContainer = pdfView.D0;
            var ff = pdfView.Q;
            boolean wasAnimating = ff.flinging || ff.pageFlinging || (ff.animator != null && ff.animator.isStarted());
            ValueAnimator animator = ff.animator;
            ff.animator = null;
            ff.pageFlinging = false;
            ff.flinging = false;
            if (ff.flingRunner == null) {
                ff.scroller.forceFinished(true);
            } else {
                ff.flingRunner.running = false;
            }
            if (animator != null) {
                animator.removeAllUpdateListeners();
                animator.removeAllListeners();
                animator.cancel();
            }
            // D0 is reset only when something was running, and pendingFling remembers that so the
            // release or beginTouch can settle the view.
            if (wasAnimating) {
                scrollContainer.resetState();
                scrollContainer.cancelPending();
            }
            pendingFling = wasAnimating;
        }
        // The scale detector goes first, so onScaleBegin sets scaling and pinching before the
        // gesture detector's onScroll sees the same move.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        pdfView.A();

        // Only UP and CANCEL go on to the settling below.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        pdfView.x = false;
        // onFling has already run inside the gesture detector for this UP, so the fling flags show
        // whether it started an animation before l() and y() are called.
        if (scrolled) {
            scrolled = false;
            if (!pinching) {
                var ff = flingController;
                if (!ff.flinging && !ff.pageFlinging) {
                    pdfView.l();
                }
                wu5 ds = pdfView.getScrollHandle();
                if (ds != null && ds.shown()) {
                    ds.hideDelayed();
                }
                if (!ff.flinging && !ff.pageFlinging) {
                    pdfView.y();
                }
                // For example, a last scroll step of -14 px, with the finger moving down, on the
                // first page makes G0 visible.
                if (lastScrollY <= -10 && pdfView.getCurrentPage() == 0) {
                    View arrow = pdfView.G0;
                    if (arrow != null) {
                        arrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // A release without scrolling consumes pendingFling the same way beginTouch does.
            boolean wasPendingFling = pendingFling;
            pendingFling = false;

            if (wasPendingFling && !pinching) {
                var ff = flingController;
                if (!ff.flinging && !ff.pageFlinging) {
                    ValueAnimator anim = ff.animator;
                    if (anim == null || !anim.isStarted())
                        pdfView.l();
                }
            }
        }
        // Both flags are cleared on every release, whatever path it took.
        pendingFling = false;
        pinching = false;
        return true;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        // The factor is clamped so the zoom lands exactly on a limit. For example, zoom 15 times
        // 1.2 is 18, above 16, so the factor becomes 16 / 15 and the zoom becomes 16.
        float scaleFactor = detector.getScaleFactor();
        var toZoom = pdfView.getZoom() * scaleFactor;
        float minZoomLimit = Math.min(1f, pdfView.getMinZoom());
        float maxZoomLimit = Math.min(16f, pdfView.getMaxZoom());
        if (toZoom < minZoomLimit) {
            scaleFactor = minZoomLimit / pdfView.getZoom();
        } else if (toZoom > maxZoomLimit) {
            scaleFactor = maxZoomLimit / pdfView.getZoom();
        }
        var newFocusX = detector.getFocusX();
        var newFocusY = detector.getFocusY();
        // M receives the previous focus and the new one; the new focus is saved afterwards so the
        // next step starts from it, which is why onScaleBegin seeds it.
        pdfView.M(pdfView.getZoom() * scaleFactor, focusX, focusY, newFocusX, newFocusY);
        focusX = newFocusX;
        focusY = newFocusY;
        pdfView.D();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false makes the scale detector ignore the rest of this gesture.
        if (touchActive)
            return false;
        flingController.stopAll();
        scaling = true;
        pinching = true;
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        var scrollContainer = pdfView.D0;
        scrollContainer.cancelPending();
        scrollContainer.resetState();
        // gestureActive stays true until onScaleEnd, and lastUpdateTime starts at -1.
        scrollContainer.gestureActive = true;
        scrollContainer.lastUpdateTime = -1L;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector) {
        // Only scaling clears here; pinching stays set until the final UP, so leftover one-finger
        // moves are still ignored by onScroll.
        scaling = false;
        var scrollContainer = pdfView.D0;
        scrollContainer.cancelPending();
        scrollContainer.gestureActive = false;
        AutoHideHandle scrollforSpecific = scrollContainer.autoHideHandle;

        if (scrollforSpecific.isShown()) {
            scrollforSpecific.setShown(false);
        }
        wu5 ds = pdfView.getScrollHandle();
        if (ds != null && ds.shown()) {
            ds.hideDelayed();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolls are ignored during a handle drag, a scale or a pinch, and whenever more than one
        // finger is down.
        if (touchActive || scaling || pinching || e2.getPointerCount() > 1) return true;
        PDFView pdf = pdfView;
        boolean hasEvents = pdf.x;
        View textView = pdf.G0;
        // G0's visibility follows x before the x check returns, so it is hidden even for steps
        // that do not scroll.
        if (hasEvents) {
            if (textView != null) textView.setVisibility(View.GONE);
        } else {
            if (textView != null) textView.setVisibility(View.VISIBLE);
        }
        if (pdf.x) return true;
        scrolled = true;
        // Offsets are read before moveTo, so the difference below measures the motion that
        // actually happened.
        float currentX = pdf.getCurrentXOffset();
        float currentY = pdf.getCurrentYOffset();
        if (pdf.currentZoom != pdf.E || pdf.r0 && !pdf.x) {
            // distance is previous minus current, so it is negated: a finger moving down by 20 px
            // gives distanceY -20 and moves the offset by +20.
            var tX = pdf.currentXOffset + (-distanceX);
            var tY = pdf.currentYOffset + (-distanceY);
            pdf.moveTo(tX, tY, true);
        }
        // In horizontal mode the system-UI logic always runs. In vertical mode it needs finite
        // values and a drag that is mostly vertical both for this step and since the gesture
        // began.
        if (!scaling && !pdf.hasSelection && (!pdf.swipeVertical || e1 != null &&
                isFiniteDist(distanceX, distanceY) &&
                isFiniteDist(e1.getX(), e1.getY()) &&
                isFiniteDist(e2.getX(), e2.getY()) &&
                Math.abs(distanceY) > Math.abs(distanceX) &&
                Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX()))) {
            var diffX = currentX - pdf.getCurrentXOffset();
            var diffY = currentY - pdf.getCurrentYOffset();
            // At least half a pixel of real movement is needed; anything smaller leaves the stored
            // scroll state as it is.
            if (Math.abs(diffX) >= 0.5f || Math.abs(diffY) >= 0.5f) {
                var rc = pdf.L;
                if (rc != null) {
                    // Any unmet activity condition, an open search view or a selection resets the
                    // accumulated scroll state.
                    var activity = ((ViewPdfCallback) rc).activity;
                    if (activity.hasLoadedDocument() && activity.resumed6 &&
                            !activity.isFinishing() && !activity.isDestroyed() &&
                            activity.canAutoChangeReadingChrome()) {
                        var binding = activity.binding.pdfView;
                        if (binding.swipeVertical && !activity.binding.appbar.searchview.opened &&
                                !binding.hasSelection && isFiniteDist(diffX, diffY)) {

                            if (Math.abs(diffY) <= Math.abs(diffX) || Math.abs(diffY) < 0.5f) {
                                activity.resetScrollState();
                            } else {
                                // hide or show the system UI once enough vertical scroll in one direction adds up
                                long now = SystemClock.uptimeMillis();
                                // diffY is before minus after: an offset going from -1000 to -1030
                                // gives diffY 30 and direction 1.
                                int newDirection = diffY > 0 ? 1 : -1;
                                boolean samePage = newDirection == activity.savedScrollPage;
                                // A gap over 120 ms, or no earlier step, starts a new gesture; a
                                // new gesture or a change of direction restarts the sum.
                                boolean isNewGesture = activity.savedScrollTime == 0 || (now - activity.savedScrollTime) > 120;
                                activity.savedScrollTime = now;
                                if (isNewGesture || !samePage) {
                                    activity.savedScrollPage = newDirection;
                                    activity.savedScrollOffset = 0;
                                }
                                // Distance adds up only in the direction that would change
                                // visibility, against thresholds of 32 dp or 40 dp. At density
                                // 2.75 these are 88 px and 110 px, so three 30 px steps reach 90
                                // and cross the first.
                                boolean tryShow = newDirection > 0 && activity.systemUiVisible;
                                boolean tryHide = newDirection < 0 && !activity.systemUiVisible;
                                if (tryShow || tryHide) {
                                    activity.savedScrollOffset += Math.abs(diffY);
                                    float dp = activity.getResources().getDisplayMetrics().density;
                                    float threshold = tryShow ?
                                            32.0f * dp :
                                            40.0f * dp;
                                    if (activity.savedScrollOffset >= threshold) {
                                        boolean targetVisible = tryShow;
                                        if (targetVisible) {
                                            activity.setSystemUiVisible(false);
                                        } else {
                                            activity.setSystemUiVisible(true);
                                        }
                                    }
                                } else {
                                    // Movement that would not change visibility clears the sum.
                                    activity.savedScrollOffset = 0;
                                }
                            }
                        } else {
                            activity.resetScrollState();
                        }
                    } else {
                        activity.resetScrollState();
                    }
                }
            }
        }
        if (!scaling) {
            pdf.v();
        }
        // Kept for the release check in onTouch.
        lastScrollY = distanceY;
        return true;
    }

    /**
     * True only when both components are finite, which rejects NaN and infinite values.
     */
    private static boolean isFiniteDist(float dx, float dy) {
        return Float.isFinite(dx) && Float.isFinite(dy);
    }



    // Text page pointer of the page under the given document point, 0 when there is none;
    // also keeps the page text and feeds it to the word break iterator.
    private long pageTextPointer(float x, float y) {
        if (pdfView.pdfFile == null) return 0L;
        // Only the coordinate on the scroll axis picks the page.
        int pageIdx = pdfView.pdfFile.j(pdfView.swipeVertical ? y : x, pdfView.getZoom());
        if (pdfView.w0 == null || pageIdx < 0 || pageIdx >= pdfView.getPageCount()) return 0L;
        long ptr = 0L;
        if (pdfView.pdfFile != null) {
            ptr = pdfView.pdfFile.s(pageIdx);
        }
        // Both 0 and -1 from s count as no text page.
        if (ptr == 0L) return 0L;
        if (ptr == -1) return 0L;
        String pageText = pdfView.w0.getText(ptr);
        if (pageText == null) return 0L;
        // Replaced on each successful call, and so on each handle move that reaches it; the
        // iterator is created once and then re-fed the new text.
        selectedText = pageText;
        if (wordBreakerHolder == null) {
            wordBreakerHolder = BreakIterator.getWordInstance();
        }
        wordBreakerHolder.setText(selectedText);
        return ptr;
    }
}
