package net.telrario.officereader.ui.activities.comic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.BitSet;
import java.util.Set;

import net.telrario.officereader.R;

import unnamed.FullSizeLayoutParams;
import unnamed.IntIndexTable;
import unnamed.MiscUtils;

/// Adapter that shows comic pages as rows (spreads) of one or two pages.
public final class ComicSpreadAdapter extends RecyclerView.Adapter<SpreadViewHolder> {
    public final PageRendererAdapter pageRenderer;
    public final int pageCount;
    public final boolean rtl;
    public final boolean coverSingle;
    /// View holders currently bound; their images are cleared when the adapter
    /// is detached from the RecyclerView.
    public final Set boundHolders = MiscUtils.newIdentitySet();
    /**
     * A bit is set when the page's geometry has its first value greater than its second. Only
     * these bits shape the rows.
     */
    public final BitSet pageReady;
    public IntIndexTable spreadLayout;

    public ComicSpreadAdapter(PageRendererAdapter pageRenderer, int pageCount,
                              boolean rtl, boolean coverSingle) {
        this.pageRenderer = pageRenderer;
        // A negative count becomes 0, which gives an empty bit set and no rows.
        this.pageCount = Math.max(0, pageCount);
        this.rtl = rtl;
        this.coverSingle = coverSingle;
        this.pageReady = new BitSet(this.pageCount);
        for (int i = 0; i < this.pageCount; i++) {
            var g = pageRenderer.pageGeometries.get(i);
            if (g != null && g[0] > g[1]) pageReady.set(i);
        }
        // The rows are built from pageReady, so they must be rebuilt whenever a bit is set later.
        this.spreadLayout = new IntIndexTable(this.pageCount, coverSingle, pageReady::get);
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return spreadLayout.forward.length;
    }

    /// Returns the first page of the spread at `spreadPosition`, or -1.
    public int firstPageAt(int spreadPosition) {
        int[] starts = spreadLayout.forward;
        if (spreadPosition >= 0 && spreadPosition < starts.length) {
            return starts[spreadPosition];
        }
        return -1;
    }

    /// Returns the last page of the spread at `spreadPosition`, or -1.
    public int lastPageAt(int spreadPosition) {
        var layout = spreadLayout;
        int[] starts = layout.forward;
        if (spreadPosition >= 0 && spreadPosition < starts.length) {
            int next = spreadPosition + 1;
            // For starts {0, 1, 3} and 5 pages, row 1 ends at 3 - 1 = 2 and row 2 ends at 5 - 1 =
            // 4.
            return (next < starts.length ? starts[next] : layout.reverse.length) - 1;
        }
        return -1;
    }

    /// Returns the spread row that owns `pageIndex`, or -1.
    public int positionOfPage(int pageIndex) {
        int[] spreadOfPage = spreadLayout.reverse;
        if (pageIndex >= 0 && pageIndex < spreadOfPage.length) {
            return spreadOfPage[pageIndex];
        }
        return -1;
    }

    /// Whether the first page is shown on its own.
    public boolean isCoverSingle() {
        return coverSingle;
    }

    /// Whether the pages of a spread are ordered right to left.
    public boolean isRtl() {
        return rtl;
    }

    /// The stable id of a row is its first page.
    @Override
    public long getItemId(int position) {
        // An out-of-range position gives -1.
        return firstPageAt(position);
    }

