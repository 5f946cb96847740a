/*
 * A small grip view kept at the top-end (vertical) or bottom-start (horizontal) edge of a host
 * FrameLayout. Its position along that edge shows a progress value from 0 to 1. Callers attach it
 * with attachTo, then set the position as a page and total through setPage, or as a fraction
 * through setScrollProgress or queueScrollProgress. Progress that arrives before the layout is
 * ready is kept in deferredProgress and replayed by posted tasks. A drag turns raw screen pointer
 * positions into a clamped offset and a fraction. When the touch ends, the fraction goes to the
 * progress listener, or is turned into a 1-based page for the page listener. A touch delegate on
 * the host widens the hit area, and scheduleHide posts hideRunnable one second after activity.
 */
package net.telrario.officereader.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import unnamed.FrameTask;
import unnamed.HandleTouchDelegate;
import unnamed.HideTask;
import unnamed.NightModeDelegate;
import unnamed.RunnableDispatcher;
import unnamed.ScrollProgressTask;
import unnamed.ScrollTask;

/**
 * Draggable handle that tracks the scroll position of a document, either vertically or horizontally,
 * and lets the user change it by dragging.
 */
public class OfficeScrollHandle extends View {
    public static final int INITIAL_STATE = 0;

    public interface OnPageSelectedListener {
        void onPageSelected(int pageIndex);
    }

    public interface OnScrollProgressSelectedListener {
        void onScrollProgressSelected(float progress);
    }

    public interface OnDragStateChangedListener {
        void onDragStateChanged(boolean dragging);
    }

    public OfficeScrollHandle.OnPageSelectedListener pageSelectedListener;
    public OfficeScrollHandle.OnScrollProgressSelectedListener scrollProgressListener;
    public OfficeScrollHandle.OnDragStateChangedListener dragStateListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Choreographer choreographer = Choreographer.getInstance();
    public final FrameTask frameCallback = new FrameTask((byte) 1, this);
    public final HideTask hideRunnable = new HideTask((byte) 12, this);

    public boolean vertical = true;
    /**
     * Records which method stored deferredProgress: true means setScrollProgress, false means
     * queueScrollProgress. applyDeferredProgress replays through the matching one.
     */
    public boolean applyImmediately = true;
    /**
     * When true, the handle counts as navigable whatever pageCount is. queueScrollProgress only
     * acts in this mode.
     */
    public boolean alwaysShown;
    public boolean handleEnabled = true;
    public boolean dragging;
    public boolean frameCallbackPosted;
    /**
     * False until a first position has been applied. Until then setScrollProgress places the
     * handle at once instead of posting a frame callback.
     */
    public boolean progressSet;
    public boolean pendingSelection;
    public boolean touchActive;
    public int pageCount;
    /**
     * Pages are 1-based. Progress 0 maps to page 1 and progress 1 maps to pageCount.
     */
    public int currentPage = 1;
    public int lastSelectedPage = -1;
    public int activePointerId = -1;
    /**
     * The distance from the handle's leading edge to the finger at ACTION_DOWN. Subtracting it
     * while dragging keeps the handle from jumping its edge to the finger.
     */
    public float touchOffset;
    /**
     * lastProgress holds the latest requested fraction. currentProgress holds the fraction this
     * class last placed the handle at.
     */
    public float lastProgress;
    public float currentProgress;
    public Float deferredProgress;
    public float lastTouchPosition;
    public float pendingScrollProgress;

    public FrameLayout hostLayout;
    /**
     * setPage uses this to skip page-based repositioning within 1000 ms of a progress change.
     */
    public long lastUpdateTime;
    public long lastFrameTime;
    public final NightModeDelegate nightModeDelegate = new NightModeDelegate(this, handlePaint);

    public OfficeScrollHandle(Context context) {
        super(context);
        handlePaint.setStrokeWidth(dpToPx(2));
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        // The handle starts invisible until setPage, setScrollProgress or showImmediately makes it
        // visible.
        setVisibility(INVISIBLE);
        setClickable(true);
    }

