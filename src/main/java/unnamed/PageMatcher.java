/*
 * Usable with stream filters or removeIf; the result depends only on the fixed page number.
 */
package unnamed;

import java.util.function.Predicate;

import net.telrario.officereader.model.BookmarkItemItem;

// Matches the bookmarks that point at one page.
public final class PageMatcher implements Predicate<BookmarkItemItem> {
    public final int pageNumber;

    public PageMatcher(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean test(BookmarkItemItem item) {
        // A null item does not match and does not throw.
        return item != null && item.pageNumber == pageNumber;
    }
}
