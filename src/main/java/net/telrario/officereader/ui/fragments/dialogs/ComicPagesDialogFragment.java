/*
 * The pages sheet for a comic. It shows a page indicator and a jump-to-page control, opens the
 * thumbnail or bookmark sheets, and toggles a bookmark on the current page. onViewCreated disables
 * the controls and shows loading text. onDocumentReady enables them once the page source's count
 * is known and builds the PdfPagesJumpUi. The text typed in the jump field is kept in draft across
 * view destruction and saved state. switchToSheet dismisses this sheet and shows the other one,
 * passing the document path in the "comic_sheet_document" argument.
 */
package net.telrario.officereader.ui.fragments.dialogs;

import androidx.core.view.WindowInsetsCompat;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.text.NumberFormat;
import java.util.ArrayList;

import net.telrario.officereader.R;
import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.activities.comic.ComicSource;
import net.telrario.officereader.ui.activities.impl.PdfPagesJumpUi;
import net.telrario.officereader.utils.DialogUtils;

import unnamed.PageCountSupplier;
import unnamed.PagesClickListener;
import unnamed.AccessibilityUtils;
import unnamed.Dialog2;

public final class ComicPagesDialogFragment extends BaseComicPagesDialogFragment {

    public static final String TAG = "comic_pages";

    /**
     * The hosting side's contract. onDocumentReady receives it, and updateBookmarkButton reads it
     * through host(). getComicCurrentPage is treated as 0-based, since every use adds 1 for
     * display.
     */
    public interface Host {
        ComicSource getComicSourceForPages();

        String getComicDocumentPath();

        int getComicCurrentPage();

        int getComicLoadGeneration();

        boolean canUseComicPages();

        void jumpToComicPage(int pageIndex);
    }

    public PdfPagesJumpUi jumpUi;
    public Dialog2 dialog;
    public View rootView;
    /**
     * Jump-field text waiting for the next PdfPagesJumpUi. It comes from saved state or from a
     * destroyed view, and it is cleared once handed over.
     */
    public String draft;
    /**
     * Set before the first switch dismisses this sheet, so a repeated tap can't open a second
     * target sheet.
     */
    public boolean switching;

    public static ComicPagesDialogFragment newInstance() {
        return new ComicPagesDialogFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            draft = savedInstanceState.getString("comic_page_draft");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return unnamed.DialogUtils.createDialog(requireContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
        final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.comic_pages, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AccessibilityUtils.setPaneTitle(view, getString(R.string.lbl_pages));
        rootView.findViewById(R.id.comic_pages_close)
            .setOnClickListener(new PagesClickListener(this, (byte) 2));
        // These controls stay disabled until onDocumentReady has a page count.
        int[] disabled = {R.id.comic_pages_thumbnails, R.id.comic_pages_bookmarks,
            R.id.pages_current_bookmark, R.id.pdf_pages_jump_go,
            R.id.office_pages_jump_decrease, R.id.office_pages_jump_increase,
            R.id.pdf_pages_jump_input};
        for (int disabledViewId : disabled) rootView.findViewById(disabledViewId).setEnabled(false);
        ((TextView) rootView.findViewById(R.id.comic_pages_summary)).setText(R.string.lbl_loading_wait);
    }

    @Override
    public void onDocumentReady(final Host host) {
        // This skips a ready signal that arrives without a view or for a document that is no
        // longer current.
        if (rootView == null || !isDocumentCurrent()) {
            return;
        }
        int pages = pageSource.getPageCount();
        // The host's page is clamped into 0..pages-1. With 20 pages and a host page of 25, current
        // becomes 19, and both the indicator and the jump UI start at page 20.
        int current = Math.max(0, Math.min(host.getComicCurrentPage(), pages - 1));
        ((TextView) rootView.findViewById(R.id.comic_pages_summary)).setText(
            getString(R.string.pdf_page_indicator_format, current + 1, pages));
        jumpUi = new PdfPagesJumpUi(rootView.findViewById(R.id.pdf_pages_jump), current + 1,
            pages, draft, new PageCountSupplier(this),
            new PageJumpListener(this));
        // The draft is cleared after it is handed to the jump UI, so it isn't reused by a later
        // ready signal.
        draft = null;
        // Thumbnails and the current-page toggle need at least one page, while the bookmarks sheet
        // is always enabled.
        rootView.findViewById(R.id.comic_pages_thumbnails).setEnabled(pages > 0);
        rootView.findViewById(R.id.comic_pages_thumbnails)
            .setOnClickListener(new PagesClickListener(this, (byte) 0));
        rootView.findViewById(R.id.comic_pages_bookmarks).setEnabled(true);
        rootView.findViewById(R.id.comic_pages_bookmarks)
            .setOnClickListener(new PagesClickListener(this, (byte) 1));
        rootView.findViewById(R.id.pages_current_bookmark).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.pages_current_bookmark).setEnabled(pages > 0);
        rootView.findViewById(R.id.pages_current_bookmark)
            .setOnClickListener(new PageBookmarkToggleListener(this));
        ((TextView) rootView.findViewById(R.id.comic_pages_thumbnails_count))
            .setText(NumberFormat.getIntegerInstance().format(pages));
        // The bookmark count and toggle state are filled in only after the listeners and counts
        // are set up.
        updateBookmarkButton();
    }

