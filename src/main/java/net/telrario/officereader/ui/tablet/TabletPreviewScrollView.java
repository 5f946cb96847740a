/*
 * Scroll container for the tablet preview workspace, holding a preview region, an actions bar and
 * a file info panel in one scrolling child. While the actions bar is visible, onMeasure gives the
 * region 70% of the viewport and sets a minimum height on the file info panel. updateActionsOffset
 * then translates the actions bar so it stays pinned once scrolled past. pendingScrollY holds a
 * requested or rescaled position until a layout can apply it, and touches that start on a
 * scrollable view inside the region are left to that view.
 */
package net.telrario.officereader.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;

import net.telrario.officereader.R;

public final class TabletPreviewScrollView extends NestedScrollView {

    public View regionView;
    public View actionsView;
    public View fileInfoView;

    /**
     * Scroll target waiting for a layout that can reach it; null when none is pending, and cleared
     * on every touch down.
     */
    public Integer pendingScrollY;
    /**
     * While true, a target that scrollTo could not yet reach stays pending for later layouts.
     */
    public boolean fileInfoPending;

    public TabletPreviewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        regionView = findViewById(R.id.tablet_preview_region);
        actionsView = findViewById(R.id.tablet_preview_actions);
        fileInfoView = findViewById(R.id.tablet_preview_file_info);
        // Gives the actions bar 2dp of elevation, converted to pixels with the display density.
        actionsView.setElevation(getResources().getDisplayMetrics().density * 2f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new gesture cancels any pending restore, so a later layout does not jump away from
            // the user's scrolling.
            pendingScrollY = null;
        }
        boolean intercepted = super.onInterceptTouchEvent(event);
        // Touch coordinates are moved into the region's space, including this view's scroll
        // offset, before the hit test.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && regionView != null
                && hitsNonScrollableView(regionView,
                event.getX() + getScrollX() - regionView.getLeft(),
                event.getY() + getScrollY() - regionView.getTop())) {
            // A scrollable view inside the preview region keeps the gesture.
            requestDisallowInterceptTouchEvent(true);
            return false;
        }
        return intercepted;
    }

    /**
     * Saved state prefers the pending target, because the current scroll may still be clamped
     * short of it.
     */
    public int getWorkspaceScrollForState() {
        return pendingScrollY != null ? pendingScrollY : getScrollY();
    }

    public void resetWorkspaceScroll() {
        pendingScrollY = null;
        scrollTo(0, 0);
        updateActionsOffset();
    }

    /**
     * Negative values become 0; the scroll itself is applied in onLayout once a layout has run.
     */
    public void restoreWorkspaceScroll(int scrollY) {
        pendingScrollY = Math.max(0, scrollY);
        requestLayout();
    }

    public void setFileInfoPending(boolean pending) {
        if (fileInfoPending == pending) {
            return;
        }
        fileInfoPending = pending;
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The target is applied only when the actions bar is shown and the view has a height, so
        // it stays pending until then.
        if (pendingScrollY != null && actionsView.getVisibility() != GONE
                && getHeight() > 0) {
            int target = pendingScrollY;
            // scrollTo() clamps to the current maximum; keep the target while the
            // file info is still pending and the target could not be reached yet.
            scrollTo(0, target);
            if (!fileInfoPending || getScrollY() == target) {
                pendingScrollY = null;
            }
        }
        updateActionsOffset();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (regionView == null
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int viewportHeight = Math.max(0,
                MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        boolean actionsVisible = actionsView.getVisibility() != GONE;
        // The preview region takes 70% of the viewport while the actions are shown.
        int regionHeight = actionsVisible ? Math.round(viewportHeight * 0.70f) : viewportHeight;
        ViewGroup.LayoutParams regionParams = regionView.getLayoutParams();
        if (regionParams.height != regionHeight) {
            // When the region height changes while scrolled, the position is rescaled to keep the
            // same content in view. Past the region it shifts by the height difference, and inside
            // the region it scales proportionally. Example: for a region going from 700 to 560,
            // scrollY 350 becomes 280 and scrollY 900 becomes 760.
            if (pendingScrollY == null && regionParams.height > 0 && getScrollY() > 0) {
                pendingScrollY = getScrollY() >= regionParams.height
                        ? getScrollY() + regionHeight - regionParams.height
                        : Math.round(getScrollY() * (float) regionHeight
                        / regionParams.height);
            }
            regionParams.height = regionHeight;
            regionView.setLayoutParams(regionParams);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int infoMinimum = actionsVisible
                ? Math.max(0, viewportHeight - actionsView.getMeasuredHeight())
                : 0;
        // The minimum depends on the actions height measured in the first pass, so a second
        // measure runs only when that minimum changed.
        if (fileInfoView.getMinimumHeight() != infoMinimum) {
            fileInfoView.setMinimumHeight(infoMinimum);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // The limit is the child's height plus margins minus the viewport, computed in long to
        // avoid overflow, so callers can pass any target.
        int maxScroll = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            long extent = (long) child.getHeight() + params.topMargin + params.bottomMargin
                    - getHeight() + getPaddingTop() + getPaddingBottom();
            maxScroll = (int) Math.min(Integer.MAX_VALUE, Math.max(0, extent));
        }
        super.scrollTo(x, Math.max(0, Math.min(maxScroll, y)));
        updateActionsOffset();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateActionsOffset();
    }

    public final void updateActionsOffset() {
        if (actionsView != null) {
            // Once scrolled past its layout position the bar is pushed down to stay at the top
            // edge; for example, a top of 700 with scrollY 900 translates it by 200.
            actionsView.setTranslationY(actionsView.getVisibility() == GONE
                    ? 0
                    : Math.max(0, getScrollY() - actionsView.getTop()));
        }
    }

    /**
     * Returns true when the point lands on a visible view that is a WebView or can scroll in any
     * direction. Children are searched from topmost down, with coordinates shifted into each
     * child's space.
     */
    public static boolean hitsNonScrollableView(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE || x < 0 || y < 0
                || x >= view.getWidth() || y >= view.getHeight()) {
            return false;
        }
        boolean scrollable = view instanceof WebView
                || view.canScrollVertically(-1)
                || view.canScrollVertically(1)
                || view.canScrollHorizontally(-1)
                || view.canScrollHorizontally(1);
        if (scrollable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (hitsNonScrollableView(child,
                        x + view.getScrollX() - child.getX(),
                        y + view.getScrollY() - child.getY())) {
                    return true;
                }
            }
        }
        return false;
    }
}
