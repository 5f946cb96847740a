/*
 * Attaches a single-span GridLayoutManager, an item decoration and a layout-change listener to a
 * search results list, and schedules refreshTask on the view's message queue. The object is
 * one-shot: install does nothing after dispose, and refresh only posts between install and
 * dispose. Dispose removes what install added and restores the padding captured when the object
 * was built. columnCount is a pure helper that picks one or two columns from screen metrics.
 */
package net.telrario.officereader.ui.activities.search;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.ui.adapters.SearchItemAdapter;

import unnamed.ErrorLayoutListener;
import unnamed.ActionRefreshListener;
import unnamed.SpacingItemDecoration;

public final class SearchResultsLayout {
    public final Context context;
    public final RecyclerView recyclerView;
    public final SearchItemAdapter adapter;
    public final GridLayoutManager layoutManager;
    public final int paddingStart;
    public final int paddingTop;
    public final int paddingEnd;
    public final int paddingBottom;
    public final ActionRefreshListener refreshTask = new ActionRefreshListener((byte) 11, this);
    public final SpacingItemDecoration scrollListener = new SpacingItemDecoration((byte) 1 , this);
    public final ErrorLayoutListener layoutChangeListener = new ErrorLayoutListener((byte) 17, this);

    public boolean installed;
    public boolean disposed;

    public SearchResultsLayout(Context context, RecyclerView recyclerView, SearchItemAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // Starts with one span.
        this.layoutManager = new GridLayoutManager(context, 1);
        // The padding is read at construction, before install, so dispose puts back the padding
        // the view had then.
        this.paddingStart = recyclerView.getPaddingStart();
        this.paddingTop = recyclerView.getPaddingTop();
        this.paddingEnd = recyclerView.getPaddingEnd();
        this.paddingBottom = recyclerView.getPaddingBottom();
    }

    // Two columns only on wide screens with enough room and a normal font scale.
    public static int columnCount(int widthDp, int widthPx, float density, float fontScale) {
        // Example: 800dp at density 2.0 with 1600px passes, because 1600 ≥ round(2.0 × 760) =
        // 1520, so it returns 2. A font scale of 1.5, a density of 0 or a NaN value gives 1. NaN
        // font scale is rejected explicitly, since NaN > 1.3 alone would be false.
        return widthDp >= 600 && !(density <= 0f) && !Float.isNaN(density) && !Float.isInfinite(density) && !Float.isNaN(fontScale) && !(fontScale > 1.3f) && widthPx >= Math.round(density * 760f) ? 2 : 1;
    }

    public void refresh() {
        if (installed && !disposed) {
            final RecyclerView recyclerView = this.recyclerView;
            // Removing before posting collapses repeated refresh calls into one pending run.
            recyclerView.removeCallbacks(refreshTask);
            recyclerView.post(refreshTask);
        }
    }

    public void install() {
        if (installed || disposed) return;
        installed = true;
        final RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(scrollListener);
        recyclerView.addOnLayoutChangeListener(layoutChangeListener);
        // This runs only after installed is set, because refresh posts nothing otherwise.
        refresh();
    }

    public void dispose() {
        if (disposed) return;
        disposed = true;
        final RecyclerView recyclerView = this.recyclerView;
        recyclerView.removeCallbacks(refreshTask);
        // Only an installed layout has a listener, a decoration and padding to undo. The pending
        // task is cancelled either way.
        if (installed) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
            recyclerView.removeItemDecoration(scrollListener);
            recyclerView.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            installed = false;
        }
    }
}
