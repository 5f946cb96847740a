/*
 * Shows a thumbnail grid for a document served through a Controllable. Its inputs are set as plain
 * fields by newInstance, not stored in arguments, so a fragment recreated by the system starts
 * without them. When the controllable, the page total or the click listener is missing, the grid
 * is left empty and onStart dismisses the dialog. Otherwise the screen orientation is locked in
 * onStart. Either onStop or onDismiss unlocks it, whichever runs first, and orientationLocked
 * keeps the unlock from running twice.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.telrario.office.system.Controllable;
import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.ui.adapters.ThumbnailViewOfficeItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.AccessibilityUtils;
import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.DispatchingClickListener;
import unnamed.OfficeDocumentJson;
import unnamed.ServiceCallbackAdapter;
import unnamed.ThemedDialogFragment;

public class OfficeThumbnailDialogFragment extends ThemedDialogFragment {

    public ThumbnailsBinding binding;

    public String filePath;
    public Controllable controllable;
    public int pageTotal;
    public int currentPage;
    public OnItemClickListener itemClickListener;

    public boolean orientationLocked;
    public boolean dismissed;

    /**
     * pageIndex is taken as a 1-based page number here and is clamped later in onViewCreated.
     */
    public static OfficeThumbnailDialogFragment newInstance(String filePath,
            Controllable controllable, int pageTotal, int pageIndex, OnItemClickListener itemClickListener) {
        OfficeThumbnailDialogFragment fragment = new OfficeThumbnailDialogFragment();
        fragment.filePath = filePath;
        fragment.controllable = controllable;
        fragment.pageTotal = pageTotal;
        fragment.currentPage = pageIndex;
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return DialogUtils.createThumbnailDialog(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ThumbnailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_thumbnails));

        binding.thumbnailClose.setOnClickListener(
                new DispatchingClickListener((byte) 25, this));

        // Leaves the grid empty; onStart then dismisses the dialog for the same condition.
        if (controllable == null || pageTotal <= 0 || itemClickListener == null) {
            return;
        }

        // Page numbers below 1 are treated as 1. For example, a currentPage of 0 becomes index 0,
        // which is page 1.
        currentPage = DialogUtils.clampIndex(Math.max(1, currentPage) - 1, pageTotal) + 1;
        binding.thumbnailSummary.setText(
                getString(R.string.thumbnail_page_summary, currentPage, pageTotal));

        DialogUtils.applyGridSpacing(binding.recyclerview);

        ThumbnailViewOfficeItemAdapter thumbnailViewItemAdapter =
                new ThumbnailViewOfficeItemAdapter(view.getContext(), filePath, controllable, pageTotal,
                        currentPage, new ServiceCallbackAdapter((byte) 8, this));
        binding.recyclerview.setAdapter(thumbnailViewItemAdapter);
        DialogUtils.scrollToPosition(binding.recyclerview, currentPage - 1, pageTotal);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controllable == null || pageTotal <= 0 || itemClickListener == null) {
            dismissAllowingStateLoss();
            return;
        }
        // Paired with the unlock in onStop or onDismiss through the orientationLocked flag.
        OfficeDocumentJson.lockOrientation(requireActivity());
        orientationLocked = true;
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle) {
            DialogUtils.setDialogFullscreen((DialogHandle) getDialog(), requireActivity(), false);
        }
    }

    @Override
    public void onStop() {
        if (orientationLocked) {
            orientationLocked = false;
            OfficeDocumentJson.unlockOrientation(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        // Covers a dismiss that happens without an onStop after onStart.
        if (orientationLocked) {
            orientationLocked = false;
            OfficeDocumentJson.unlockOrientation(getActivity());
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        // Drops the document and listener references along with the view.
        binding = null;
        controllable = null;
        itemClickListener = null;
        super.onDestroyView();
    }
}
