/*
 * Shows a bottom sheet with a grid of thumbnails for the pages of an open PDF. newInstance reads
 * the PdfFile and current page from the given PDFView once and stores them with the file path and
 * listener. onCreateView passes these to ThumbnailViewPDFItemAdapter inside a grid whose column
 * count comes from an integer resource. DialogUtil.onShow and onHide bracket the time the sheet is
 * started.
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

import com.github.barteksc.pdfviewer.PDFView;
import unnamed.PdfFile;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.adapters.ThumbnailViewPDFItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

public class ThumbViewPDFDialogFragment extends BottomSheetDialogFragment {
    private String filePath;
    private ThumbnailViewPDFItemAdapter adapter;
    private OnItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private int currentPage;
    private PdfFile pdfFile;

    public static final ThumbViewPDFDialogFragment newInstance(String filePath, PDFView pdfView, OnItemClickListener itemClickListener) {
        ThumbViewPDFDialogFragment f = new ThumbViewPDFDialogFragment();
        f.filePath = filePath;
        // pdfFile and currentPage are copied when the sheet is created; later page changes in the
        // viewer do not reach this sheet.
        f.pdfFile = pdfView.getPdfFile();
        f.currentPage = pdfView.getCurrentPage();
        f.itemClickListener = itemClickListener;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MaterialDialogSheet);
        // Retaining the instance keeps pdfFile and the other fields, which are not saved to a
        // Bundle, across configuration changes.
        super.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fg_thumbnails, container);

        recyclerView = rootView.findViewById(R.id.fg_thumbnails_recyclerview);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getResources().getInteger(R.integer.thumbnails_item_count)));

        adapter = new ThumbnailViewPDFItemAdapter(getContext(), filePath, pdfFile, currentPage, itemClickListener);
        recyclerView.setAdapter(adapter);
        // With currentPage 0 or 1 the grid stays at the top; with currentPage 12 it scrolls until
        // adapter position 12 is visible.
        if(currentPage >1) {
            recyclerView.scrollToPosition(currentPage);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onHide in onStop, so each start of the sheet is matched by one stop call.
        DialogUtil.onShow(this.getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        DialogUtil.onHide(this.getContext());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

}
