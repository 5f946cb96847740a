/*
 * Prepares a RecyclerView as a list or a grid: fixed size, a vertical scrollbar, the default item
 * animator and a layout manager chosen by span count. One overload also attaches the adapter.
 */
package com.ralderen.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {
    public static LinearLayoutManager getLayoutManager(Context context, int spanSize) {
        // GridLayoutManager extends LinearLayoutManager, so both branches fit the return type; a
        // span of 1, zero or a negative value gives a vertical, non-reversed list.
        if (spanSize > 1) {
            return new GridLayoutManager(context, spanSize);
        } else {
            return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        }
    }

    public static void initView(@NonNull Context context, @NonNull RecyclerView view, int spanSize) {
        // Tells RecyclerView that adapter changes do not alter its own dimensions.
        view.setHasFixedSize(true);
        view.setVerticalScrollBarEnabled(true);
        view.setItemAnimator(new DefaultItemAnimator());
        view.setHasFixedSize(true);
        view.setLayoutManager(getLayoutManager(context, spanSize));
    }

    public static void initView(@NonNull Context context, @NonNull RecyclerView view,
                                @NonNull RecyclerView.Adapter adapter, int spanSize) {
        view.setHasFixedSize(true);
        view.setVerticalScrollBarEnabled(true);
        view.setItemAnimator(new DefaultItemAnimator());
        view.setHasFixedSize(true);
        view.setLayoutManager(getLayoutManager(context, spanSize));
        view.setAdapter(adapter);
    }

}
