/*
 * Item decoration for two-column grids: kind 0 reads its grid, adapter and spacing from a
 * FolderResultsLayout, and any other kind uses a SearchResultsLayout with a fixed 6 dp gap. Each
 * item gets horizontal spacing only on the edge facing the other column, mirrored for
 * right-to-left layouts.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderResultsLayout;
import net.telrario.officereader.ui.activities.search.SearchResultsLayout;

public final class SpacingItemDecoration extends ItemOffsetsDecoration {
    /**
     * Decides which layout class target is cast to, so a mismatched pair throws ClassCastException
     * on the first offset query.
     */
    public final byte kind;
    public final Object target;

    public SpacingItemDecoration(byte kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        // Clearing first means every item that fails the checks below ends with zero offsets.
        outRect.set(0, 0, 0, 0);
        switch (kind) {
            case 0:
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                // -1, from a missing holder or RecyclerView's NO_POSITION, makes the checks below
                // skip spacing.
                int position = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
                FolderResultsLayout layout = (FolderResultsLayout) target;
                GridLayoutManager lm = layout.gridLayoutManager;
                FolderAdapter adapter = layout.getFolderAdapter();
                // Offsets apply only with 2 spans, the position is known and inside the adapter,
                // and the item's span size is not 2.
                if (lm.getSpanCount() == 2 && position != -1 && adapter != null && position < adapter.getItemCount() && adapter.getSpanSize(position) != 2) {
                    int leftSpacing;
                    int rightSpacing;
                    // the first column keeps its gap on the end side
                    if (lm.getSpanSizeLookup().getSpanIndex(position, 2) == 0) {
                        rightSpacing = layout.getSpacingPx();
                        leftSpacing = 0;
                    } else {
                        leftSpacing = layout.getSpacingPx();
                        rightSpacing = 0;
                    }
                    // Example: with spacing 24 px, the second column (span index 1) and RTL,
                    // leftSpacing 24 becomes outRect.right, so the gap again faces the first
                    // column.
                    if (parent.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
                        outRect.left = leftSpacing;
                        outRect.right = rightSpacing;
                    } else {
                        outRect.left = rightSpacing;
                        outRect.right = leftSpacing;
                    }
                }
                return;
            default:
                RecyclerView.ViewHolder holder2 = parent.getChildViewHolder(view);
                int pos2 = holder2 != null ? holder2.getAbsoluteAdapterPosition() : -1;
                SearchResultsLayout layout2 = (SearchResultsLayout) target;
                GridLayoutManager lm2 = layout2.layoutManager;
                // Unlike kind 0, no adapter bounds or span-size check is made here, so items
                // spanning both columns get offsets too.
                if (lm2.getSpanCount() == 2 && pos2 != -1) {
                    int spanIndex = lm2.getSpanSizeLookup().getSpanIndex(pos2, 2);
                    int left2 = 0;
                    // Converts 6 dp to pixels; for example, density 2.75 gives 16.5, which rounds
                    // to 17.
                    int right2 = Math.round(6.0F * layout2.context.getResources().getDisplayMetrics().density);
                    if (spanIndex == 0) {
                        left2 = right2;
                        right2 = 0;
                    }
                    // The test is inverted compared with kind 0. LTR with span index 0 gives left2
                    // 17 and right2 0, then outRect.left 0 and right 17, the same result.
                    if (parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        outRect.left = left2;
                        outRect.right = right2;
                    } else {
                        outRect.left = right2;
                        outRect.right = left2;
                    }
                }
                return;
        }
    }
}