    @Override
    public void onDocumentResumed() {
        updateBookmarkButton();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // A live jump UI owns the current text. Without one, the pending draft is saved instead. A
        // null draft writes nothing, so onCreate reads null back.
        String draftToSave = jumpUi == null ? draft : jumpUi.getDraft();
        if (draftToSave != null) outState.putString("comic_page_draft", draftToSave);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (jumpUi != null) {
            // The typed text is captured before close() so a recreated view can restore it.
            draft = jumpUi.getDraft();
            jumpUi.close();
            jumpUi = null;
        }
        DialogUtils.dismiss(dialog);
        dialog = null;
        rootView = null;
        super.onDestroyView();
    }

    public final void switchToSheet(final boolean thumbnails) {
        if (!isDocumentCurrent() || switching) {
            return;
        }
        String targetTag = thumbnails ? "comic_thumbnails" : "comic_bookmarks";
        // If the target sheet is already showing, the switch stops here instead of stacking a
        // duplicate.
        if (getParentFragmentManager().findFragmentByTag(targetTag) != null) return;
        switching = true;
        if (rootView != null) {
            // hide the soft keyboard
            androidx.core.view.WindowInsetsControllerCompat insetsController = androidx.core.view.ViewCompat.getWindowInsetsController(rootView);
            if (insetsController != null) {
                // The keyboard from the jump field is hidden before this sheet goes away.
                insetsController.hide(WindowInsetsCompat.Type.ime());
            }
        }
        // The manager is captured before dismissNow(), which removes this fragment at once, so the
        // new sheet is shown through the same manager.
        androidx.fragment.app.FragmentManager manager = getParentFragmentManager();
        dismissNow();
        if (thumbnails) {
            String path = documentPath();
            ComicThumbnailDialogFragment fragment = ComicThumbnailDialogFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("comic_sheet_document", path);
            fragment.setArguments(args);
            fragment.show(manager, targetTag);
            return;
        }
        String path = documentPath();
        ComicBookmarksDialogFragment fragment = ComicBookmarksDialogFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("comic_sheet_document", path);
        fragment.setArguments(args);
        fragment.show(manager, targetTag);
    }

    public final void updateBookmarkButton() {
        if (rootView == null || !isDocumentCurrent()) {
            return;
        }
        ArrayList<BookmarkItemItem> saved =
            BookmarkService.newInstance().getBookmarkItemItemsSnapshot(documentPath());
        // The count covers every saved bookmark for the document, unfiltered by page range, unlike
        // the bookmarks sheet's list.
        int bookmarkCount = saved.size();
        ((TextView) rootView.findViewById(R.id.comic_pages_bookmarks_count))
            .setText(NumberFormat.getIntegerInstance().format(bookmarkCount));
        rootView.findViewById(R.id.comic_pages_bookmarks)
            .setContentDescription(getString(R.string.comic_pages_bookmarks) + ", " + bookmarkCount);
        Host host = host();
        boolean bookmark = false;
        if (host != null) {
            // This converts the 0-based current page to the 1-based pageNumber. A current page of
            // 4 matches a bookmark whose pageNumber is 5.
            int displayPage = host.getComicCurrentPage() + 1;
            for (BookmarkItemItem item : saved) {
                if (item.pageNumber == displayPage) {
                    bookmark = true;
                    break;
                }
            }
        }
        MaterialButton currentBookmark = rootView.findViewById(R.id.pages_current_bookmark);
        currentBookmark.setIconResource(bookmark ? R.drawable.ic_bookmark_saved_24dp
            : R.drawable.ic_bookmark_add_24dp);
        currentBookmark.setSelected(bookmark);
        // The description names the action and the page. When there is no host, the page is given
        // as 0.
        currentBookmark.setContentDescription(
            (bookmark ? getString(R.string.pages_remove_bookmark)
                : getString(R.string.lbl_add_bookmark)) + ", " +
                getString(R.string.thumbnail_page_summary,
                    host == null ? 0 : host.getComicCurrentPage() + 1,
                    pageSource.getPageCount()));
        // A null state description clears the "bookmarked" state when the page has no bookmark.
        AccessibilityUtils.setStateDescription(currentBookmark,
            bookmark ? getString(R.string.pages_bookmarked) : null);
    }
}
