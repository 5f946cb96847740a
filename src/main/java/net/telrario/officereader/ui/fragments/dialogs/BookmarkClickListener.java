package net.telrario.officereader.ui.fragments.dialogs;

import net.telrario.officereader.model.BookmarkItemItem;
import net.telrario.officereader.ui.listeners.OnItemClickListener;

/**
 * A tapped bookmark in the comic bookmarks sheet: the viewer jumps to its page (bookmarks count
 * pages from 1) and the sheet closes.
 */
public final class BookmarkClickListener implements OnItemClickListener {
    public final ComicBookmarksDialogFragment dialog;

    public BookmarkClickListener(ComicBookmarksDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void clicked(int position) {
        if (!dialog.isDocumentCurrent() || dialog.thumbnailAdapter == null
                || position < 0 || position >= dialog.thumbnailAdapter.items.size()) return;
        BookmarkItemItem bookmark = dialog.thumbnailAdapter.items.get(position);
        ComicPagesDialogFragment.Host host = dialog.host();
        if (host != null) host.jumpToComicPage(bookmark.pageNumber - 1);
        dialog.dismissAllowingStateLoss();
    }
}
