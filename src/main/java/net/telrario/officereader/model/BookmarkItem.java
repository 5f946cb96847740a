/*
 * Holds the bookmarks recorded for one file: a file path plus a list of BookmarkItemItem entries.
 * Instances come from newInstance, which sets only the path and leaves items null until something
 * assigns it.
 */
package net.telrario.officereader.model;

import java.util.ArrayList;

import unnamed.ConstructorMarker;

public final class BookmarkItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    private String filePath;
    public ArrayList<BookmarkItemItem> items;

    public static final BookmarkItem newInstance(String filePath) {
        return Companion.newInstance(filePath);
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(String value) {
        this.filePath = value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        /**
         * The path is stored as given, with no null or format check.
         */
        public final BookmarkItem newInstance(String filePath) {
            BookmarkItem bookmarkItem = new BookmarkItem();
            bookmarkItem.setFilePath(filePath);
            return bookmarkItem;
        }
    }
}
