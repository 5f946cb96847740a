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
        this.spanCount = Math.max(1, spanCount);
        this.spacing = Math.max(0, spacing);
    }
    
    @Override
    public final void getItemOffsets(final Rect rect, final View view, final RecyclerView recyclerView) {
        final int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        final WeakHashMap views = ThemeUtils.viewMap;
        final boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        rect.setEmpty();
        if (childAdapterPosition < 0) {
            return;
        }
        final int spanCount = this.spanCount;
        final int spacing = this.spacing;
        final int n2 = childAdapterPosition % spanCount;
        final int n3 = spacing - n2 * spacing / spanCount;
        final int n4 = (n2 + 1) * spacing / spanCount;
        int n5;
        if (rtl) {
            n5 = n4;
        }
        else {
            n5 = n3;
        }
        rect.left = n5;
        if (rtl) {
            n5 = n3;
        }
        else {
            n5 = n4;
        }
        rect.right = n5;
        int top;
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