    public void attachTo(FrameLayout libraryLayout, boolean vertical) {
        boolean isLayoutChanged = this.getParent() != libraryLayout;
        boolean isOrientationChanged = this.vertical != vertical;
        if (isLayoutChanged || isOrientationChanged) {
            // Any drag in progress is ended before a reparent or orientation switch, so it cannot
            // continue with stale coordinates.
            this.endTouch();
        }

        // Clearing the translation and progressSet lets the next progress value place the handle
        // from scratch along the new axis.
        if (this.alwaysShown && isOrientationChanged) {
            this.setTranslationX(0.0F);
            this.setTranslationY(0.0F);
            this.progressSet = false;
        }

        if (this.getParent() instanceof ViewGroup && this.getParent() != libraryLayout) {
            ViewGroup previousParent = (ViewGroup)this.getParent();
            // The old parent's touch delegate points at this handle, so it is cleared together
            // with the removal.
            previousParent.setTouchDelegate(null);
            previousParent.removeView(this);
        }

        this.hostLayout = libraryLayout;
        this.vertical = vertical;

        // When neither the parent nor the orientation changed, only the z-order is refreshed.
        if (!isLayoutChanged && !isOrientationChanged) {
            this.hostLayout.bringChildToFront(this);
            return;
        }

        // These sizes give a 26x44dp handle when vertical and 44x26dp when horizontal.
        // isLayoutReady checks for exactly these sizes.
        int handleCrossSize = this.dpToPx(44);
        int handleDepth = this.dpToPx(26);
        int margin = this.dpToPx(4);

        FrameLayout.LayoutParams parameters;
        if (this.vertical) {
            parameters = new FrameLayout.LayoutParams(handleDepth, handleCrossSize, Gravity.TOP | Gravity.END);
        } else {
            parameters = new FrameLayout.LayoutParams(handleCrossSize, handleDepth, Gravity.BOTTOM | Gravity.START);
        }

        parameters.setMargins(margin, margin, margin, margin);
        if (this.vertical) {
            parameters.setMarginEnd(this.dpToPx(8));
        }

        if (this.getParent() == libraryLayout) {
            this.setLayoutParams(parameters);
            libraryLayout.bringChildToFront(this);
        } else {
            libraryLayout.addView(this, parameters);
        }

        // Both tasks are posted rather than run at once, so they run on a later main-thread turn,
        // after the handle has been added with its new params.
        libraryLayout.post(new RunnableDispatcher(this, libraryLayout, (byte) 2));
        libraryLayout.post(new ScrollTask(this, (byte) 1));
    }

    private float getAvailableTravel() {
        if (this.hostLayout == null) {
            return 0.0F;
        } else {
            // For example, with a 1000px host, an 88px handle (44dp at density 2) and 8px of inset
            // on each side, the travel is 1000 - 88 - 16 = 896px.
            float availableTravel = (float)(this.vertical ? this.hostLayout.getHeight() : this.hostLayout.getWidth()) - (float)(this.vertical ? this.getHeight() : this.getWidth());
            availableTravel -= (float)this.dpToPx(4) * 2.0F;
            return Math.max(0.0F, availableTravel);
        }
    }

    /**
     * Pointer positions are raw screen coordinates. Subtracting the host's screen origin turns
     * them into host coordinates.
     */
    private float getHostScreenOrigin() {
        if (this.hostLayout == null) {
            return 0.0F;
        } else {
            int[] hostLocation = new int[2];
            this.hostLayout.getLocationOnScreen(hostLocation);
            return this.vertical ? (float)hostLocation[1] : (float)hostLocation[0];
        }
    }

    public final boolean hasNavigablePages() {
        return this.alwaysShown || this.pageCount > 1;
    }

    public final void scheduleHide() {
        // Removing the pending runnable first means each call restarts the one-second countdown.
        // While a drag is in progress, nothing is scheduled.
        this.handler.removeCallbacks(this.hideRunnable);
        if (!this.dragging && this.hostLayout != null && this.handleEnabled) {
            this.handler.postDelayed(this.hideRunnable, 1000L);
        }
    }

