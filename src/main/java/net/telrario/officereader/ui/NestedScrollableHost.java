/*
 * FrameLayout wrapper that lets its first child keep drags running along the axis of the nearest
 * ancestor ViewPager2. It hands the gesture back to the pager when the child can scroll no further
 * that way, or when the drag runs across that axis. The decision is made in onInterceptTouchEvent:
 * it records the down position, compares later moves against touch slop and toggles
 * requestDisallowInterceptTouchEvent on its parent. It never intercepts the gesture itself and
 * always returns the FrameLayout default.
 */
package net.telrario.officereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import unnamed.ErrorLogger;

public final class NestedScrollableHost extends FrameLayout {
    /**
     * Scaled for the screen density and compared against the weighted movement in
     * onInterceptTouchEvent.
     */
    public final int touchSlop;
    public float lastTouchX;
    public float lastTouchY;

    public NestedScrollableHost(Context context) { this(context, null); }

    public NestedScrollableHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getChild() {
        // Only the first child is consulted, so the host is meant to wrap a single scrolling view.
        return (getChildCount() > 0) ? getChildAt(0) : null;
    }

    private ViewPager2 getParentViewPager() {
        View v = (getParent() instanceof View) ? (View) getParent() : null;
        // Walks up through the view parents and stops at the first ViewPager2, or yields null when
        // there is none.
        while (v != null && !(v instanceof ViewPager2)) {
            ViewParent p = v.getParent();
            v = (p instanceof View) ? (View) p : null;
        }
        return (v instanceof ViewPager2) ? (ViewPager2) v : null;
    }

    public boolean canChildScroll(int orientation, float delta) {
        // Search in direction of delta (swipe right means user wants to go 'back', so scroll negative)
        int direction = -(int) Math.signum(delta);
        switch (orientation) {
            case 0: { // Horizontal
                View child = getChild();
                return (child != null) ? child.canScrollHorizontally(direction) : false;
            }
            case 1: { // Vertical
                View child = getChild();
                return (child != null) ? child.canScrollVertically(direction) : false;
            }
            default: {
                // Orientations other than 0 and 1 are reported and treated as not scrollable.
                ErrorLogger.warn(new IllegalArgumentException("orientation " + orientation));
                return false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewPager2 parentViewPager = getParentViewPager();
        if (parentViewPager != null) {
            int orientation = parentViewPager.getOrientation();
            // Early return if child can't scroll in same direction as parent
            if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
                return super.onInterceptTouchEvent(ev);
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The down position is stored only on ACTION_DOWN, so dx and dy measure from the
                // start of the gesture rather than from the previous move.
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                // Disallow parent to intercept, so child has a chance to handle the touch
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = ev.getX() - lastTouchX;
                float dy = ev.getY() - lastTouchY;
                boolean isVpHorizontal = (orientation == ViewPager2.ORIENTATION_HORIZONTAL);
                // Movement along the pager's axis counts half
                float scaledDx = Math.abs(dx) * (isVpHorizontal ? .5f : 1f);
                float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : .5f);
                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    // True when the weighted cross-axis movement wins, that is, vertical on a
                    // horizontal pager or horizontal on a vertical one. An exact tie counts as
                    // parallel.
                    if (isVpHorizontal == (scaledDy > scaledDx)) {
                        // Gesture is perpendicular, allow all parents to intercept
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        // Gesture is parallel, query child if movement in that direction is possible
                        boolean canScroll = canChildScroll(orientation, isVpHorizontal ? dx : dy);
                        if (canScroll) {
                            // Child can scroll, disallow all parents to intercept
                            getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            // Child cannot scroll, allow all parents to intercept
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        }
        // Always defers to FrameLayout, so the host only steers its ancestors and never takes the
        // gesture from its child.
        return super.onInterceptTouchEvent(ev);
    }
}
