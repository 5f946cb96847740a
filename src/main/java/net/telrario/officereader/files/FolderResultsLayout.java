/*
 * Switches a RecyclerView to a GridLayoutManager and keeps it adjusted as the view lays out.
 * install sets the grid manager, an item decoration and a layout change listener, then posts a
 * refresh. dispose removes them and restores the padding captured by the constructor. The
 * installed and disposed flags make install and dispose act at most once each, and dispose also
 * blocks any later install or refresh.
 */
package net.telrario.officereader.files;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.activities.search.SearchResultsLayout;

import unnamed.DispatchRunnable3;
import unnamed.ErrorLayoutListener;
import unnamed.FolderSpanLookup;
import unnamed.SpacingItemDecoration;

public final class FolderResultsLayout {

    public final Context context;
    public final RecyclerView recyclerView;
    /**
     * The four paddings are captured at construction so dispose can put them back.
     */
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;
    public final GridLayoutManager gridLayoutManager;
    public boolean installed;
    public boolean disposed;

    public final Runnable refreshRunnable = new DispatchRunnable3((byte) 13, this);
    public final View.OnLayoutChangeListener layoutChangeListener = new ErrorLayoutListener((byte) 8, this);

    public final SpacingItemDecoration scrollListener = new SpacingItemDecoration((byte) 0, this);

    public FolderResultsLayout(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.paddingStart = recyclerView.getPaddingStart();
        this.paddingTop = recyclerView.getPaddingTop();
        this.paddingEnd = recyclerView.getPaddingEnd();
        this.paddingBottom = recyclerView.getPaddingBottom();
        // The grid starts with one column.
        this.gridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 1);
        this.gridLayoutManager.setSpanSizeLookup(new FolderSpanLookup(this));
    }

    public void install() {
        if (installed || disposed) {
            return;
        }
        installed = true;
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        refresh();
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        // A pending refresh is cancelled even when the layout was never installed.
        recyclerView.removeCallbacks(refreshRunnable);
        if (!installed) {
            return;
        }
        recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        recyclerView.removeItemDecoration(scrollListener);
        recyclerView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
        installed = false;
    }

    public void setAdapter(FolderAdapter adapter) {
        // The adapter gets the current span count before it is attached.
        adapter.setColumnCount(gridLayoutManager.getSpanCount());
        recyclerView.setAdapter(adapter);
        refresh();
    }

    public void refresh() {
        if (!installed || disposed) {
            return;
        }
        recyclerView.removeCallbacks(refreshRunnable);
        // Removing before posting keeps at most one refresh pending, so several calls before it
        // runs lead to a single run.
        recyclerView.post(refreshRunnable);
    }

    public final FolderAdapter getFolderAdapter() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Returns null when there is no adapter or the adapter is of another type.
        return adapter instanceof FolderAdapter ? (FolderAdapter) adapter : null;
    }

    public final int getSpacingPx() {
        // This is 6dp in pixels, rounded: density 3.0 gives 18 and density 1.5 gives 9.
        return Math.round(6.0f * context.getResources().getDisplayMetrics().density);
    }

    public static int columnCount(int width, int minWidth, float density, float spacing) {
        return SearchResultsLayout.columnCount(width, minWidth, density, spacing);
    }
}
