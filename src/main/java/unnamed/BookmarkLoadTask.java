/*
 * Loads the bookmark items for one file path and hands them to a bookmark fragment. doInBackground
 * fetches the list through a new BookmarkService, and onPostExecute passes that result to the
 * fragment.
 */
package unnamed;

import java.util.ArrayList;

import net.telrario.officereader.services.BookmarkService;
import net.telrario.officereader.ui.fragments.content.BookmarkFragment;

public final class BookmarkLoadTask extends AsyncTaskBase {

    public final BookmarkFragment fragment;
    public final String filePath;

    public BookmarkLoadTask(BookmarkFragment fragment, String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        final var bookmarkService = BookmarkService.newInstance();
        return bookmarkService.getBookmarkItemItems(filePath);
    }

    @Override
    public final void onPostExecute(Object value) {
        ArrayList result = (ArrayList) value;

        // An exception from setBookmarks is logged instead of propagated, so a failing fragment
        // update does not break the callback.
        try {
            fragment.setBookmarks(result);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