    public final void updateProgressFromPage() {
        if (!this.dragging && this.handleEnabled && this.hostLayout != null && this.pageCount > 1) {
            if (this.getWidth() != 0 && this.getHeight() != 0) {
                // For page 3 of 5, the progress is (3 - 1) / (5 - 1) = 0.5. The pageCount > 1
                // check keeps the divisor non-zero.
                this.currentProgress = ((float)this.currentPage - 1.0F) / ((float)this.pageCount - 1.0F);
                this.lastProgress = this.currentProgress;
                this.progressSet = true;
                this.setHandlePosition(this.currentProgress);
            }
        }
    }

    public final void setHandlePosition(float progress) {
        progress = Math.max(0.0F, Math.min(1.0F, progress));
        float inset = this.dpToPx(4);
        // For example, progress 0.5 with 896px of travel and an 8px inset gives a position of 8 +
        // 448 = 456px from the host's leading edge.
        float screenPosition = inset + progress * this.getAvailableTravel();
        if (this.vertical) {
            this.setY(screenPosition);
        } else {
            this.setX(screenPosition);
        }

        // The touch delegate is not rebuilt during a drag. Touch end rebuilds it.
        if (!this.dragging) {
            this.updateTouchDelegate();
        }

    }

    public final void queueScrollProgress(float progress) {
        if (this.alwaysShown && this.handleEnabled && this.hostLayout != null && !this.dragging) {
            if (!Float.isFinite(progress)) {
                return;
            }

            if (this.isLayoutReady()) {
                // Changes smaller than 1e-5 are ignored. Larger ones move the handle at once, with
                // no frame callback.
                if (this.progressSet && !(Math.abs(this.lastProgress - progress) > 1.0E-5F)) {
                    return;
                }

                this.cancelFrameCallback();
                this.lastProgress = this.currentProgress = Math.max(0.0F, Math.min(1.0F, progress));
                this.progressSet = true;
                this.setHandlePosition(this.currentProgress);
            } else {
                // An equal value already stored by setScrollProgress is kept, along with its
                // applyImmediately flag. Any other value replaces it and is marked for replay
                // through this method.
                if (this.deferredProgress != null && this.applyImmediately && !(Math.abs(this.deferredProgress - progress) > 1.0E-5F)) {
                    return;
                }

                this.deferredProgress = progress;
                this.applyImmediately = false;
            }
        }

    }

    public final void applyDeferredProgress() {
        if (this.deferredProgress != null && this.isLayoutReady()) {
            float progress = this.deferredProgress;
            boolean applyImmediately = this.applyImmediately;
            // The stored value is cleared before the replay, so the replayed call can store a
            // fresh deferred value if it needs to.
            this.deferredProgress = null;
            if (applyImmediately) {
                this.setScrollProgress(progress);
            } else {
                this.queueScrollProgress(progress);
            }

        }
    }

    public final boolean isLayoutReady() {
        // Ready means the host has a size and the handle has been measured to exactly the pixel
        // size attachTo set for the current orientation. A handle still sized for the old
        // orientation fails this check.
        return this.hostLayout != null && this.hostLayout.getWidth() > 0 && this.hostLayout.getHeight() > 0 && this.getWidth() == this.dpToPx(this.vertical ? 26 : 44) && this.getHeight() == this.dpToPx(this.vertical ? 44 : 26);
    }

    public final float getPointerPosition(MotionEvent event, int pointerIndex) {
        float origin;
        float pointerOffset;
        if (this.vertical) {
            origin = event.getRawY();
            // The raw coordinate is for the first pointer. Adding that pointer's offset from the
            // first pointer in view coordinates gives the screen position of the requested
            // pointer.
            pointerOffset = origin + event.getY(pointerIndex) - event.getY();
        } else {
            origin = event.getRawX();
            pointerOffset = origin + event.getX(pointerIndex) - event.getX();
        }

        return pointerOffset;
    }

    public final void commitPendingSelection() {
        if (this.pendingSelection && this.handleEnabled && this.hostLayout != null) {
            // When nothing is navigable, the method returns with pendingSelection still set.
            if (!this.hasNavigablePages()) {
                return;
            }

            this.pendingSelection = false;
            float progress = this.pendingScrollProgress;
            if (this.scrollProgressListener != null) {
                this.scrollProgressListener.onScrollProgressSelected(progress);
            } else {
                // For example, progress 0.5 with 5 pages gives round(2.0) + 1 = 3. A page equal to
                // the last one selected is not reported again.
                int page = Math.round(progress * (float)(this.pageCount - 1)) + 1;
                if (page != this.lastSelectedPage) {
                    this.lastSelectedPage = page;
                    this.currentPage = page;
                    if (this.pageSelectedListener != null) {
                        this.pageSelectedListener.onPageSelected(page);
                    }
                }

            }
        }
    }

