/*
 * A bottom sheet listing the bookmarks of the current comic document. The base class supplies
 * pageSource, documentPath() and isDocumentCurrent(). This class overrides onDocumentReady and
 * onDocumentResumed to reload the list. Each reload takes a fresh snapshot from BookmarkService,
 * keeps only bookmarks whose 1-based page number exists in the page source, disposes the previous
 * adapter and attaches a new one. The adapter is disposed on stop and again when the view is
 * destroyed.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.telrario.officereader.R;
import net.telrario.officereader.databinding.ThumbnailsBinding;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.adapters.BookmarkItemItemAdapter;

import unnamed.DispatchingClickListener;
import unnamed.BillingClientFactory;
import unnamed.AccessibilityUtils;
import unnamed.DialogUtils;

/** Bottom sheet listing the bookmarks of the current comic. */
public final class ComicBookmarksDialogFragment extends BaseComicPagesDialogFragment {

    public static final String TAG = "comic_bookmarks";

    public ThumbnailsBinding thumbnailsBinding;
    /**
     * Replaced on every refresh. The old instance is always disposed before a new one is created.
     */
    public BookmarkItemItemAdapter thumbnailAdapter;
    /**
     * The full snapshot for this document. It can include bookmarks that are later filtered out.
     */
    public ArrayList<BookmarkItemItem> bookmarks;
    public boolean ready;

    public static ComicBookmarksDialogFragment newInstance() {
        return new ComicBookmarksDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return DialogUtils.createDialog(requireContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        thumbnailsBinding = ThumbnailsBinding.inflate(inflater, container, false);
        return thumbnailsBinding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.comic_pages_bookmarks));
        thumbnailsBinding.titleView.setText(R.string.comic_pages_bookmarks);
        thumbnailsBinding.thumbnailClose.setOnClickListener(
            new DispatchingClickListener((byte) 6, this));
        // The loading text stays until onDocumentReady triggers the first refresh.
        thumbnailsBinding.thumbnailSummary.setText(R.string.lbl_loading_wait);
        thumbnailsBinding.recyclerview.setLayoutManager(
            new androidx.recyclerview.widget.LinearLayoutManager(requireContext()));
        // Disable item animations.
        thumbnailsBinding.recyclerview.setItemAnimator(null);
    }

    @Override
    public void onDocumentReady(final ComicPagesDialogFragment.Host host) {
        refreshBookmarks();
    }

    @Override
    public void onDocumentResumed() {
        // refreshBookmarks reads pageSource without checking it, so a resume before the document
        // is ready must not call it.
        if (thumbnailsBinding != null && pageSource != null && isDocumentCurrent()) refreshBookmarks();
    }

    @Override
    public void onStop() {
        // The adapter is disposed but kept on stop. onDestroyView disposes it again before
        // clearing the reference.
        if (thumbnailAdapter != null) {
            thumbnailAdapter.dispose();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (thumbnailAdapter != null) thumbnailAdapter.dispose();
        // Detaching the adapter from the recycler view before the binding is dropped releases the
        // view's hold on it.
        if (thumbnailsBinding != null) thumbnailsBinding.recyclerview.setAdapter(null);
        thumbnailAdapter = null;
        bookmarks = null;
        thumbnailsBinding = null;
        super.onDestroyView();
    }

    public final void refreshBookmarks() {
        // Nothing happens once the view is gone or the sheet no longer matches the current
        // document.
        if (thumbnailsBinding == null || !isDocumentCurrent()) return;
        if (thumbnailAdapter != null) {
            thumbnailAdapter.dispose();
        }
        bookmarks = BookmarkService.newInstance().getBookmarkItemItemsSnapshot(documentPath());
        int pages = pageSource.getPageCount();
        ArrayList<BookmarkItemItem> visible = new ArrayList<>();
        for (BookmarkItemItem bookmark : bookmarks) {
            // Page numbers are 1-based, so valid bookmarks fall in 1..pages. With 10 pages,
            // bookmarks on pages 3, 12 and 0 leave only page 3.
            if (bookmark.pageNumber > 0 && bookmark.pageNumber <= pages) visible.add(bookmark);
        }
        // The count is taken from the visible list, so one shown bookmark out of three saved reads
        // as "label · 1".
        thumbnailsBinding.thumbnailSummary.setText(visible.isEmpty()
            ? getString(R.string.comic_pages_no_bookmarks)
            : getString(R.string.comic_pages_bookmarks) + " · " + visible.size());
        thumbnailAdapter = new BookmarkItemItemAdapter(requireContext(), visible,
            new BookmarkClickListener(this),
            new BillingClientFactory((byte) 6, this));
        thumbnailsBinding.recyclerview.setAdapter(thumbnailAdapter);
    }
}
