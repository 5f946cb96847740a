/*
 * Shows a bottom sheet with a grid of page thumbnails for an office document. newInstance stores
 * the file path, control, page count, current page and click listener in plain fields.
 * onCreateView passes them to ThumbnailViewOfficeItemAdapter, and taps on items reach the caller
 * through the listener. The column count comes from an integer resource. DialogUtil.onShow and
 * onHide are called as a pair in onStart and onStop.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.telrario.officereader.utils.DialogUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.telrario.office.system.IControl;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.ThumbnailViewOfficeItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

public class ThumbViewOfficeDialogFragment extends BottomSheetDialogFragment {
    private String filePath;
    private ThumbnailViewOfficeItemAdapter adapter;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private IControl control;
    private int pageCount;
    private int currentPage;

    /**
     * State is kept in fields rather than an arguments Bundle; setRetainInstance in onCreate keeps
     * this instance, and so these fields, across configuration changes.
     */
    public static final ThumbViewOfficeDialogFragment newInstance (String filePath, IControl control, int pageCount, int currentPage, OnItemClickListener itemClickListener) {
        ThumbViewOfficeDialogFragment f = new ThumbViewOfficeDialogFragment();
        f.filePath = filePath;
        f.control = control;
        f.pageCount = pageCount;
        f.currentPage = currentPage;
        f.itemClickListener = itemClickListener;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MaterialDialogSheet);
        super.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_thumbnails, container);

        recyclerView = rootView.findViewById(R.id.fg_thumbnails_recyclerview);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The number of columns is read from the thumbnails_item_count integer resource, so it can
        // differ per device configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.thumbnails_item_count)));

        adapter = new ThumbnailViewOfficeItemAdapter(getContext(), filePath, control, pageCount, currentPage, itemClickListener);
        recyclerView.setAdapter(adapter);
        // With currentPage 0 or 1 the grid stays at the top; with currentPage 7 it scrolls until
        // adapter position 7 is visible.
        if(currentPage >1) {
            recyclerView.scrollToPosition(currentPage);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onHide in onStop, so each visible period of the sheet gets one onShow and
        // one onHide.
        DialogUtil.onShow(this.getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        DialogUtil.onHide(this.getContext());
    }
}
