/*
 * Coordinator layout behaviour for a scrolling view placed under an AppBarLayout. onMeasureChild
 * makes a match- or wrap-height child tall enough to fill the parent plus the app bar's
 * collapsible range. onLayoutChild then places the child just below the app bar's bottom, lifts it
 * by getScrollOffset, and records in headerOffset how far the gravity-placed top sits below that
 * edge. scrollRange bounds the lift; while it is 0 no lift is applied.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar$ScrollingViewBehavior;

public abstract class AppBarScrollingBehavior extends OffsetBehavior {
    public final Rect childRect = new Rect();
    public final Rect outRect = new Rect();
    /**
     * Distance from the app bar's bottom to the child's top after the last layout; reset to 0 when
     * no app bar is found.
     */
    public int headerOffset = 0;
    public int scrollRange;

    public AppBarScrollingBehavior() {
    }

    @Override // unnamed.ViewBehavior
    public final boolean onMeasureChild(CoordinatorLayout coordinatorLayout, View view, int widthMeasureSpec, int widthUsed, int heightMeasureSpec) {
        int height = view.getLayoutParams().height;
        // Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are resized; fixed heights return
        // false and get the default measure.
        if (height == -1 || height == -2) {
            AppBarLayout appBarLayout = AppBarLayout.ScrollingViewBehavior.z(coordinatorLayout.d(view));
            if (appBarLayout != null) {
                int size = View.MeasureSpec.getSize(heightMeasureSpec);
                // With no height limit (size 0) the parent's current height is used instead.
                if (size > 0) {
                    // An app bar that fits system windows draws behind them, so the top and bottom
                    // insets are added back to the available height.
                    if (appBarLayout.getFitsSystemWindows()) {
                        WindowInsetsHolder lastWindowInsets = coordinatorLayout.getLastWindowInsets();
                        if (lastWindowInsets != null) {
                            int bottomInset = lastWindowInsets.getBottomInset();
                            size += lastWindowInsets.getTopInset() + bottomInset;
                        }
                    }
                } else {
                    size = coordinatorLayout.getHeight();
                }
                // Adding the scroll range lets the child grow by the distance the bar can
                // collapse; e.g. a 1000 px parent, 300 px range and 200 px bar give 1100 px in the
                // non-search branch.
                int availableHeight = appBarLayout.getTotalScrollRange() + size;
                int measuredHeight = appBarLayout.getMeasuredHeight();
                // A search bar behaviour keeps the bar's height in the total and instead pulls the
                // child up under the bar by translation.
                if (this instanceof SearchBar$ScrollingViewBehavior) {
                    view.setTranslationY(-measuredHeight);
                } else {
                    view.setTranslationY(0.0f);
                    availableHeight -= measuredHeight;
                }
                // MATCH_PARENT gets EXACTLY (1073741824) and WRAP_CONTENT gets AT_MOST
                // (Integer.MIN_VALUE) with the computed height.
                coordinatorLayout.k(view, widthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(availableHeight, height == -1 ? 1073741824 : Integer.MIN_VALUE));
                return true;
            }
        }
        return false;
    }

    @Override // unnamed.ViewBehavior
    public final void onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
        View appBarLayout = AppBarLayout.ScrollingViewBehavior.z(coordinatorLayout.d(view));
        if (appBarLayout == null) {
            // Without an app bar the parent lays the child out in the usual way.
            coordinatorLayout.j(view, layoutDirection);
            this.headerOffset = 0;
            return;
        }
        BehaviorLayoutParams layoutParams = (BehaviorLayoutParams) view.getLayoutParams();
        Rect rect = this.childRect;
        // The area starts at the app bar's bottom and extends a full parent height below it, less
        // padding and margins.
        rect.set(coordinatorLayout.getPaddingLeft() + layoutParams.leftMargin, appBarLayout.getBottom() + layoutParams.topMargin, (coordinatorLayout.getWidth() - coordinatorLayout.getPaddingRight()) - layoutParams.rightMargin, ((coordinatorLayout.getHeight() + appBarLayout.getBottom()) - coordinatorLayout.getPaddingBottom()) - layoutParams.bottomMargin);
        WindowInsetsHolder lastWindowInsets = coordinatorLayout.getLastWindowInsets();
        // Horizontal insets are applied only when the parent fits system windows and the child
        // does not handle them itself.
        if (lastWindowInsets != null && coordinatorLayout.getFitsSystemWindows() && !view.getFitsSystemWindows()) {
            rect.left += lastWindowInsets.getLeftInset();
            rect.right -= lastWindowInsets.getRightInset();
        }
        int gravity = layoutParams.gravity;
        if (gravity == 0) {
            // 8388659 is Gravity.TOP | Gravity.START, used when no gravity is set.
            gravity = 8388659;
        }
        Rect rect2 = this.outRect;
        Gravity.apply(gravity, view.getMeasuredWidth(), view.getMeasuredHeight(), rect, rect2, layoutDirection);
        int scrollOffset = getScrollOffset(appBarLayout);
        // Lifts the child by the scroll offset while keeping its size.
        view.layout(rect2.left, rect2.top - scrollOffset, rect2.right, rect2.bottom - scrollOffset);
        this.headerOffset = rect2.top - appBarLayout.getBottom();
    }

    public final int getScrollOffset(View view) {
        float scrollFraction;
        if (this.scrollRange == 0) {
            return 0;
        }
        if (view instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) view;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int downNestedPreScrollRange = appBarLayout.getDownNestedPreScrollRange();
            ViewBehavior behavior = ((BehaviorLayoutParams) appBarLayout.getLayoutParams()).behavior;
            int offset = 0;
            if (behavior instanceof AppBarLayout.BaseBehavior) {
                offset = ((AppBarLayout.BaseBehavior) behavior).y();
            }
            // When the total range plus the behaviour's offset falls to the down pre-scroll range
            // or below, the fraction is 0.
            if (downNestedPreScrollRange != 0 && totalScrollRange + offset <= downNestedPreScrollRange) {
                scrollFraction = 0.0f;
            } else {
                int range = totalScrollRange - downNestedPreScrollRange;
                // e.g. a range of 200 with offset -50 gives 0.75, and scrollRange 40 then yields
                // 30; a zero range gives 0 instead of dividing by zero.
                scrollFraction = range != 0 ? ((float) offset / range) + 1.0f : 0.0f;
            }
        } else {
            scrollFraction = 0.0f;
        }
        int scrollRange = this.scrollRange;
        // Clamping keeps the result between 0 and scrollRange even when the fraction leaves 0 to
        // 1.
        return ContextUtils.clamp((int) (scrollFraction * scrollRange), 0, scrollRange);
    }

    /**
     * mode is ignored; the parent always receives 0.
     */
    public AppBarScrollingBehavior(int mode) {
        super(0);
    }
}
