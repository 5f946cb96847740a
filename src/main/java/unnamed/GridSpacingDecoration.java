/*
 * Gives a RecyclerView grid equal gaps between columns and at both outer edges. Each column's
 * start and end insets are split from the spacing so that adjacent insets add up to one full
 * spacing. Only the first row gets top spacing, every item gets bottom spacing, and the horizontal
 * insets swap sides in right-to-left layouts.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

public final class GridSpacingDecoration extends ItemOffsetsDecoration
{
    public final int spanCount;
    public final int spacing;
    
    public GridSpacingDecoration(final int spanCount, final int spacing) {
        // A span count below 1 becomes 1, which avoids dividing by zero. A negative spacing
        // becomes 0.
        this.spanCount = Math.max(1, spanCount);
        this.spacing = Math.max(0, spacing);
    }
    
    @Override
    public final void getItemOffsets(final Rect rect, final View view, final RecyclerView recyclerView) {
        final int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        final WeakHashMap views = ThemeUtils.viewMap;
        final boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The rect is cleared first, so a view with no adapter position (a negative value) gets
        // zero offsets.
        rect.setEmpty();
        if (childAdapterPosition < 0) {
            return;
        }
        final int spanCount = this.spanCount;
        final int spacing = this.spacing;
        final int column = childAdapterPosition % spanCount;
        // With spanCount 3 and spacing 12, the columns get start/end insets of 12/4, 8/8 and 4/12,
        // which gives 12 pixels at each edge and 4+8 between columns.
        final int startOffset = spacing - column * spacing / spanCount;
        final int endOffset = (column + 1) * spacing / spanCount;
        int offset;
        // In RTL, the start inset belongs on the right and the end inset on the left.
        if (rtl) {
            offset = endOffset;
        }
        else {
            offset = startOffset;
        }
        rect.left = offset;
        if (rtl) {
            offset = startOffset;
        }
        else {
            offset = endOffset;
        }
        rect.right = offset;
        int top;
        // Positions below spanCount are in the first row, so only that row gets top spacing.
        if (childAdapterPosition < spanCount) {
            top = spacing;
        }
        else {
            top = 0;
        }
        rect.top = top;
        rect.bottom = spacing;
    }
}
