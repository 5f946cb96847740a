/*
 * Shows a grid of page thumbnails for a document, built from the page count, current page, column
 * count, thumbnail source and click listener that newInstance stores in plain fields. These are
 * not in the arguments, so a recreated instance has null and zero values and dismisses itself in
 * onStart. onViewCreated clamps the current page, writes the summary, builds the adapter and
 * scrolls to that page. The adapter is attached only while started: onStop and onDismiss detach
 * it, onStart reattaches the kept instance, and onDestroyView drops the binding and all
 * references. screenLockHeld pairs the orientation lock in onStart with a single unlock.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;
import net.telrario.officereader.ui.listeners.OnItemClickListener;
import net.telrario.officereader.utils.DialogTouchGuard;

import unnamed.ActivityHelper;
import unnamed.ClickHandler;
import unnamed.DialogHandle;
import unnamed.DialogUtils;
import unnamed.MultiTypeCallback;
import unnamed.ThemedDialogFragment;
import unnamed.ThemeUtils;

public final class XdwThumbnailDialogFragment extends ThemedDialogFragment {

    public int pageCount;
    public int currentPage;
    public int columnCount;
    public ThumbnailsBinding binding;
    public ThumbnailViewXdwItemAdapter.Source thumbnailSource;
    public OnItemClickListener itemClickListener;
    public ThumbnailViewXdwItemAdapter thumbnailAdapter;
    public boolean dismissed;
    public boolean screenLockHeld;

    /**
     * Values are held in fields only and are lost if the system recreates the fragment.
     */
    @NonNull
    public static XdwThumbnailDialogFragment newInstance(
            int pageCount,
            int currentPage,
            int columnCount,
            @NonNull ThumbnailViewXdwItemAdapter.Source thumbnailSource,
            @NonNull OnItemClickListener itemClickListener) {
        XdwThumbnailDialogFragment fragment = new XdwThumbnailDialogFragment();
        fragment.pageCount = pageCount;
        fragment.currentPage = currentPage;
        fragment.columnCount = columnCount;
        fragment.thumbnailSource = thumbnailSource;
        fragment.itemClickListener = itemClickListener;
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return DialogUtils.createThemedDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        binding = ThumbnailsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ThemeUtils.setDialogTitle(view, getString(R.string.lbl_thumbnails));
        binding.thumbnailClose.setOnClickListener(new ClickHandler((byte) 13, this));
        // Without a source, a listener or pages, only the close button is wired, and onStart then
        // dismisses the dialog.
        if (thumbnailSource == null || itemClickListener == null || pageCount <= 0) {
            return;
        }

        // The summary is one-based: a current page index of 0 is passed to the string as page 1 of
        // pageCount.
        currentPage = DialogUtils.clampPageIndex(currentPage, pageCount);
        binding.thumbnailSummary.setText(
                getString(R.string.thumbnail_page_summary, currentPage + 1, pageCount));
        DialogUtils.prepareThumbnailList(binding.recyclerview);
        thumbnailAdapter = new ThumbnailViewXdwItemAdapter(
                view.getContext(),
                pageCount,
                currentPage,
                columnCount,
                thumbnailSource,
                new MultiTypeCallback((byte) 18, this));
        binding.recyclerview.setAdapter(thumbnailAdapter);
        DialogUtils.scrollToPage(binding.recyclerview, currentPage, pageCount);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (thumbnailSource == null
                || itemClickListener == null
                || pageCount <= 0) {
            dismissAllowingStateLoss();
            return;
        }
        // Reattaches the adapter that onStop detached, keeping the adapter already built for this
        // view.
        if (binding != null && binding.recyclerview.getAdapter() == null) {
            binding.recyclerview.setAdapter(thumbnailAdapter);
        }
        ActivityHelper.lockOrientation(requireActivity());
        screenLockHeld = true;
        DialogTouchGuard.install(getDialog());
        if (getDialog() instanceof DialogHandle handle) {
            DialogUtils.applyDialogStyle(handle, requireActivity(), false);
        }
    }

    @Override
    public void onStop() {
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        // The flag makes the unlock happen once, whichever of onStop and onDismiss runs first.
        if (screenLockHeld) {
            screenLockHeld = false;
            ActivityHelper.unlockOrientation(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Marked before detaching and unlocking, ahead of the superclass dismissal.
        dismissed = true;
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        if (screenLockHeld) {
            screenLockHeld = false;
            ActivityHelper.unlockOrientation(getActivity());
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        if (binding != null) {
            binding.recyclerview.setAdapter(null);
        }
        // Drops the binding, the adapter, the source and the listener, so a later onStart finds no
        // source and dismisses the dialog.
        thumbnailAdapter = null;
        binding = null;
        thumbnailSource = null;
        itemClickListener = null;
        super.onDestroyView();
    }
}
