/*
 * Adds horizontal spacing to the items of a grid RecyclerView, either for the folder list (kind 0)
 * or for the search results (any other kind), reading the layout through the target object. For
 * each child it clears the rect and finds the adapter position. When layoutManager.F is 2, an item
 * whose K.C value is 0 gets spacing on its end side and any other item gets it on its start side,
 * so a gutter forms between neighbours while the outer edges stay flush. The two sides swap in
 * right-to-left layouts.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.files.FolderAdapter;
import net.telrario.officereader.files.FolderResultsLayout;
import net.telrario.officereader.ui.activities.search.SearchResultsLayout;

public final class SpanGridItemDecoration extends ItemOffsetDecoration {
    public final byte kind;
    public final Object target;

    public SpanGridItemDecoration(final byte kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void getItemOffsets(final Rect rect, final View view, final RecyclerView recyclerView) {
        switch (this.kind) {
            default: {
                // Clearing first means a skipped item, such as one with no adapter position (-1),
                // gets zero offsets instead of leftover values.
                rect.set(0, 0, 0, 0);
                final int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
                final SearchResultsLayout searchResultsLayout = (SearchResultsLayout)this.target;
                final GridLayoutManager layoutManager = searchResultsLayout.layoutManager;
                if (layoutManager.F == 2 && childAdapterPosition != -1) {
                    final int spanIndex = layoutManager.K.C(childAdapterPosition, 2);
                    // Spacing is 6 dp converted to pixels; at density 2.75 that is round(16.5) =
                    // 17 px.
                    final int round = Math.round(6.0f * searchResultsLayout.context.getResources().getDisplayMetrics().density);
                    int startOffset = round;
                    int endOffset = 0;
                    if (spanIndex == 0) {
                        startOffset = 0;
                        endOffset = round;
                    }
                    // Layout direction 1 is right-to-left, so the end side is the left edge and
                    // the two values trade places.
                    if (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        rect.left = endOffset;
                        rect.right = startOffset;
                    }
                    else {
                        rect.left = startOffset;
                        rect.right = endOffset;
                    }
                }
                return;
            }
            case 0: {
                rect.set(0, 0, 0, 0);
                final int childAdapterPosition2 = recyclerView.getChildAdapterPosition(view);
                final FolderResultsLayout folderResultsLayout = (FolderResultsLayout)this.target;
                final FolderAdapter adapter = folderResultsLayout.getAdapter();
                final GridLayoutManager layoutManager2 = folderResultsLayout.layoutManager;
                // The folder branch also skips positions past the adapter's item count and items
                // whose span size is 2, leaving them with zero offsets.
                if (layoutManager2.F == 2 && childAdapterPosition2 != -1 && adapter != null
                        && childAdapterPosition2 < adapter.getItemCount()
                        && adapter.getSpanSize(childAdapterPosition2) != 2) {
                    int endOffset;
                    int startOffset;
                    if (layoutManager2.K.C(childAdapterPosition2, 2) == 0) {
                        // Spacing here comes from getSpacing instead of the fixed 6 dp used for
                        // search results.
                        endOffset = folderResultsLayout.getSpacing();
                        startOffset = 0;
                    }
                    else {
                        endOffset = 0;
                        startOffset = folderResultsLayout.getSpacing();
                    }
                    if (recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        rect.left = endOffset;
                        rect.right = startOffset;
                    }
                    else {
                        rect.left = startOffset;
                        rect.right = endOffset;
                    }
                }
                return;
            }
        }
    }
}
