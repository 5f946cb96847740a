/*
 * One bookmark within a file: the file path, a name and a page number, plus an id and a timestamp.
 * newInstance fills the first three from its arguments and sets the id from the current clock. The
 * timestamp stays 0 until setTimestamp is called.
 */
package net.telrario.officereader.model;

import unnamed.ConstructorMarker;

public final class BookmarkItemItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    public String filePath;
    private long id;
    public String name;
    public int pageNumber;
    private long timestamp;

    public static final BookmarkItemItem newInstance(String filePath, String name, int pageNumber) {
        return Companion.newInstance(filePath, name, pageNumber);
    }

    public final long getId() {
        return this.id;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final BookmarkItemItem newInstance(String filePath, String itemName, int pageNumber) {
            BookmarkItemItem bookmarkItem = new BookmarkItemItem();
            // The id is the creation time in milliseconds, so two bookmarks made in the same
            // millisecond receive the same id; pageNumber and name are stored unchecked.
            bookmarkItem.setId(System.currentTimeMillis());
            bookmarkItem.filePath = filePath;
            bookmarkItem.name = itemName;
            bookmarkItem.pageNumber = pageNumber;
            return bookmarkItem;
        }
    }
}
