package unnamed;

import android.view.View;
import android.view.ViewParent;

/**
 * Tracks one horizontal swipe over an e-book WebView, to decide whether the WebView keeps the
 * gesture or its parent (the page pager) may take it. State: 0 not tracking, 1 undecided,
 * 2 the WebView keeps it, 3 the parent may take it. The pointer, the down position and whether
 * the WebView could scroll left or right at the down event are kept for the whole gesture.
 */
public final class SwipeGestureState {
    public final int touchSlop;

    public int state;
    public int pointerId = -1;
    public float downX;
    public float downY;
    public boolean canScrollLeft;
    public boolean canScrollRight;

    public SwipeGestureState(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    /** Whether the view can scroll horizontally in the direction (negative left, positive right). */
    public static boolean canScrollHorizontally(int direction, View view) {
        return view != null && view.canScrollHorizontally(direction);
    }

    /** Ends tracking (a second finger, or the gesture left the view) and lets the parent intercept again. */
    public void release(View view) {
        clear();
        allowParentIntercept(view);
    }

    /** Ends tracking after a cancel or a detach, letting the parent intercept again. */
    public void reset(View view) {
        clear();
        allowParentIntercept(view);
    }

    /** Called when the view is let go by its fragment: same as {@link #reset}. */
    public void detach(View view) {
        reset(view);
    }

    private void clear() {
        state = 0;
        pointerId = -1;
        downX = 0f;
        downY = 0f;
        canScrollLeft = false;
        canScrollRight = false;
    }

    private static void allowParentIntercept(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}
