/*
 * Lets a WebView take part in vertical nested scrolling by driving a NestedScrollingChildHelper
 * from its own touch handling. On each move of the tracked pointer, the drag is first offered to
 * the parent as a pre-scroll. The event handed to the WebView is then shifted so that it sees only
 * the share the parent left. Afterwards, the amount the WebView actually scrolled is reported, and
 * the rest is passed on to the parent. Positions are kept in window coordinates so that the view
 * moving under the finger does not count as drag. A second finger ends nested scrolling for the
 * rest of the gesture.
 */
package net.telrario.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import unnamed.NestedScrollChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import unnamed.ScrollChangeListener;

public class NestedScrollWebView extends WebView implements NestedScrollChild {

    /**
     * Set when a second pointer goes down; later moves reach the WebView without nested dispatch.
     */
    public boolean ignoreMove;
    /**
     * Running total the parent has consumed during this gesture.
     */
    public int nestedScrollOffset;
    /**
     * Touch Y plus the view's window top, so movement of the view itself is not read as finger
     * motion.
     */
    public float lastMotionY;
    public int startWindowTop;
    public final NestedScrollingChildHelper nestedHelper;
    /**
     * Reused arrays for the dispatch calls and getLocationInWindow, so no arrays are allocated per
     * event.
     */
    public final int[] scrollConsumed = new int[2];
    public final int[] windowLocation = new int[2];
    public final int[] scrollOffset = new int[2];
    /**
     * -1 means no pointer is tracked.
     */
    public int activePointerId = -1;

    public NestedScrollWebView(Context context) {
        this(context, null);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    /**
     * Gives the pixels left to scroll toward one side, after clamping the offset into 0..range.
     * For example, with range 300 and offset 120, direction -1 gives 120, +1 gives 180 and 0 gives
     * 0.
     */
    public final int getHorizontalScrollDistance(int direction) {
        int range = Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
        int current = Math.max(0, Math.min(range, computeHorizontalScrollOffset()));
        if (direction < 0) {
            return current;
        }
        if (direction > 0) {
            return range - current;
        }
        return 0;
    }

    public int getHorizontalScrollRangePx() {
        return Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
    }

    public int getVerticalScrollRangePx() {
        return Math.max(0, computeVerticalScrollRange() - computeVerticalScrollExtent());
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {

        boolean canScrollStart = false;
        final int action = motionEvent.getActionMasked();
        getLocationInWindow(windowLocation);
        final int windowTop = windowLocation[1];

        if (action == MotionEvent.ACTION_DOWN) {
            activePointerId = motionEvent.getPointerId(0);
            startWindowTop = windowTop;
            nestedScrollOffset = 0;
            lastMotionY = motionEvent.getY() + windowTop;
            ignoreMove = false;
            startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // Multi-touch ends nested scrolling; the WebView still gets the events.
            ignoreMove = true;
            stopNestedScroll();
        }

        // Works on a copy so the offset below leaves the caller's event untouched; the copy is
        // recycled in finally.
        final MotionEvent originalEvent = MotionEvent.obtain(motionEvent);

        boolean scrolled = false;
        try {
            int pointerIndex = motionEvent.findPointerIndex(activePointerId);
            boolean canNestedScroll = action == MotionEvent.ACTION_MOVE && !ignoreMove && pointerIndex >= 0;
            int deltaY = 0;

            if (canNestedScroll) {
                float rawY = motionEvent.getY(pointerIndex) + windowTop;
                // A positive deltaY means the finger moved up.
                deltaY = Math.round(lastMotionY - rawY);
                lastMotionY = rawY;

                // The parent adds into scrollConsumed, so it must start at zero.
                scrollConsumed[0] = scrollConsumed[1] = 0;
                dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset);
                // Whatever the parent consumed is taken off the WebView's share and added to the
                // running offset.
                deltaY -= scrollConsumed[1];
                nestedScrollOffset += scrollConsumed[1];
            }

            // Shifts the event by how far the view has moved since ACTION_DOWN, plus what the
            // parent consumed. For example, if the finger moves up 10 px and the parent consumes
            // 10 while moving the view up 10, the offset is -10 + 10 = 0, local Y is unchanged and
            // the WebView does not scroll.
            originalEvent.offsetLocation(0f, (float) (windowTop - startWindowTop + nestedScrollOffset));

            int preScrollY = getScrollY();
            if (deltaY != 0) {
                // Checked before the WebView handles the event, while the scroll position is still
                // the old one.
                canScrollStart = canScrollVertically(deltaY > 0 ? 1 : -1);
            }

            scrolled = super.onTouchEvent(originalEvent);

            if (canNestedScroll && deltaY != 0) {
                int actualDelta = getScrollY() - preScrollY;
                int consumedByScroll;
                if (deltaY > 0) {
                    // Only scrolling in deltaY's direction, capped at deltaY, counts as consumed:
                    // a deltaY of 20 with 12 px scrolled reports 12 consumed and 8 unconsumed.
                    consumedByScroll = Math.max(0, Math.min(deltaY, actualDelta));
                } else {
                    consumedByScroll = Math.min(0, Math.max(deltaY, actualDelta));
                }
                // If the scroll position has not changed although the content could scroll that
                // way, the whole delta counts as consumed so the parent does not scroll it too.
                if (consumedByScroll == 0 && canScrollStart) {
                    consumedByScroll = deltaY;
                }

                dispatchNestedScroll(0, consumedByScroll, 0, deltaY - consumedByScroll, scrollOffset);
            }

            // When the tracked pointer lifts, tracking moves to index 1 if index 0 left and to
            // index 0 otherwise, or to -1 if that index is out of range.
            if (action == MotionEvent.ACTION_POINTER_UP && pointerIndex == motionEvent.getActionIndex()) {
                int newIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = newIndex < motionEvent.getPointerCount() ? motionEvent.getPointerId(newIndex) : -1;
            }

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activePointerId = -1;
                ignoreMove = false;
                nestedScrollOffset = 0;
                stopNestedScroll();
            }
        } finally {
            originalEvent.recycle();
        }

        return scrolled;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        super.setOnScrollChangeListener(listener);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The null checks cover calls that arrive during construction, before nestedHelper is
        // assigned.
        if (nestedHelper != null) nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return nestedHelper != null && nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        // Every nested call uses the touch type, so start, dispatch and stop act on the same state
        // in the helper.
        return nestedHelper != null && nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final void stopNestedScroll() {
        if (nestedHelper != null) nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return nestedHelper != null && nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper != null && nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper != null && nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper != null && nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper != null && nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Ends any nested scroll in progress so the parent is not left mid-scroll by a gesture
        // that can no longer finish.
        activePointerId = -1;
        ignoreMove = false;
        nestedScrollOffset = 0;
        stopNestedScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public final void destroy() {
        activePointerId = -1;
        ignoreMove = false;
        nestedScrollOffset = 0;
        stopNestedScroll();
        super.destroy();
    }
}
