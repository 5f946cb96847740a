/*
 * Gives RecyclerView grid items spacing with equal gaps: each child's adapter position sets its
 * column, and the spacing is split between that column's start and end edges so every item loses
 * the same width. Left and right are swapped for right-to-left layouts.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class GridSpacingItemDecoration extends ItemOffsetsDecoration {
    public final int spanCount;
    public final int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        // Clamping span count to at least 1 keeps the modulo and divisions below from dividing by
        // zero.
        this.spanCount = Math.max(1, spanCount);
        this.spacing = Math.max(0, spacing);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(view);
        int position = childViewHolder != null ? childViewHolder.getAbsoluteAdapterPosition() : -1;
        WeakHashMap viewMap = AccessibilityUtils.viewMap;
        boolean isRtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        outRect.setEmpty();
        // An unknown position, such as a view with no holder, keeps the zero offsets set just
        // above.
        if (position < 0) {
            return;
        }
        int column = position % this.spanCount;
        int space = this.spacing;
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get start/end offsets of 30/10,
        // 20/20 and 10/30, so each inner gap is 30 and each item gives up 40.
        int start = space - ((column * space) / this.spanCount);
        int end = ((column + 1) * space) / this.spanCount;
        outRect.left = isRtl ? end : start;
        outRect.right = isRtl ? start : end;
        // Only the first row gets a top offset, and every item gets a bottom offset, so rows stay
        // one spacing apart.
        outRect.top = position < this.spanCount ? space : 0;
        outRect.bottom = space;
    }
}
