/*
 * Applies one shared setup to a RecyclerView: fixed size, a vertical scroll bar, the default item
 * animator, and a layout manager chosen by spanCount.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

public final class RecyclerViewUtils {
    public static final RecyclerViewUtils INSTANCE = new RecyclerViewUtils();

    private RecyclerViewUtils() {
    }

    public static final void init(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter, int spanCount) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        boolean fixedSize = true;
        recyclerView.setHasFixedSize(fixedSize);
        // A spanCount of 1 or less, including zero or negative, gives a vertical, non-reversed
        // list. A spanCount of 2 or more gives a grid with that many columns.
        RecyclerView.LayoutManager layoutManager = spanCount > 1?(RecyclerView.LayoutManager)(new GridLayoutManager(context, spanCount)):(RecyclerView.LayoutManager)(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutManager(layoutManager);
        // A null adapter leaves the view's current adapter in place.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

    }
}
