/*
 * Gives bookmarks ascending page order, using Integer.compare so extreme page values cannot
 * overflow as a subtraction would.
 */
package net.telrario.officereader.model.comparators;

import java.util.Comparator;

import net.telrario.officereader.model.BookmarkItemItem;

/**
 * Orders bookmarks by page number; null items sort first.
 */
public final class BookmarkItemPageComparator implements Comparator<BookmarkItemItem> {
    @Override
    public int compare(final BookmarkItemItem a, final BookmarkItemItem b) {
        if (a == null) return b == null ? 0 : -1;
        if (b == null) return 1;
        return Integer.compare(a.pageNumber, b.pageNumber);
    }
}
