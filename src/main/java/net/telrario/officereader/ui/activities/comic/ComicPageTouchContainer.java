/*
 * Tracks whether a touch gesture is in progress and, once any event carries two or more pointers,
 * keeps its own and its ancestors' interception blocked until the gesture ends or the view is
 * detached. [#dispatchTouchEvent] sets and clears both flags around the framework dispatch, and
 * the override of [#requestDisallowInterceptTouchEvent] keeps child requests from lifting the
 * block early.
 */
package net.telrario.officereader.ui.activities.comic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;

/// Once a gesture has a second pointer, ancestors may not intercept the rest of
/// it; interception is allowed again when the gesture ends.
public final class ComicPageTouchContainer extends FrameLayout {
    public boolean interceptDisallowed;
    public boolean touchGestureActive;

    /**
     * Acts only when the latch is set. The parent is also told directly, so ancestors are released
     * even when this view's own flag was already clear.
     */
    public final void releaseIntercept() {
        if (interceptDisallowed) {
            interceptDisallowed = false;
            super.requestDisallowInterceptTouchEvent(false);
            var parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    public ComicPageTouchContainer(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        var action = ev.getActionMasked();
        // A new gesture resets the latch left from the last one.
        if (action == MotionEvent.ACTION_DOWN) {
            interceptDisallowed = false;
            touchGestureActive = true;
        }
        if (ev.getPointerCount() > 1) {
            interceptDisallowed = true;
            super.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled;
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (Throwable t) {
            if (action == MotionEvent.ACTION_DOWN) {
                touchGestureActive = false;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchGestureActive = false;
                releaseIntercept();
            }
            throw t;
        }
        // An unhandled down means this view gets no more events of the gesture, so it is no longer
        // active.
        if (action == MotionEvent.ACTION_DOWN && !handled) {
            touchGestureActive = false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchGestureActive = false;
            releaseIntercept();
        }
        return handled;
    }

    public boolean isTouchGestureActive() {
        return touchGestureActive;
    }

    @Override
    public void onDetachedFromWindow() {
        touchGestureActive = false;
        releaseIntercept();
        super.onDetachedFromWindow();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // ORs in the latch, so a child asking for false mid-gesture cannot re-enable interception.
        super.requestDisallowInterceptTouchEvent(disallowIntercept || interceptDisallowed);
    }
}