    @Override
    public SpreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Page order is applied when binding, so the row itself is always LTR.
        row.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        row.setLayoutParams(new FullSizeLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Every row gets two page holders. The right one is hidden and cleared when the row holds
        // one page.
        var left = pageRenderer.createHolder(row, true, true);
        var right = pageRenderer.createHolder(row, true, true);
        // Each page view gets its own id so the accessibility traversal order can refer to it.
        left.photoView.setId(View.generateViewId());
        right.photoView.setId(View.generateViewId());
        left.photoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        right.photoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        row.addView(left.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        row.addView(right.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return new SpreadViewHolder(row, left, right);
    }

    @Override
    public void onBindViewHolder(SpreadViewHolder holder, int position) {
        int firstPage = firstPageAt(position);
        int lastPage = lastPageAt(position);
        // A row holds one page when its first and last pages are equal.
        boolean paired = firstPage != lastPage;
        // In a right-to-left pair the left holder shows the later page. Pages 3 and 4 show 4 on
        // the left and 3 on the right.
        int currentPage = paired && rtl ? lastPage : firstPage;
        int stackedPage = rtl ? firstPage : lastPage;
        boundHolders.add(holder);
        var currentHolder = holder.leftHolder;
        var stackedHolder = holder.rightHolder;
        var currentParams = (LinearLayout.LayoutParams) currentHolder.itemView.getLayoutParams();
        // A 6 dp gap goes only between paired pages. At density 2.0 that is 12 px. Layout params
        // are set only when the margin changes.
        int margin = paired
                ? Math.round(holder.itemView.getResources().getDisplayMetrics().density
                        * 6.0F) : 0;
        if (currentParams.rightMargin != margin) {
            currentParams.rightMargin = margin;
            currentHolder.itemView.setLayoutParams(currentParams);
        }
        // Order the two pages of a spread for accessibility traversal.
        currentHolder.photoView.setAccessibilityTraversalBefore(
                paired && !rtl ? stackedHolder.photoView.getId()
                        : View.NO_ID);
        stackedHolder.photoView.setAccessibilityTraversalBefore(
                paired && rtl ? currentHolder.photoView.getId()
                        : View.NO_ID);
        // Page numbers are shown counting from 1.
        currentHolder.photoView.setContentDescription(
                currentHolder.itemView.getContext().getString(
                        R.string.properties_page_position,
                        String.valueOf(currentPage + 1)));
        pageRenderer.bindPage(currentHolder, currentPage);
        stackedHolder.itemView.setVisibility(paired ? View.VISIBLE : View.GONE);
        stackedHolder.photoView.setContentDescription(paired
                ? stackedHolder.itemView.getContext().getString(
                        R.string.properties_page_position,
                        String.valueOf(stackedPage + 1))
                : null);
        if (paired) {
            pageRenderer.bindPage(stackedHolder, stackedPage);
        } else {
            // A single-page row clears the right holder so it keeps no image from an earlier
            // binding.
            pageRenderer.unbindPage(stackedHolder);
            stackedHolder.photoView.setImageDrawable(null);
        }
    }

    @Override
    public void onViewRecycled(SpreadViewHolder holder) {
        boundHolders.remove(holder);
        var leftHolder = holder.leftHolder;
        pageRenderer.unbindPage(leftHolder);
        leftHolder.photoView.setImageDrawable(null);
        var rightHolder = holder.rightHolder;
        pageRenderer.unbindPage(rightHolder);
        rightHolder.photoView.setImageDrawable(null);
        super.onViewRecycled(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Every holder still bound gives up its pages and images on detach, so none keep bitmaps
        // afterwards.
        for (var holder : (Set<SpreadViewHolder>) boundHolders) {
            var leftHolder = holder.leftHolder;
            pageRenderer.unbindPage(leftHolder);
            leftHolder.photoView.setImageDrawable(null);
            var rightHolder = holder.rightHolder;
            pageRenderer.unbindPage(rightHolder);
            rightHolder.photoView.setImageDrawable(null);
        }
        boundHolders.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /// Records the new geometry of a page and rebuilds the rows when the page
    /// currently shares a row with another page. Returns whether it rebuilt.
    public boolean onPageGeometryReady(int pageIndex) {
        // Each page is counted once. Later geometry for a page whose bit is already set is
        // ignored.
        if (pageIndex < 0 || pageIndex >= pageCount || pageReady.get(pageIndex)) return false;
        var geometry = pageRenderer.pageGeometries.get(pageIndex);
        if (geometry == null || geometry[0] <= geometry[1]) return false;
        pageReady.set(pageIndex);
        int row = positionOfPage(pageIndex);
        // Rows are rebuilt only when the page shares its row with another page. A page already
        // alone keeps the current rows.
        if (firstPageAt(row) != lastPageAt(row)) {
            spreadLayout = new IntIndexTable(pageCount, coverSingle, pageReady::get);
            // The whole set is notified because the row count and every row boundary may shift.
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /// Tells, without changing anything, whether [#onPageGeometryReady] would
    /// rebuild the rows for this page.
    public boolean willRegroupForPageGeometry(int pageIndex) {
        // Must keep the same checks as [#onPageGeometryReady] so both agree on when rows are
        // rebuilt.
        if (pageIndex < 0 || pageIndex >= pageCount || pageReady.get(pageIndex)) return false;
        var geometry = pageRenderer.pageGeometries.get(pageIndex);
        if (geometry == null || geometry[0] <= geometry[1]) return false;
        int row = positionOfPage(pageIndex);
        return firstPageAt(row) != lastPageAt(row);
    }
}
