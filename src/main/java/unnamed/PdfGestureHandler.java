/*
 * Turns raw touches on a PDFView into document actions: dragging of two selection drawables,
 * one-finger panning, pinch zoom, flings, double-tap zoom, long press and single taps. onTouch is
 * the only entry point, because the constructor registers it as the view's touch listener. It
 * first handles a drag of a drawable hit on ACTION_DOWN and returns early. Otherwise it stops
 * running animations on ACTION_DOWN, tracks the two-finger span and any leftover finger by hand,
 * and feeds the event to a ScaleGestureDetector and a GestureDetector whose callbacks below do the
 * rest. The public fields are per-gesture state shared between onTouch and those callbacks;
 * ACTION_DOWN and each gesture end reset them.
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

import com.github.barteksc.pdfviewer.LinkTapController;
import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.util.SizeF;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.telrario.officereader.databinding.ActivityViewPdfBinding;
import net.telrario.officereader.ui.activities.ViewPdfActivity;

/**
 * Handles PDF gesture interaction: touch, pan, zoom (pinch-to-scale), fling,
 * double-tap zoom, long press and dragging of the text selection handles.
 */
public final class PdfGestureHandler
        implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    /**
     * The view being driven; its fields and methods are read and written directly throughout, so
     * this handler and the view share state.
     */
    public final PDFView pdfView;
    public final PdfScrollAnimator flingController;
    /**
     * Resolves single taps into text lookups on its own executor; see onSingleTapConfirmed.
     */
    public final LinkTapController textSelector;
    /**
     * Schedules the background lookup that onLongPress starts; it is cancelled on ACTION_DOWN,
     * ACTION_POINTER_DOWN and ACTION_CANCEL.
     */
    public final TaskRunner longPressHandler;
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    // Gesture state
    public boolean enabled = false;
    /**
     * True from beginTouch until endTouch; while set, onTouch handles every event itself and
     * neither detector receives anything.
     */
    public boolean dragging;
    /**
     * Finger position where the current handle drag began; the drag delta is measured from here.
     */
    public float startX;
    public float startY;
    /**
     * Latest finger position, refreshed on every event; onFling uses it to pick the page under the
     * finger.
     */
    public float downX;
    public float downY;
    /**
     * Pointer that drives the handle drag; -1 means none, so findPointerIndex fails and moves are
     * ignored.
     */
    public int activePointerId = -1;
    /**
     * Drawable hit on ACTION_DOWN, either pdfView.handleLeft or pdfView.handleRight, or null when no handle is being
     * dragged.
     */
    public Drawable activeHandle;
    /**
     * Vertical distance between the finger and the point used for the character lookup, read from
     * pdfView.lineHeightLeft or pdfView.lineHeightRight on each drag move.
     */
    public float handleOffset;
    /**
     * Document position of the handle anchor at drag start, taken from a corner of pdfView.handleLeftPos or
     * pdfView.handleRightPos.
     */
    public final PointF startOffset = new PointF();
    public boolean scrolling = false;
    /**
     * Set on ACTION_DOWN when a fling or zoom animation was cut short, so the touch end or
     * beginTouch can call pdfView.loadPages() if nothing has restarted.
     */
    public boolean wasAnimating = false;
    /**
     * True between onScaleBegin and onScaleEnd; it blocks scrolling, the tap lookup and double-tap
     * zoom.
     */
    public boolean zooming = false;

    // Pinch-zoom state
    public float secondPointerX;
    public float secondPointerY;
    /**
     * Focus of the previous zoom step; zoomTo moves the document by the shift from this point to
     * the new focus.
     */
    public float focusX;
    public float focusY;
    /**
     * Finger distance at the last manual pinch step; 0 means onTouch is not tracking the span and
     * onScale zooms instead.
     */
    public float startSpan;
    /**
     * Pointer id of the finger left after a pinch; -1 when there is none.
     */
    public int secondPointerId = -1;
    /**
     * Set when a second finger lands and exactly two are down; it tells onScaleBegin to first
     * align the focus from the midpoint stored at that moment.
     */
    public boolean pinching;
    /**
     * Fingers still down after this event; on ACTION_POINTER_UP the lifting pointer is already
     * subtracted.
     */
    public int pointerCount;

    /**
     * Set once per gesture by onScaleBegin and, unlike zooming, kept until the gesture ends, so
     * the touch end knows to clamp offsets and resume rendering.
     */
    public boolean scaleInProgress = false;
    /**
     * Set on ACTION_DOWN when the fling controller is flinging; it makes onTouch cancel the
     * detectors so that a touch which stops a fling is not taken as a tap.
     */
    public boolean longPressPending;

    // Last vertical scroll distance
    public float lastScrollY = 0.0F;

    /**
     * Created on the first text read during a handle drag and reused afterwards; its iterator
     * receives the page text.
     */
    public BreakIterator wordBreaker;
    /**
     * Text of the page under the finger, read during a handle drag.
     */
    public String selectedText;

    /**
     * Both detectors report back to this instance, and registering as the touch listener routes
     * every view event to onTouch. The long-press detector posts to the main looper and starts
     * with a fresh generation counter.
     */
    public PdfGestureHandler(PDFView pdfView, PdfScrollAnimator flingController) {
        this.pdfView = pdfView;
        this.flingController = flingController;
        this.textSelector = new LinkTapController(pdfView);
        final TaskRunner detector = new TaskRunner();
        detector.key = new Handler(Looper.getMainLooper());
        detector.counter = new AtomicInteger();
        detector.target = pdfView;
        this.longPressHandler = detector;

        gestureDetector = new GestureDetector(pdfView.getContext(), this);
        scaleDetector = new ScaleGestureDetector(pdfView.getContext(), this);
        pdfView.setOnTouchListener(this);
    }

    // ==================== Touch entry point ====================

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When disabled, returning false leaves the event unconsumed and no state is touched.
        if (!enabled) {
            return false;
        }

        final int action = event.getActionMasked();
        // A second finger or a cancel ends any scheduled long-press lookup.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
            longPressHandler.cancel();
        }

        // Coordinates of pointer index 0; the drag move branch overwrites them with the active
        // pointer's position.
        downX = event.getX();
        downY = event.getY();

        // --- Handle drag (text selection handles) ---
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture clears whatever the previous one left: a pending long press, any
            // handle drag and the pinch bookkeeping.
            longPressHandler.cancel();

            endTouch();
            pinching = false;
            zooming = false;
            scaleInProgress = false;
            startSpan = 0f;
            secondPointerId = -1;
            startX = downX;
            startY = downY;

            // A press can start a handle drag only while pdfView.hasSelection is set. C is tested before D,
            // so C wins when both bounds contain the point, and the bounds are compared with the
            // position truncated to int.
            if (pdfView.hasSelection) {
                if (pdfView.handleLeft.getBounds().contains((int) startX, (int) startY)) {
                    activeHandle = pdfView.handleLeft;
                    startOffset.set(pdfView.handleLeftPos.left, pdfView.handleLeftPos.bottom);
                } else if (pdfView.handleRight.getBounds().contains((int) startX, (int) startY)) {
                    activeHandle = pdfView.handleRight;
                    startOffset.set(pdfView.handleRightPos.right, pdfView.handleRightPos.bottom);
                }

                // A hit starts the drag at once, and beginTouch also cancels the detectors so that
                // no tap or long press follows.
                if (activeHandle != null) {
                    beginTouch(event);
                }
            }
        }

        // During a drag every event ends here with true, so the scale and gesture detectors never
        // see it.
        if (dragging) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endTouch();
            } else if (action == MotionEvent.ACTION_POINTER_UP &&
                    event.getPointerId(event.getActionIndex()) == activePointerId) {
                // If the dragging finger lifts while another stays down, dragging stays set but
                // the pointer and handle are dropped, so later moves do nothing until ACTION_UP or
                // ACTION_CANCEL.
                activePointerId = -1;
                activeHandle = null;
            } else if (action == MotionEvent.ACTION_MOVE) {
                final int index = event.findPointerIndex(activePointerId);
                // Moves are ignored when the active pointer is gone, pdfView.hasSelection is clear, there is
                // no layout pdfFile, or recycled is set.
                if (index >= 0 && pdfView.hasSelection && pdfView.pdfFile != null && !pdfView.isRecycled()) {
                    downX = event.getX(index);
                    downY = event.getY(index);
                    if (activeHandle != null) {
                        pdfView.setSelectionDragging(true);

                        handleOffset = activeHandle == pdfView.handleLeft ? pdfView.lineHeightLeft : pdfView.lineHeightRight;

                        // The finger's travel is divided by the zoom to get document units: moving
                        // 60 px at zoom 2 shifts the anchor by 30. The result is stored in
                        // pdfView.handleDragPoint.
                        final float offsetX = startOffset.x + (downX - startX) / pdfView.getZoom();
                        final float offsetY = startOffset.y + (downY - startY) / pdfView.getZoom();
                        pdfView.handleDragPoint.set(offsetX, offsetY);

                        // Dragging the left handle updates the selection start; dragging the right one
                        // updates its end.
                        final boolean start = activeHandle == pdfView.handleLeft;

                        // The touch point is moved into document space by adding the negated
                        // current offsets. The page is looked up along Y when swipeVertical is set and along
                        // X otherwise.
                        final float textX = -pdfView.getCurrentXOffset() + downX;
                        final float textY = -pdfView.getCurrentYOffset() + downY;

                        final int page = pdfView.pdfFile.findFocusPage(pdfView.isSwipeVertical() ? textY - handleOffset : textX, pdfView.getZoom());

                        // The character is looked up at the point the handle refers to, above the finger
                        final float handleY = downY - handleOffset;

                        // Stays -1, meaning no character, when the layout, the native page or a
                        // matching text page is missing.
                        int charIndex = -1;

                        final PdfFile layout = pdfView.pdfFile;
                        if (layout != null) {
                            final float textX2 = -pdfView.getCurrentXOffset() + downX;
                            final float textY2 = -pdfView.getCurrentYOffset() + handleY;

                            final int handlePage = layout.findFocusPage(pdfView.isSwipeVertical() ? textY2 : textX2, pdfView.getZoom());
                            final SizeF pageSize = layout.getScaledPageSize(handlePage, pdfView.getZoom());
                            // Null when no native page is held for this page; then no lookup
                            // happens.
                            final Long pagePtr = layout.pdfDocument.mNativePagesPtr.get(layout.documentPage(handlePage));

                            if (pagePtr != null) {
                                final float pointX = -pdfView.getCurrentXOffset() + downX;
                                final float pointY = -pdfView.getCurrentYOffset() + handleY;

                                // The text page is fetched for the page under the handle point.
                                // Every failure, including a -1 pointer or null text, leaves 0.
                                long textPtr;
                                if (pdfView.pdfFile == null) {
                                    textPtr = 0L;
                                } else {
                                    final int page2 = pdfView.pdfFile.findFocusPage(pdfView.isSwipeVertical() ? pointY : pointX, pdfView.getZoom());

                                    if (pdfView != null && pdfView.pdfFile != null && pdfView.pdfFile.pdfiumCore != null && page2 >= 0 && page2 < pdfView.getPageCount()) {
                                        textPtr = pdfView.pdfFile == null ? 0L : pdfView.pdfFile.getTextPagePtr(page2);

                                        if (textPtr != 0L && textPtr != -1L) {
                                            final String text = pdfView.pdfFile.pdfiumCore.getText(textPtr);
                                            if (text != null) {
                                                selectedText = text;

                                                // Built once and reused across moves.
                                                if (wordBreaker == null) {
                                                    wordBreaker = BreakIterator.getWordInstance();
                                                }

                                                String toBreak = selectedText;
                                                wordBreaker.setText(toBreak);
                                            } else {
                                                textPtr = 0L;
                                            }
                                        } else {
                                            textPtr = 0L;
                                        }
                                    } else {
                                        textPtr = 0L;
                                    }
                                }

                                // A lookup runs only on the text page that the current selection
                                // belongs to, or on any text page when it has none yet. A different
                                // or missing text page gives -1.
                                final long selectionTextPtr = pdfView.selection.textPtr;
                                if (selectionTextPtr != 0L && textPtr != selectionTextPtr || textPtr == 0L) {
                                    charIndex = -1;
                                } else {
                                    // The character is located by the handle point's distance from
                                    // the page's corner, with both page offsets taken at the
                                    // current zoom.
                                    final int tx = (int) (pdfView.isSwipeVertical() ? layout.getSecondaryPageOffset(handlePage, pdfView.getZoom()) : layout.getPageOffset(handlePage, pdfView.getZoom()));
                                    final int ty = (int) (pdfView.isSwipeVertical() ? layout.getPageOffset(handlePage, pdfView.getZoom()) : layout.getSecondaryPageOffset(handlePage, pdfView.getZoom()));
                                    charIndex = layout.pdfiumCore.nativeGetCharIndexAtCoord(pagePtr, pageSize.getWidth(),
                                            pageSize.getHeight(), textPtr, Math.abs(textX2 - tx), Math.abs(textY2 - ty),
                                            100.0, 100.0);
                                }
                            }
                        }

                        // changing stays true around the updates and the redraw, and
                        // dispatchChange fires only when the page or the index actually differs.
                        pdfView.selectionChanging = true;
                        if (charIndex >= 0) {
                            if (start) {
                                if (page != pdfView.selectionStartPage || charIndex != pdfView.selectionStart) {
                                    pdfView.selectionStartPage = page;
                                    pdfView.selectionStart = charIndex;
                                    pdfView.onSelectionChanged();
                                }
                            } else {
                                // The end side stores charIndex + 1, so B sits one past the
                                // touched character; comparing against charIndex + 1 avoids
                                // repeated dispatches.
                                if (page != pdfView.selectionEndPage || charIndex + 1 != pdfView.selectionEnd) {
                                    pdfView.selectionEndPage = page;
                                    pdfView.selectionEnd = charIndex + 1;
                                    pdfView.onSelectionChanged();
                                }
                            }
                        }

                        pdfView.invalidate();
                        pdfView.selectionChanging = false;
                    }
                }
            }

            // Redraws even for events that end or pause the drag.
            pdfView.invalidate();

            return true;
        }
        // --- End handle drag ---

        if (action == MotionEvent.ACTION_DOWN) {
            // A touch that lands during a fling is marked so that the detector feed below can keep
            // it from becoming a tap.
            longPressPending = flingController.isFlinging();
            final PdfScrollAnimator animator = pdfView.scrollAnimator;
            final boolean animating;
            // Whether anything was animating is read before everything is stopped, because
            // stopping clears these flags.
            if (!animator.flinging && !animator.pageFlinging) {
                final ValueAnimator running = animator.zoomAnimator;
                animating = running != null && running.isStarted();
            } else {
                animating = true;
            }

            // Stop every running animation so the finger takes over
            final ValueAnimator zoomAnimator = animator.zoomAnimator;
            // The zoom animator is detached and its listeners removed before cancel, so its cancel
            // and end callbacks never run. A scrollAnimation is halted through its flag; without
            // one, the scroller is force-finished.
            animator.zoomAnimator = null;
            animator.pageFlinging = false;
            animator.flinging = false;
            if (animator.scrollAnimation == null) {
                animator.scroller.forceFinished(true);
            } else {
                animator.scrollAnimation.running = false;
            }
            if (zoomAnimator != null) {
                zoomAnimator.removeAllUpdateListeners();
                zoomAnimator.removeAllListeners();
                zoomAnimator.cancel();
            }

            // Rendering, paused by the zoom animation, goes on once an animation was interrupted.
            if (animating) {
                pdfView.setRenderPaused(false);
            }

            this.wasAnimating = animating;
        }

        final int action2 = event.getActionMasked();
        final int count = event.getPointerCount();
        // Example: with two fingers down and one lifting, getPointerCount is 2 but pointerCount
        // becomes 1.
        pointerCount = count - (action2 == MotionEvent.ACTION_POINTER_UP ? 1 : 0);
        if (action2 == MotionEvent.ACTION_POINTER_DOWN) {
            // A new pointer resets manual span tracking. With exactly two fingers, their midpoint
            // becomes the focus onScaleBegin starts from; a third finger clears pinching.
            secondPointerId = -1;
            startSpan = 0f;
            pinching = (count == 2);
            if (pinching) {
                focusX = 0.5f * (event.getX(0) + event.getX(1));
                focusY = 0.5f * (event.getY(0) + event.getY(1));
            }
        } else if (count == 2 && (action2 == MotionEvent.ACTION_MOVE || action2 == MotionEvent.ACTION_POINTER_UP)) {
            // In a manual pinch, each move zooms by the ratio of the new span to the last one and
            // then stores the new span, so the steps multiply. Fingers going from 200 px to 220 px
            // apart give zoomTo(1.1) about their midpoint. A zero or non-finite span is skipped.
            if (startSpan > 0f) {
                final float x1 = event.getX(0);
                final float x2 = event.getX(1);
                final float y1 = event.getY(0);
                final float y2 = event.getY(1);
                final float span = (float) Math.hypot(x2 - x1, y2 - y1);
                if (span > 0f && Float.isFinite(span)) {
                    zoomTo(span / startSpan, 0.5f * (x1 + x2), 0.5f * (y1 + y2));
                    startSpan = span;
                }
            }
            if (action2 == MotionEvent.ACTION_POINTER_UP) {
                if (scaleInProgress) {
                    // When one of two fingers lifts after scaling began, the other one (index 1 -
                    // actionIndex) becomes the panning finger, and its position becomes the
                    // reference point.
                    final int index = 1 - event.getActionIndex();
                    secondPointerId = event.getPointerId(index);
                    secondPointerX = event.getX(index);
                    secondPointerY = event.getY(index);
                }
                startSpan = 0f;
                pinching = false;
            }
        } else if (secondPointerId != -1 &&
                (action2 == MotionEvent.ACTION_MOVE || action2 == MotionEvent.ACTION_UP)) {
            // The finger left after a pinch pans the document by its own movement until it lifts.
            final int index = event.findPointerIndex(secondPointerId);
            if (index >= 0) {
                final float x = event.getX(index);
                final float y = event.getY(index);
                if (pdfView.getZoom() != pdfView.getMinZoom() || pdfView.isSwipeEnabled() && !pdfView.selectionDragging) {
                    final float dx = x - secondPointerX;
                    final float dy = y - secondPointerY;
                    if (pdfView.pdfFile != null && Float.isFinite(dx) && Float.isFinite(dy)) {
                        // Pan with the finger that stays after a pinch
                        final float cx = pdfView.getCurrentXOffset();
                        final float minX = pdfView.getMinXOffset();
                        final float maxX = pdfView.getWidth();
                        final float mx = PDFView.clamp(cx + dx, minX, maxX);
                        // Each axis moves by the delta but never beyond mx, the value k gives for
                        // the target and limits, and never backwards. With cx 0 and dx 30, an mx
                        // of 20 gives 20 and an mx of -5 gives 0.
                        final float nx = dx > 0 ? Math.max(cx, Math.min(cx + dx, mx)) : Math.min(cx, Math.max(cx + dx, mx));
                        final float cy = pdfView.getCurrentYOffset();
                        final float minY = pdfView.getMinYOffset();
                        final float maxY = pdfView.getHeight();
                        final float my = PDFView.clamp(cy + dy, minY, maxY);
                        final float ny = dy > 0 ? Math.max(cy, Math.min(cy + dy, my)) : Math.min(cy, Math.max(cy + dy, my));
                        // The view is moved and H called only when at least one axis changed.
                        if (nx != pdfView.getCurrentXOffset() || ny != pdfView.getCurrentYOffset()) {
                            pdfView.moveTo(nx, ny, true);
                            pdfView.invalidate();
                        }
                    }
                }
                // The reference point follows the finger even when no pan happened, so deltas
                // never accumulate.
                secondPointerX = x;
                secondPointerY = y;
            }
        }

        // Delivering events to ScaleGestureDetector and GestureDetector
        final int lastAction = event.getActionMasked();
        // After a touch that stopped a fling, ACTION_DOWN is preceded by a cancel that resets both
        // detectors. An ACTION_UP without scrolling is replaced by a cancel, so no tap, double tap
        // or long press is reported. A second finger, a cancel or an up ends this mode.
        if (longPressPending) {
            if (lastAction == MotionEvent.ACTION_DOWN) {
                sendCancelEvent(event);
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
            } else if (lastAction == MotionEvent.ACTION_UP && !scrolling) {
                longPressPending = false;
                sendCancelEvent(event);
            } else {
                if (lastAction == MotionEvent.ACTION_POINTER_DOWN ||
                        lastAction == MotionEvent.ACTION_CANCEL ||
                        lastAction == MotionEvent.ACTION_UP) {
                    longPressPending = false;
                }
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
            }
        } else {
            // onTouch ignores the detectors' return values and always consumes the event.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }
        pdfView.invalidate();

        // Only ACTION_UP and ACTION_CANCEL go on to the gesture-end handling.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }

        // Handle touch end
        pdfView.setSelectionDragging(false);
        // Exactly one ending runs: after a scale, after a scroll, or otherwise, for a tap or a
        // still press.
        final boolean scaled = scaleInProgress;
        if (scaled) {
            // Clamp offsets after scaling
            if (pdfView.pdfFile != null) {
                // Offsets are passed through k with the limits getMinXOffset() and width, and
                // getMinYOffset() and height, and the view is moved only if that changed them.
                // Rendering, paused in onScaleBegin, is then resumed.
                final float offsetX = PDFView.clamp(pdfView.getCurrentXOffset(), pdfView.getMinXOffset(), pdfView.getWidth());
                final float offsetY = PDFView.clamp(pdfView.getCurrentYOffset(), pdfView.getMinYOffset(), pdfView.getHeight());
                if (offsetX != pdfView.getCurrentXOffset() || offsetY != pdfView.getCurrentYOffset()) {
                    pdfView.moveTo(offsetX, offsetY, true);
                }
                pdfView.setRenderPaused(false);
                pdfView.loadPages();
            }
            // Initiate fade out of animated scroll handle
            final PdfScrollHandle handle = pdfView.getScrollHandle();
            if (handle != null && handle.shown()) {
                handle.hideDelayed();
            }
        } else if (scrolling) {
            // loadPages() and performPageSnap() are skipped while a fling is still running.
            if (!flingController.isFlinging()) {
                pdfView.loadPages();
            }
            // Initiate fade out of animated scroll handle
            final PdfScrollHandle handle = pdfView.getScrollHandle();
            if (handle != null && handle.shown()) {
                handle.hideDelayed();
            }
            if (!flingController.isFlinging()) {
                pdfView.performPageSnap();
            }
            // lastScrollY holds the last distanceY, which is negative when the finger moved down.
            // A downward step of at least 10 px that ends on page 0 shows the pull view.
            if (lastScrollY <= -10f && pdfView.getCurrentPage() == 0) {
                if (pdfView.pullView != null) {
                    pdfView.pullView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A touch that only stopped an animation calls loadPages() if no fling or zoom animation is
            // running by now.
            final boolean wasAnimating = this.wasAnimating;
            this.wasAnimating = false;
            if (wasAnimating && !scaled) {
                if (!flingController.flinging && !flingController.pageFlinging) {
                    final ValueAnimator animator = flingController.zoomAnimator;
                    if (animator == null || !animator.isStarted()) {
                        pdfView.loadPages();
                    }
                }
            }
        }
        // Per-gesture state is cleared for the next ACTION_DOWN; dragging and longPressPending are
        // reset in other places.
        wasAnimating = false;
        scrolling = false;
        pinching = false;
        zooming = false;
        scaleInProgress = false;
        startSpan = 0f;
        secondPointerId = -1;

        return true;
    }

    // ==================== Touch begin/end ====================

    public void beginTouch(MotionEvent event) {
        // Starts a handle drag, from ACTION_DOWN or from a long press. The drag follows the
        // pointer at index 0, animations stop, and the detectors receive a cancel so that the
        // gesture they were tracking is dropped.
        dragging = true;
        longPressPending = false;

        activePointerId = event.getPointerId(0);
        // set new start values
        startX = downX = event.getX();
        startY = downY = event.getY();

        pdfView.setSelectionDragging(true);
        scrolling = false;

        flingController.stopAll();
        sendCancelEvent(event);

        // Parents are asked not to intercept, so that a handle drag is not taken over as a parent
        // scroll; endTouch lifts this request.
        if (pdfView.getParent() != null) {
            pdfView.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // As at the touch end, an interrupted animation leads to loadPages() once no fling or zoom
        // animation is running.
        final boolean wasAnimating = this.wasAnimating;
        this.wasAnimating = false;
        if (wasAnimating && !scaleInProgress && !flingController.flinging && !flingController.pageFlinging) {
            final ValueAnimator animator = flingController.zoomAnimator;
            if (animator == null || !animator.isStarted()) {
                pdfView.loadPages();
            }
        }
    }

    public void sendCancelEvent(MotionEvent event) {
        // A copy is cancelled and fed to both detectors, so the caller's event stays unchanged;
        // recycling in finally releases the copy even if a detector throws.
        final MotionEvent cancelEvent = MotionEvent.obtain(event);
        try {
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            scaleDetector.onTouchEvent(cancelEvent);
            gestureDetector.onTouchEvent(cancelEvent);
        } finally {
            cancelEvent.recycle();
        }
    }

    public void endTouch() {
        // Interception is re-enabled only when beginTouch had disabled it.
        if (dragging && pdfView.getParent() != null) {
            pdfView.getParent().requestDisallowInterceptTouchEvent(false);
        }
        dragging = false;
        activePointerId = -1;
        activeHandle = null;
        pdfView.setSelectionDragging(false);
    }

    // ==================== GestureDetector.OnGestureListener ====================

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Clears the selection when pdfView.hasSelection is set, then starts a drag with no handle. Moves are then
        // consumed without panning or flinging until the finger lifts.
        if (pdfView.hasSelection) {
            pdfView.clearSelection();
        }
        beginTouch(e);

        final TaskRunner detector = longPressHandler;
        final float x = e.getX();
        final float y = e.getY();
        // If the press lies inside a page, a lookup at the page-local point is queued on the
        // detector's executor, and the callback is given this handler.
        final LongPressCallback callback = new LongPressCallback((byte) 19, this);
        detector.cancel();
        final PdfFile layout = ((PDFView) detector.target).pdfFile;
        // Skipped when the detector is disabled, there is no layout, recycled is set, or the position is
        // not finite.
        if (detector.active && layout != null && !((PDFView) detector.target).isRecycled() && Float.isFinite(x) && Float.isFinite(y)) {
            final float currentXOffset = ((PDFView) detector.target).getCurrentXOffset();
            final float currentYOffset = ((PDFView) detector.target).getCurrentYOffset();
            final float zoom = ((PDFView) detector.target).getZoom();
            final boolean vertical = ((PDFView) detector.target).isSwipeVertical();
            final float docX = x - currentXOffset;
            final float docY = y - currentYOffset;
            final int page = layout.findFocusPage(vertical ? docY : docX, zoom);
            if (page >= 0 && page < layout.pageCount) {
                final SizeF pageSize = layout.getPageSize(page);
                final SizeF scaledSize = layout.getScaledPageSize(page, zoom);
                if (Float.isFinite(zoom) && !(zoom <= 0.0F) && Float.isFinite(scaledSize.getWidth())
                        && Float.isFinite(scaledSize.getHeight()) && !(pageSize.getWidth() <= 0.0F)
                        && !(pageSize.getHeight() <= 0.0F) && !(scaledSize.getWidth() <= 0.0F)
                        && !(scaledSize.getHeight() <= 0.0F)) {
                    // On a vertical layout, X comes from the secondary offset and Y from the main
                    // one; on other layouts they swap, and both are truncated to int. For example,
                    // docY 2500 with a page starting at 2400 gives localY 100. A point outside 0
                    // to the scaled page size is ignored.
                    final int pageX = (int) (vertical ? layout.getSecondaryPageOffset(page, zoom) : layout.getPageOffset(page, zoom));
                    final float pageY = vertical ? layout.getPageOffset(page, zoom) : layout.getSecondaryPageOffset(page, zoom);
                    final float localX = docX - pageX;
                    final float localY = docY - (int) pageY;
                    if (!(localX < 0.0F) && !(localY < 0.0F) && !(localX > scaledSize.getWidth())
                            && !(localY > scaledSize.getHeight())) {
                        final int width = ((PDFView) detector.target).getWidth();
                        final int height = ((PDFView) detector.target).getHeight();
                        // The generation read now travels with the task, together with the
                        // offsets, zoom and view size captured at press time, so the task never
                        // reads the live view.
                        final int generation = ((AtomicInteger) detector.counter).get();
                        // One worker thread, created on first use. The unbounded queue holds later
                        // requests, and because core timeout is allowed, the thread ends after 30
                        // idle seconds.
                        if (detector.executor == null) {
                            final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS,
                                    new LinkedBlockingQueue<Runnable>(), work -> {
                                        Thread thread = new Thread(work, "PDF word selection");
                                        thread.setDaemon(true);
                                        return thread;
                                    });
                            detector.executor = executor;
                            executor.allowCoreThreadTimeOut(true);
                        }
                        detector.handle = ((ThreadPoolExecutor) detector.executor)
                                .submit(new PdfWordSelectionTask(detector, generation, layout, page, localX, localY, scaledSize,
                                        pageSize, zoom, currentXOffset, currentYOffset, vertical, width, height, callback));
                    }
                }
            }
        }
        pdfView.callbacks.getClass();
    }

    // ==================== Scale ====================

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The detector zooms here only until onScaleBegin records a two-finger span; after that
        // onTouch drives the zoom and this just keeps the detector running.
        if (startSpan == 0f) {
            zoomTo(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Refused during a handle drag, or while a finger left over from a pinch is panning.
        if (!dragging && secondPointerId == -1) {
            zooming = true;
            if (startSpan > 0f) {
                return true;
            }
            // The first scale of a gesture stops animations and pauses rendering;
            // the touch end resumes it.
            if (!scaleInProgress) {
                flingController.stopAll();
                pdfView.setRenderPaused(true);
                scaleInProgress = true;
            }
            // With exactly two fingers, the span is recorded and zooming passes to onTouch. If the
            // second finger has just landed, zoomTo(1) at the detector focus pans by the gap
            // between the stored midpoint and this focus without changing the zoom.
            if (pointerCount == 2) {
                startSpan = detector.getCurrentSpan();
                if (pinching) {
                    zoomTo(1f, detector.getFocusX(), detector.getFocusY());
                }
            }
            pinching = false;
            // The focus is stored for later zoomTo steps, including the onScale path when no span
            // is recorded.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Only zooming clears here; scaleInProgress lasts until the touch ends, so the end logic
        // still sees that a scale happened.
        zooming = false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Ignored during a handle drag or a scale, when swiping is off, or while a selection
        // handle is dragged.
        if (!dragging && !scaleInProgress && pdfView.isSwipeEnabled() && !pdfView.selectionDragging) {
            // With page fling on, a fling either scrolls within a page larger than the view or moves to
            // the next or previous page.
            if (pdfView.isPageFlingEnabled()) {
                final float pageStart = -pdfView.pdfFile.getPageOffset(pdfView.getCurrentPage(), pdfView.getZoom());
                final float pageEnd = pageStart - pdfView.pdfFile.getPageLength(pdfView.getCurrentPage(), pdfView.getZoom());
                final boolean pageExceedsView;
                if (pdfView.isSwipeVertical()) {
                    // For page currentPage at currentZoom, the page exceeds the view when it starts before the
                    // current offset and ends past the far view edge.
                    pageExceedsView = pageStart > pdfView.getCurrentYOffset() && pageEnd < pdfView.getCurrentYOffset() - pdfView.getHeight();
                } else {
                    pageExceedsView = pageStart > pdfView.getCurrentXOffset() && pageEnd < pdfView.getCurrentXOffset() - pdfView.getWidth();
                }
                // The fling is then bounded to the touched page along the main axis. For example,
                // a vertical page from -1000 to -3000 in an 800 px view gives Y limits of -2200 to
                // -1000, while the cross axis spans the widest page.
                if (pageExceedsView) {
                    // Fling inside the touched page
                    final int currentX = (int) pdfView.getCurrentXOffset();
                    final int currentY = (int) pdfView.getCurrentYOffset();
                    final PdfFile layout = pdfView.pdfFile;
                    final float docX = -pdfView.getCurrentXOffset() + downX;
                    final float docY = -pdfView.getCurrentYOffset() + downY;
                    final int page = layout.findFocusPage(pdfView.isSwipeVertical() ? docY : docX, pdfView.getZoom());
                    final float touchedStart = -layout.getPageOffset(page, pdfView.getZoom());
                    final float touchedEnd = touchedStart - layout.getPageLength(page, pdfView.getZoom());
                    final float minX;
                    final float maxX;
                    final float minY;
                    final float maxY;
                    if (pdfView.isSwipeVertical()) {
                        minX = -(layout.getOptimalPageWidth() * pdfView.getZoom() - pdfView.getWidth());
                        maxX = 0f;
                        minY = touchedEnd + pdfView.getHeight();
                        maxY = touchedStart;
                    } else {
                        minX = touchedEnd + pdfView.getWidth();
                        maxX = touchedStart;
                        minY = -(layout.getOptimalPageHeight() * pdfView.getZoom() - pdfView.getHeight());
                        maxY = 0f;
                    }
                    flingController.startFlingAnimation(currentX, currentY, (int) velocityX, (int) velocityY,
                            (int) minX, (int) maxX, (int) minY, (int) maxY);
                    return true;
                }
                // A fling that is not mainly along the main axis is consumed and does nothing.
                final float vx = Math.abs(velocityX);
                final float vy = Math.abs(velocityY);
                if (pdfView.isSwipeVertical()) {
                    if (!(vy > vx)) {
                        return true;
                    }
                } else {
                    if (!(vx > vy)) {
                        return true;
                    }
                }
                final int direction;
                if (pdfView.isSwipeVertical()) {
                    // A positive velocity, meaning the finger moved down or right, steps back one
                    // page; a negative one steps forward.
                    direction = velocityY > 0 ? -1 : 1;
                } else {
                    direction = velocityX > 0 ? -1 : 1;
                }
                // The page is found at the offset moved back by zoom times the gesture's travel.
                // It is then stepped by direction, clamped to 0 through count minus 1, and
                // animated to. Without a start event nothing moves.
                if (e1 != null) {
                    final float delta = pdfView.isSwipeVertical() ? e2.getY() - e1.getY() : e2.getX() - e1.getX();
                    final int currentPage = pdfView.findFocusPage(
                            pdfView.getCurrentXOffset() - pdfView.getZoom() * delta,
                            pdfView.getCurrentYOffset() - pdfView.getZoom() * delta);
                    final int targetPage = Math.max(0, Math.min(pdfView.getPageCount() - 1, currentPage + direction));
                    final float offset = pdfView.snapOffsetForPage(targetPage);
                    flingController.animateToOffset(-offset, true);
                }
            } else {
                // A free fling over the whole document: the upper bounds are 0 and the lower
                // bounds are minus the content size beyond the view. For example, a 5000 px
                // document in an 800 px high view gives a minimum Y of -4200.
                final int currentX = (int) pdfView.getCurrentXOffset();
                final int currentY = (int) pdfView.getCurrentYOffset();
                final PdfFile layout = pdfView.pdfFile;
                final float minX;
                final float contentHeight;
                final int viewHeight;
                if (pdfView.isSwipeVertical()) {
                    minX = -(layout.getOptimalPageWidth() * pdfView.getZoom() - pdfView.getWidth());
                    contentHeight = layout.getDocLength(pdfView.getZoom());
                    viewHeight = pdfView.getHeight();
                } else {
                    minX = -(layout.getDocLength(pdfView.getZoom()) - pdfView.getWidth());
                    contentHeight = layout.getOptimalPageHeight() * pdfView.getZoom();
                    viewHeight = pdfView.getHeight();
                }
                final float minY = -(contentHeight - viewHeight);
                flingController.startFlingAnimation(currentX, currentY, (int) velocityX, (int) velocityY,
                        (int) minX, 0, (int) minY, 0);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Handles single-finger panning only, outside a handle drag or a scale.
        if (!dragging && !zooming && !scaleInProgress && e2.getPointerCount() <= 1) {
            // The pull view is hidden while a selection handle is dragged and shown otherwise.
            if (pdfView.selectionDragging) {
                if (pdfView.pullView != null) {
                    pdfView.pullView.setVisibility(View.GONE);
                }
            } else {
                if (pdfView.pullView != null) {
                    pdfView.pullView.setVisibility(View.VISIBLE);
                }
            }

            if (!pdfView.selectionDragging) {
                scrolling = true;
                // The offsets before the move are kept to measure how far the view really moved.
                final float cx = pdfView.getCurrentXOffset();
                final float cy = pdfView.getCurrentYOffset();
                if (pdfView.getZoom() != pdfView.getMinZoom() || pdfView.isSwipeEnabled() && !pdfView.selectionDragging) {
                    // GestureDetector's distance is previous minus current, so subtracting it
                    // moves the content along with the finger.
                    pdfView.moveTo(pdfView.getCurrentXOffset() + -distanceX, pdfView.getCurrentYOffset() + -distanceY, true);
                }
                // The reading chrome is updated only when pdfView.hasSelection is clear. On a swipeVertical layout, both
                // this step and the whole gesture must also be more vertical than horizontal.
                if (!zooming && !pdfView.hasSelection && (!pdfView.isSwipeVertical() || e1 != null && Float.isFinite(distanceX)
                        && Float.isFinite(distanceY) && Float.isFinite(e1.getX()) && Float.isFinite(e1.getY())
                        && Float.isFinite(e2.getX()) && Float.isFinite(e2.getY())
                        && Math.abs(distanceY) > Math.abs(distanceX)
                        && Math.abs(e2.getY() - e1.getY()) > Math.abs(e2.getX() - e1.getX()))) {
                    final float dx = cx - pdfView.getCurrentXOffset();
                    final float dy = cy - pdfView.getCurrentYOffset();
                    // Moves under half a pixel on both axes are ignored.
                    if (Math.abs(dx) >= 0.5f || Math.abs(dy) >= 0.5f) {
                        final ViewerListener cb = pdfView.scrollGestureListener;
                        if (cb != null) {
                            final ViewPdfActivity activity = cb.activity;
                            if (activity.hasLoadedDocument() && activity.resumed && !activity.isFinishing()
                                    && !activity.isDestroyed() && activity.canAutoChangeReadingChrome()) {
                                final ActivityViewPdfBinding viewBinding = activity.viewBinding;
                                if (!viewBinding.pdfView.isSwipeVertical() || viewBinding.appbar.searchview.isSearchOpen ||
                                        viewBinding.pdfView.hasSelection || !Float.isFinite(dx) || !Float.isFinite(dy)) {
                                    activity.resetPageState();
                                } else {
                                    if (Math.abs(dy) <= Math.abs(dx) || Math.abs(dy) < 0.5f) {
                                        activity.resetPageState();
                                    } else {
                                        // Vertical steps in one direction add up in lastZoom; a
                                        // pause of more than 120 ms or a change of direction
                                        // restarts the sum. Positive dy with systemUiVisible
                                        // counts towards 32 dp, negative dy without it counts
                                        // towards 40 dp, and any other step zeroes the sum.
                                        final long uptimeMillis = SystemClock.uptimeMillis();
                                        final int sign = dy > 0f ? 1 : -1;
                                        final long lastTime = activity.scrollTimestamp;
                                        final boolean isNewInteraction = lastTime == 0L || uptimeMillis - lastTime > 120L;
                                        activity.scrollTimestamp = uptimeMillis;
                                        if (isNewInteraction || sign != activity.scrollSteps) {
                                            activity.scrollSteps = sign;
                                            activity.scrollOffset = 0f;
                                        }
                                        final boolean crossOfPx = sign > 0 && activity.systemUiVisible;
                                        final boolean crossUnderPx = sign < 0 && !activity.systemUiVisible;
                                        if (!crossOfPx && !crossUnderPx) {
                                            activity.scrollOffset = 0f;
                                        } else {
                                            activity.scrollOffset += Math.abs(dy);
                                            // For example, at density 2 the limit is 64 px or 80
                                            // px. With dy 10 px per event and the system UI
                                            // visible, the seventh event reaches 70 and calls
                                            // setReadingChrome(false).
                                            final float pxLimit = (crossOfPx ? 32.0f : 40.0f) * activity.getResources().getDisplayMetrics().density;
                                            if (!(activity.scrollOffset < pxLimit)) {
                                                activity.notifyChromeVisibility(crossUnderPx);
                                            }
                                        }
                                    }
                                }
                            } else {
                                activity.resetPageState();
                            }
                        }
                    }
                }
                if (!zooming) {
                    pdfView.invalidate();
                }
                // Kept for the touch end, which checks for a downward pull on the first page.
                lastScrollY = distanceY;
            }
        }
        return true;
    }

    // Not listening for this event
    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // With pdfView.hasSelection set, a tap only clears the selection and is consumed.
        if (pdfView.hasSelection) {
            pdfView.clearSelection();
            return true;
        }
        pdfView.callbacks.getClass();
        // Without a layout, the tap becomes a plain click.
        if (pdfView.pdfFile == null) {
            pdfView.performClick();
            return true;
        }
        // Taps during a zoom or a fling skip the text lookup and go on to the scroll-handle toggle
        // below.
        if (!zooming && !flingController.isFlinging()) {
            final float x = e.getX();
            final float y = e.getY();
            if (textSelector.onTap(x, y, false)) {
                return true;
            }
        }
        // Control autohide of scroll handle
        final PdfScrollHandle handle = pdfView.getScrollHandle();
        if (handle != null && !pdfView.documentFitsView()) {
            if (handle.shown()) {
                handle.hide();
            } else {
                handle.show();
            }
        }
        pdfView.performClick();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Returns false; taps are handled in onSingleTapConfirmed once a double tap is ruled out.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Ignored when double tap is off; during a zoom, scale or handle drag the event is consumed but
        // nothing happens.
        if (!pdfView.isDoubleTapEnabled()) {
            return false;
        }
        if (!zooming && !scaleInProgress && !dragging) {
            // Toggles between two levels. baseZoom is 1 clamped into the allowed range, and
            // midZoom is the view's mid zoom clamped between baseZoom and the 16 cap. With min 1,
            // mid 1.75 and max 3, zoom 1 targets 1.75 and zoom 1.75 targets 1; the 0.01 margin
            // treats a zoom just below mid as mid.
            final float minZoom = Math.min(1.0f, pdfView.getMinZoom());
            final float maxZoom = Math.min(16.0f, pdfView.getMaxZoom());
            final float baseZoom = Math.max(minZoom, Math.min(1.0f, maxZoom));
            final float midZoom = Math.max(baseZoom, Math.min(pdfView.getMidZoom(), maxZoom));
            final float newZoom = pdfView.getZoom() < midZoom - 0.01f ? midZoom : baseZoom;
            final float pivotX = e.getX();
            final float pivotY = e.getY();
            PdfScrollAnimator fc = pdfView.scrollAnimator;
            final float startZoom = pdfView.getZoom();
            // Running animations stop first. Then a 120 ms decelerating animator runs from currentZoom to
            // the target, and its listener pivots on the tap point.
            fc.stopAll();
            fc.zoomAnimator = ValueAnimator.ofFloat(startZoom, newZoom);
            fc.zoomAnimator.setInterpolator(new DecelerateInterpolator());
            final ZoomAnimationListener animator = new ZoomAnimationListener(fc, pivotX, pivotY);
            fc.zoomAnimator.addUpdateListener(animator);
            fc.zoomAnimator.addListener(animator);
            fc.zoomAnimator.setDuration(120L);
            fc.zoomAnimator.start();
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false; // Not used
    }

    /**
     * Scales the zoom by the given factor and moves the document so that the point
     * under the previous focus ends up under the new focus.
     */
    public void zoomTo(float scale, float focusX, float focusY) {
        // Non-finite or non-positive factors are ignored.
        if (!Float.isFinite(scale) || scale <= 0f) {
            return;
        }
        final float newZoom = scale * pdfView.getZoom();
        // The new zoom is clamped between min(1, min zoom) and min(16, max zoom); for example,
        // zoom 2 times 1.5 gives 3 unless the max is lower.
        final float clampedZoom = Math.max(Math.min(1.0f, pdfView.getMinZoom()), Math.min(Math.min(16.0f, pdfView.getMaxZoom()), newZoom));
        // Nothing happens when neither the zoom nor the focus changes.
        if (clampedZoom != pdfView.getZoom() || this.focusX != focusX || this.focusY != focusY) {
            final float previousFocusX = this.focusX;
            final float previousFocusY = this.focusY;
            if (pdfView.pdfFile != null && Float.isFinite(clampedZoom) && clampedZoom > 0f
                    && Float.isFinite(previousFocusX) && Float.isFinite(previousFocusY)
                    && Float.isFinite(focusX) && Float.isFinite(focusY)) {
                // Each point's distance from the old focus grows by ratio and is placed relative
                // to the new focus, and page spacing grows the same way on the main axis. Without
                // spacing, an old focus of 100, currentXOffset of -50, ratio 1.5 and new focus 100 give offsetX
                // = 100 - 150 * 1.5 = -125, which keeps the same content under the finger.
                final float ratio = clampedZoom / pdfView.getZoom();
                final float spacingShift = (ratio - 1.0f) * pdfView.pdfFile.pageSpacing;
                final float offsetX = focusX - (previousFocusX - pdfView.getCurrentXOffset()) * ratio + (pdfView.isSwipeVertical() ? 0f : spacingShift);
                final float offsetY = focusY - (previousFocusY - pdfView.getCurrentYOffset()) * ratio + (pdfView.isSwipeVertical() ? spacingShift : 0f);
                // zoomTo runs only on a real zoom change, but x runs even when only the focus moved,
                // which pans the view.
                if (clampedZoom != pdfView.getZoom()) {
                    pdfView.zoomTo(clampedZoom);
                }
                pdfView.moveTo(offsetX, offsetY, true);
            }
            // The focus is stored even when the move was skipped, so the next step starts from
            // this point.
            this.focusX = focusX;
            this.focusY = focusY;
            pdfView.invalidate();
        }
    }
}
