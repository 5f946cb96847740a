/*
 * Click handler that checks the host's current page against the page source, then either removes
 * that page's bookmark through BookmarkService or opens an add dialog.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import android.view.View;

import net.telrario.officereader.executors.AddBookmarkItemExecutor;
import net.telrario.officereader.services.BookmarkService;

import unnamed.DispatchRunnable;

/**
 * Toggles the bookmark of the currently open comic page: an existing bookmark is removed,
 * otherwise the add-bookmark dialog is shown.
 */
public final class PageBookmarkToggleListener implements View.OnClickListener {

    public final ComicPagesDialogFragment fragment;

    public PageBookmarkToggleListener(ComicPagesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ComicPagesDialogFragment fragment = this.fragment;

        // Clicks are ignored while the document is stale or a page jump is closing the dialog.
        if (!fragment.isDocumentCurrent() || fragment.switching) return;
        if (fragment.dialog != null && fragment.dialog.isShowing()) return;

        ComicPagesDialogFragment.Host host = fragment.host();
        int pageCount = fragment.pageSource.getPageCount();
        // A missing host yields -1, which the range check below rejects.
        int currentPage = host == null ? -1 : host.getComicCurrentPage();
        if (currentPage < 0 || currentPage >= pageCount) return;

        BookmarkService bookmarkService = BookmarkService.newInstance();
        // bookmarks store 1-based page numbers
        int page = currentPage + 1;

        // A positive count means a bookmark was removed; otherwise nothing matched and the add
        // dialog opens.
        if (bookmarkService.removePage(fragment.documentPath(), page) > 0) {
            fragment.updateBookmarkButton();
        } else {
            // Storing the dialog in the fragment makes the isShowing check above block a second
            // add dialog.
            fragment.dialog = new AddBookmarkItemExecutor(
                    fragment.requireContext(), fragment.documentPath(), page).show(pageCount,
                    new DispatchRunnable((byte) 17, fragment));
        }
    }
}
