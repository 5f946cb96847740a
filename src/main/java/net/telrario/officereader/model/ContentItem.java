/*
 * Pairs one PdfDocument.Bookmark from the pdfium library with an int level. newInstance stores
 * both as given, without range or null checks, and derives nothing else from them.
 */
package net.telrario.officereader.model;

import com.shockwave.pdfium.PdfDocument;

import unnamed.ConstructorMarker;

public final class ContentItem extends AbsItem {
    public static final Companion Companion = new Companion(null);
    public PdfDocument.Bookmark item;
    public int level;

    public static final ContentItem newInstance(int level, PdfDocument.Bookmark bookInfo) {
        return Companion.newInstance(level, bookInfo);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public final ContentItem newInstance(int level, PdfDocument.Bookmark bookInfo) {
            ContentItem contentItem = new ContentItem();
            contentItem.level = level;
            contentItem.item = bookInfo;
            return contentItem;
        }
    }
}
