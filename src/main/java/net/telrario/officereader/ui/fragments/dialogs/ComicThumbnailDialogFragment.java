/*
 * Shows a grid of page thumbnails for a comic document in a dialog, and jumps the viewer to a
 * tapped page. The view is inflated and configured first, but no adapter exists until
 * onDocumentReady reads the page count, clamps the host's current page and builds the renderer.
 * setupAdapter then attaches the adapter, and restoreScrollState either reapplies a saved
 * layout-manager state or scrolls to the current page. savedGridState carries the scroll position
 * between these steps: it is filled on stop, on configuration change and on state save, and it is
 * used up by the next restore. onStop detaches the adapter and pauses the renderer;
 * onDocumentResumed reactivates the renderer and reattaches the adapter.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.ui.adapters.ThumbnailViewXdwItemAdapter;

import unnamed.AccessibilityUtils;
import unnamed.CancelSignal3;
import unnamed.DialogUtils;
import unnamed.DispatchingClickListener;
import unnamed.PageBitmapRenderer;

public final class ComicThumbnailDialogFragment extends BaseComicPagesDialogFragment {

    public static final String TAG = "comic_thumbnails";
    /**
     * Bundle key under which the grid's layout-manager state survives recreation of the fragment.
     */
    private static final String STATE_COMIC_THUMBNAIL_GRID = "comic_thumbnail_grid";
    public ThumbnailsBinding thumbnailsBinding;
    public ThumbnailViewXdwItemAdapter thumbnailAdapter;
    public PageBitmapRenderer thumbnailLoader;
    public int currentThumbnailIndex;
    public int pageCount;
    /**
     * Layout-manager state waiting to be reapplied; while it is null, restoreScrollState scrolls
     * to currentThumbnailIndex instead.
     */
    public Parcelable savedGridState;
    public boolean layoutPending = false;

    public static ComicThumbnailDialogFragment newInstance() {
        return new ComicThumbnailDialogFragment();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a renderer there is no adapter to rebuild, so nothing happens before
        // onDocumentReady has run or while layoutPending is set.
        if (thumbnailsBinding == null || thumbnailLoader == null || layoutPending) return;
        // The scroll state must be captured before the adapter is detached, because detaching
        // drops the laid-out positions.
        saveScrollState();
        thumbnailsBinding.recyclerview.setAdapter(null);
        // Clearing the pool and every decoration keeps views and decorations from the old
        // configuration from being reused before configureRecycler sets the grid up again.
        thumbnailsBinding.recyclerview.getRecycledViewPool().clear();
        while (thumbnailsBinding.recyclerview.getItemDecorationCount() > 0) {
            thumbnailsBinding.recyclerview.removeItemDecorationAt(0);
        }
        DialogUtils.configureRecycler(thumbnailsBinding.recyclerview);
        setupAdapter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Holds the restored state until the adapter is attached, because a layout manager
            // without items cannot apply it yet.
            savedGridState = savedInstanceState.getParcelable(STATE_COMIC_THUMBNAIL_GRID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return DialogUtils.createDialog(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        thumbnailsBinding = ThumbnailsBinding.inflate(inflater, container, false);
        return thumbnailsBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        if (thumbnailsBinding != null) {
            thumbnailsBinding.recyclerview.setAdapter(null);
        }
        if (thumbnailLoader != null) {
            thumbnailLoader.close();
        }
        thumbnailLoader = null;
        thumbnailAdapter = null;
        thumbnailsBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onDocumentReady(@NonNull ComicPagesDialogFragment.Host host) {
        // The callback is ignored once the view is gone or isDocumentCurrent reports false.
        if (thumbnailsBinding == null || !isDocumentCurrent()) return;
        pageCount = pageSource.getPageCount();
        currentThumbnailIndex = DialogUtils.clampPage(host.getComicCurrentPage(), pageCount);
        thumbnailsBinding.thumbnailSummary.setText(
                getString(R.string.thumbnail_page_summary, currentThumbnailIndex + 1, pageCount));
        // The renderer created here is paused in onStop and closed in onDestroyView.
        thumbnailLoader = new PageBitmapRenderer(pageSource,
                new CancelSignal3((byte) 3, this));
        setupAdapter();
    }

    @Override
    public void onDocumentResumed() {
        // Only a renderer that has not been closed is reactivated; after onDestroyView the field
        // is null and this is skipped.
        if (thumbnailLoader != null && !thumbnailLoader.closed) thumbnailLoader.active = true;
        // The adapter is reattached only when onStop detached it, so an adapter that is still
        // attached keeps its scroll position.
        if (thumbnailsBinding != null && thumbnailAdapter != null
                && thumbnailsBinding.recyclerview.getAdapter() == null) {
            thumbnailsBinding.recyclerview.setAdapter(thumbnailAdapter);
            restoreScrollState();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The saved state is refreshed only while the grid is attached; after onStop, the state
        // captured there is kept rather than overwritten with an empty grid's state.
        if (thumbnailsBinding != null && thumbnailsBinding.recyclerview.getAdapter() != null) {
            saveScrollState();
        }
        // This may store null when nothing has been saved, which later leads restore to scroll to
        // the current page.
        outState.putParcelable(STATE_COMIC_THUMBNAIL_GRID, savedGridState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // The position is saved before the adapter is detached, for the same reason as in
        // onConfigurationChanged.
        saveScrollState();
        if (thumbnailsBinding != null) {
            thumbnailsBinding.recyclerview.setAdapter(null);
        }
        if (thumbnailLoader != null) {
            // The renderer is paused rather than closed, so onDocumentResumed can reuse it.
            thumbnailLoader.pause();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_thumbnails));
        thumbnailsBinding.thumbnailClose.setOnClickListener(new DispatchingClickListener((byte) 8, this));
        thumbnailsBinding.thumbnailSummary.setText(R.string.lbl_loading_wait);
        // The summary reads "loading" until onDocumentReady replaces it with the page numbers.
        DialogUtils.configureRecycler(thumbnailsBinding.recyclerview);
    }

    /**
     * Each call builds a new adapter with the current page count and index and replaces the
     * previous one; it does nothing until both the view and the renderer exist.
     */
    public final void setupAdapter() {
        if (thumbnailsBinding == null || thumbnailLoader == null) return;
        thumbnailAdapter = new ThumbnailViewXdwItemAdapter(requireContext(),
                pageCount, currentThumbnailIndex,
                R.color.convert_action_foreground_enabled,
                thumbnailLoader,
                position -> {
                    // A tapped page is opened in the viewer and the grid closes.
                    ComicPagesDialogFragment.Host host = host();
                    // The tap is dropped when no host is attached or the document has changed
                    // since the grid was built.
                    if (host == null || !isDocumentCurrent()) return;
                    host.jumpToComicPage(position);
                    // dismissAllowingStateLoss lets the dialog close even if the fragment state
                    // has already been saved.
                    dismissAllowingStateLoss();
                });
        thumbnailsBinding.recyclerview.setAdapter(thumbnailAdapter);
        restoreScrollState();
    }


    public final void restoreScrollState() {
        if (thumbnailsBinding == null
                || thumbnailsBinding.recyclerview.getLayoutManager() == null) {
            return;
        }
        if (savedGridState != null) {
            thumbnailsBinding.recyclerview.getLayoutManager().onRestoreInstanceState(savedGridState);
            // Clearing the field makes the state apply only once; a later restore without a new
            // save scrolls to the current page instead.
            savedGridState = null;
        } else {
            DialogUtils.scrollToPage(
                    thumbnailsBinding.recyclerview,
                    currentThumbnailIndex,
                    pageCount);
        }
    }

    /**
     * This overwrites any earlier saved state; when the view or layout manager is missing, the
     * previous value is left as it was.
     */
    public final void saveScrollState() {
        if (thumbnailsBinding == null
                || thumbnailsBinding.recyclerview.getLayoutManager() == null) return;
        savedGridState = thumbnailsBinding.recyclerview.getLayoutManager()
                        .onSaveInstanceState();
    }
}
