/*
 * Base fragment that keeps the attached Context in mContext and offers a helper that sets up a
 * RecyclerView with either a vertical list or a grid layout and an optional adapter.
 */
package net.telrario.officereader.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AbsBaseFragment extends Fragment {
    /**
     * Assigned in onAttach, so it stays null until the fragment is attached.
     */
    protected Context mContext;

    /**
     * A span count above 1 gives a grid with that many columns; 1, 0 or a negative value gives a
     * vertical list. Both can be returned because GridLayoutManager extends LinearLayoutManager.
     */
    protected LinearLayoutManager getLayoutManager(Context context, int spanCount) {
        if(spanCount >1) {
            return new GridLayoutManager(context, spanCount);
        }
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    protected void initView(@NonNull Context context, @NonNull RecyclerView recyclerView, RecyclerView.Adapter adapter, int spanCount) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(getLayoutManager(context, spanCount));
        // A null adapter leaves whatever adapter the view already has in place.
        if(adapter!=null)
            recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