    public final void endTouch() {
        this.cancelFrameCallback();
        this.pendingSelection = false;
        this.touchActive = false;
        this.activePointerId = -1;
        // The parent's intercepting is released, and the drag listener notified, only if a drag
        // was in progress.
        if (this.dragging) {
            this.dragging = false;
            if (this.getParent() != null) {
                this.getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (this.dragStateListener != null) {
                this.dragStateListener.onDragStateChanged(false);
            }
        }
    }

    public final void cancelFrameCallback() {
        if (this.frameCallbackPosted) {
            this.choreographer.removeFrameCallback(this.frameCallback);
            this.frameCallbackPosted = false;
        }

        this.lastFrameTime = 0L;
    }

    public void dispose() {
        // Passing null removes every callback and message on this handler, including a pending
        // hideRunnable.
        this.handler.removeCallbacksAndMessages(null);
        this.endTouch();
        this.pageSelectedListener = null;
        this.scrollProgressListener = null;
        this.dragStateListener = null;
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.setTouchDelegate(null);
            group.removeView(this);
        }
        this.hostLayout = null;
    }

    public final int dpToPx(int dp) {
        return Math.round((float)dp * this.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDetachedFromWindow() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.endTouch();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = (float)this.getWidth() * 0.5F;
        float centerY = (float)this.getHeight() * 0.5F;
        // Three grip lines are drawn 4dp apart across the handle's center. Each line spans 36% of
        // the cross dimension.
        float offset = this.dpToPx(4);
        if (this.vertical) {
            float armWidth = (float)this.getWidth() * 0.18F;

            for(int index = -1; index <= 1; ++index) {
                float y = centerY + (float)index * offset;
                canvas.drawLine(centerX - armWidth, y, centerX + armWidth, y, this.handlePaint);
            }
        } else {
            float armHeight = (float)this.getHeight() * 0.18F;

            for(int index = -1; index <= 1; ++index) {
                float x = centerX + (float)index * offset;
                canvas.drawLine(x, centerY - armHeight, x, centerY + armHeight, this.handlePaint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.handleEnabled && this.hostLayout != null && this.hasNavigablePages()) {
            int actionMasked = event.getActionMasked();
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                // Stale touch state is cleared first. Disallowing intercepts stops the parent from
                // taking over the gesture as its own scroll.
                this.endTouch();
                this.touchActive = true;
                this.dragging = true;
                this.activePointerId = event.getPointerId(0);
                this.lastTouchPosition = this.getPointerPosition(event, 0);
                this.handler.removeCallbacks(this.hideRunnable);
                this.animate().cancel();
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The handle position is taken in host coordinates, the same frame dragTo uses.
                this.touchOffset = this.lastTouchPosition - this.getHostScreenOrigin() - (this.vertical ? this.getY() : this.getX());
                if (this.dragStateListener != null) {
                    this.dragStateListener.onDragStateChanged(true);
                    return true;
                }
            } else {
                // Events are not consumed unless ACTION_DOWN started a drag.
                if (!this.dragging) {
                    return false;
                }
                if (actionMasked == MotionEvent.ACTION_MOVE && this.touchActive) {
                    this.dragTo(event);
                    return true;
                }
                if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    // When the tracked pointer lifts, its final position is applied and committed.
                    // dragging stays true until UP or CANCEL, so later events are still consumed
                    // but no longer move the handle.
                    if (event.getPointerId(event.getActionIndex()) == this.activePointerId) {
                        this.dragTo(event);
                        this.cancelFrameCallback();
                        this.commitPendingSelection();
                        this.touchActive = false;
                        this.activePointerId = -1;
                        return true;
                    }
                } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    if (this.touchActive) {
                        // CANCEL commits the last dragged position without reading the event's
                        // position.
                        if (actionMasked == MotionEvent.ACTION_UP) {
                            this.dragTo(event);
                        }
                        this.cancelFrameCallback();
                        this.commitPendingSelection();
                        this.touchActive = false;
                        this.activePointerId = -1;
                    }
                    if (this.dragging) {
                        this.dragging = false;
                        if (this.getParent() != null) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        if (this.dragStateListener != null) {
                            this.dragStateListener.onDragStateChanged(false);
                        }
                    }
                    this.updateTouchDelegate();
                    this.scheduleHide();
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        // performClick runs on ACTION_UP so that accessibility click handling sees
                        // the touch.
                        this.performClick();
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setHandleEnabled(boolean enabled) {
        boolean handleEnabledChanged = this.handleEnabled != enabled;
        // In alwaysShown mode, a repeated value is ignored.
        if (!this.alwaysShown || handleEnabledChanged) {
            this.handleEnabled = enabled;
            this.handler.removeCallbacks(this.hideRunnable);
            if (enabled && this.hasNavigablePages()) {
                // In alwaysShown mode, the handle stays invisible with progressSet cleared, so the
                // next progress value places it afresh.
                if (this.alwaysShown) {
                    this.progressSet = false;
                    this.setVisibility(INVISIBLE);
                } else {
                    this.setVisibility(VISIBLE);
                    if (handleEnabledChanged) {
                        this.updateProgressFromPage();
                    }

                    this.scheduleHide();
                }
            } else {
                // When disabled or with nothing to navigate, any deferred progress is dropped and
                // the handle is removed from layout.
                this.deferredProgress = null;
                this.endTouch();
                this.setVisibility(GONE);
            }

        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightModeDelegate.setNightMode(nightMode);
    }

    public void setOnPageSelectedListener(OfficeScrollHandle.OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public void setOnScrollProgressSelectedListener(OfficeScrollHandle.OnScrollProgressSelectedListener listener) {
        this.scrollProgressListener = listener;
    }

    public void setOnDragStateChangedListener(OfficeScrollHandle.OnDragStateChangedListener listener) {
        this.dragStateListener = listener;
    }

    public void setPage(int page, int total) {
        // page is clamped to at least 1 and total to at least 0. lastSelectedPage is synced so a
        // drag ending on this same page is not reported again.
        this.currentPage = Math.max(1, page);
        this.pageCount = Math.max(0, total);
        this.lastSelectedPage = this.currentPage;
        if (this.handleEnabled && this.pageCount > 1) {
            this.setVisibility(VISIBLE);
            if (this.hostLayout != null) {
                this.hostLayout.bringChildToFront(this);
                // The handle is repositioned from the page only when no progress has been set or
                // the last update is at least 1000 ms old. A recent fractional progress is
                // therefore not overwritten by the coarser page position.
                if (!this.dragging && (!this.progressSet || SystemClock.uptimeMillis() - this.lastUpdateTime >= 1000L)) {
                    this.hostLayout.post(new ScrollTask(this, (byte) 2));
                }
            }

            this.scheduleHide();
        } else {
            this.endTouch();
            this.setVisibility(GONE);
        }

    }

    public void setScrollProgress(float progress) {
        if (this.handleEnabled && this.hostLayout != null && this.hasNavigablePages() && !this.dragging) {
            if (Float.isFinite(progress)) {
                // Before layout is ready in alwaysShown mode, the value is stored for replay
                // through this method.
                if (this.alwaysShown && !this.isLayoutReady()) {
                    this.deferredProgress = progress;
                    this.applyImmediately = true;
                } else if (this.getWidth() != 0 && this.getHeight() != 0) {
                    this.handler.removeCallbacks(this.hideRunnable);
                    this.animate().cancel();
                    this.setVisibility(VISIBLE);
                    this.hostLayout.bringChildToFront(this);
                    progress = Math.max(0.0F, Math.min(1.0F, progress));
                    // lastUpdateTime moves only when the value actually changes, or on the first
                    // value.
                    if (!this.progressSet || Math.abs(progress - this.lastProgress) > 1.0E-5F) {
                        this.lastUpdateTime = SystemClock.uptimeMillis();
                    }

                    this.lastProgress = progress;
                    // The first value places the handle directly. Later values update lastProgress
                    // and post the frame callback. frameCallbackPosted keeps that callback from
                    // being posted twice.
                    if (!this.progressSet) {
                        this.cancelFrameCallback();
                        this.currentProgress = this.lastProgress;
                        this.progressSet = true;
                        this.setHandlePosition(this.currentProgress);
                    } else if (!this.frameCallbackPosted) {
                        this.frameCallbackPosted = true;
                        this.choreographer.postFrameCallback(this.frameCallback);
                    }

                    this.scheduleHide();
                } else {
                    // While the handle has no size, the value is retried in a task posted to the
                    // host.
                    this.hostLayout.post(new ScrollProgressTask(this, progress, (byte) 0));
                }
            }
        }
    }

    public void showImmediately() {
        if (this.handleEnabled && this.hostLayout != null) {
            if (!this.hasNavigablePages()) {
                return;
            }

            this.handler.removeCallbacks(this.hideRunnable);
            this.setVisibility(VISIBLE);
            this.hostLayout.bringChildToFront(this);
            this.scheduleHide();
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // isLayoutReady depends on the handle's size, so a size change is the point at which
        // deferred progress is retried.
        if (this.deferredProgress != null) {
            this.post(new ScrollTask(this, (byte) 0));
        }

    }

    public final void updateTouchDelegate() {
        if (this.hostLayout != null) {
            if (!this.dragging) {
                if (this.getWidth() > 0 && this.getHeight() > 0 && this.hostLayout.getWidth() > 0 && this.hostLayout.getHeight() > 0) {
                    int touchSlop = this.dpToPx(16);
                    Rect rect = new Rect(Math.round(this.getX()), Math.round(this.getY()), Math.round(this.getX()) + this.getWidth(), Math.round(this.getY()) + this.getHeight());
                    // The hit area grows by 16dp on each side and is clipped to the host bounds.
                    // At density 2, a 52x88px handle gets a 116x152px area, less any part outside
                    // the host. If the clipped area is empty, the delegate is removed.
                    rect.inset(-touchSlop, -touchSlop);
                    if (!rect.intersect(0, 0, this.hostLayout.getWidth(), this.hostLayout.getHeight())) {
                        this.hostLayout.setTouchDelegate(null);
                    } else {
                        this.hostLayout.setTouchDelegate(new HandleTouchDelegate(rect, this));
                    }

                } else {
                    this.hostLayout.setTouchDelegate(null);
                }
            }
        }
    }

    public final void dragTo(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(this.activePointerId);
        if (pointerIndex < 0) {
            return;
        }

        float pointerPosition = this.getPointerPosition(event, pointerIndex);
        if (!Float.isFinite(pointerPosition)) {
            return;
        }

        // A pointer position that has not changed neither moves the handle nor posts a frame.
        if (pointerPosition == this.lastTouchPosition) {
            return;
        }

        this.lastTouchPosition = pointerPosition;
        float targetPosition = pointerPosition - this.touchOffset - this.getHostScreenOrigin();
        float availableTravel = this.getAvailableTravel();
        float inset = this.dpToPx(4);
        // The target is clamped to [inset, inset + travel]. For example, a target of 456px with an
        // 8px inset and 896px of travel gives progress (456 - 8) / 896 = 0.5.
        targetPosition = Math.max(inset, Math.min(inset + availableTravel, targetPosition));
        if (this.vertical) {
            this.setY(targetPosition);
        } else {
            this.setX(targetPosition);
        }

        // Zero travel yields progress 0, which avoids dividing by zero.
        this.currentProgress = availableTravel <= 0.0F ? 0.0F : (targetPosition - inset) / availableTravel;
        this.lastProgress = this.currentProgress;
        this.progressSet = true;
        this.lastUpdateTime = SystemClock.uptimeMillis();
        this.pendingScrollProgress = this.currentProgress;
        // The fraction is only stored here. commitPendingSelection reports it when the touch ends.
        this.pendingSelection = true;
        if (!this.frameCallbackPosted) {
            this.frameCallbackPosted = true;
            this.choreographer.postFrameCallback(this.frameCallback);
        }

    }
}
