package net.telrario.officereader.ui.activities;

import android.view.View;

import net.telrario.officereader.executors.AddBookmarkItemExecutor;
import net.telrario.officereader.services.BookmarkService;

import unnamed.ActionSheetFragment;

/// Toggles the bookmark of the current PDF page: removes it when the page is
/// already bookmarked, otherwise opens the add-bookmark dialog, then refreshes
/// the pages sheet.
public final class BookmarkClickListener implements View.OnClickListener {
    public final PdfViewHost host;
    public final ActionSheetFragment dialog;

    public BookmarkClickListener(PdfViewHost h, ActionSheetFragment d) {
        host = h;
        dialog = d;
    }

    @Override
    public final void onClick(final View v) {

        final String path = host.filePath;
        final var a = host.activity;

        // Only handle the click when the viewer is ready and no gesture or
        // page change is pending.
        if (host.isStillValid()
            && !(a.cachedFile)
            && host.pendingMenuId == 0
            && host.pendingPage < 0) {
            // Goes on only while the given action sheet is added and its dialog is showing.
            if (dialog.isAdded()
                && dialog.getDialog() != null
                && dialog.getDialog().isShowing()) {
                // Ignore the click while the bookmark dialog is still showing.
                final var existingPagesDlg = a.bookmarkDialog;
                // If another pages dialog is showing, nothing is added, removed or refreshed.
                if (existingPagesDlg == null || !existingPagesDlg.isShowing()) {
                    // The view counts pages from 0 but bookmarks store them from 1, so view page 0
                    // is bookmark page 1.
                    final int page = a.binding.pdfView.getCurrentPage() + 1;
                    final var items = BookmarkService.newInstance().getBookmarkItemItemsSnapshot(path);
                    boolean bookmarked = false;
                    for (final var item : items) {
                        if (item.pageNumber == page) {
                            bookmarked = true;
                            break;
                        }
                    }
                    if (bookmarked) {
                        // Already bookmarked -> remove it and refresh.
                        BookmarkService.newInstance().removePage(path, page);
                        a.updatePagesSheet(dialog);
                        a.updateFooterButtons();
                    } else if (!(a.isFinishing()) && !(a.isDestroyed())) {
                        if (!(a.cachedFile) && a.binding != null) {
                            // Dedupe further add taps while a dialog is already up.
                            final var existingDlg = a.bookmarkDialog;
                            if (existingDlg == null || !existingDlg.isShowing()) {
                                final var b = a.binding;
                                final var pdfFile = b.pdfView.getPdfFile();
                                final var fp = a.filePath;
                                final int pageCount = b.pdfView.getPageCount();
                                final int currentPage = b.pdfView.getCurrentPage();
                                // Keeps currentPage in [0, pageCount), so the executor gets a page
                                // from 1 to pageCount.
                                if (pdfFile != null && pageCount >= 1 && currentPage >= 0 && currentPage < pageCount) {
                                    // Keep the dialog so later clicks are
                                    // ignored while it is showing.
                                    a.bookmarkDialog = new AddBookmarkItemExecutor(a, fp, currentPage + 1)
                                        .show(pageCount, new ViewerUpdateRunnable(a, b, pdfFile, fp, (byte) 0), new ViewerUpdateRunnable(a, b, pdfFile, fp, (byte) 1));
                                }
                            }
                        }
                        a.updatePagesSheet(dialog);
                    } else {
                        // The sheet is refreshed on every path that reaches this branch, even when
                        // nothing changed.
                        a.updatePagesSheet(dialog);
                    }
                }
            }
        }
    }
}
