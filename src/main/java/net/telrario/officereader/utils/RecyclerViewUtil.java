/*
 * Sets up a RecyclerView in one call: fixed size, vertical scrollbar, the default item animator, a
 * layout manager chosen from spanCount, and then the adapter.
 */
package net.telrario.officereader.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {

    /**
     * Both branches return a LinearLayoutManager, because GridLayoutManager extends it. A
     * spanCount of 3 gives a three-column grid; 1, 0 or a negative count give a vertical,
     * non-reversed list.
     */
    public static LinearLayoutManager getLayoutManager(Context context, int spanCount) {
        if (spanCount > 1) {
            return new GridLayoutManager(context, spanCount);
        } else {
            return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        }
    }

    public static void initView(@NonNull Context context, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.Adapter adapter, int spanCount) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(getLayoutManager(context, spanCount));
        recyclerView.setAdapter(adapter);
    }
}
