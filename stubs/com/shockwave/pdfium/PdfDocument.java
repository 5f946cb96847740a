// Stand-in for PDFium's document handle (PDFium is native): holds the Apache PDFBox document that PdfiumCore works on.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfDocument {

    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }

    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        /**
         * Starts at -1 and stays -1 when the destination cannot be read or resolved to a page.
         * PDFium's own bookmark leaves an unset index at 0.
         */
        long pageIdx = -1;

        public List<Bookmark> getChildren() {
            return children;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }

    /** A link on a page; bounds are in page space (points, origin at the bottom left). */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    /** A page annotation with its bounds in page space and its text contents. */
    public static class Annotation {
        private final RectF bounds;
        private final String subtype;
        private final String contents;

        public Annotation(RectF bounds, String subtype, String contents) {
            this.bounds = bounds;
            this.subtype = subtype;
            this.contents = contents;
        }

        public RectF getBounds() {
            return bounds;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getContents() {
            return contents;
        }

        public boolean hasContents() {
            return contents != null && !contents.isEmpty();
        }
    }

    /** An interactive form field of the document's AcroForm. */
    public static class FormField {
        final String name;
        final String alternateName;
        final String value;
        final String[] options;
        final int[] selectedIndices;
        final boolean readOnly;
        final boolean multiline;
        final boolean password;
        final boolean multiSelect;
        final RectF bounds;

        public FormField(String name, String alternateName, String value, String[] options, int[] selectedIndices,
                         boolean readOnly, boolean multiline, boolean password, boolean multiSelect, RectF bounds) {
            this.name = name;
            this.alternateName = alternateName;
            this.value = value;
            this.options = options == null ? new String[0] : options;
            this.selectedIndices = selectedIndices == null ? new int[0] : selectedIndices;
            this.readOnly = readOnly;
            this.multiline = multiline;
            this.password = password;
            this.multiSelect = multiSelect;
            this.bounds = bounds;
        }

        public String getName() {
            return name;
        }

        public String getAlternateName() {
            return alternateName;
        }

        public String getValue() {
            return value;
        }

        public String[] getOptions() {
            return options;
        }

        public int[] getSelectedIndices() {
            return selectedIndices.clone();
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean isMultiline() {
            return multiline;
        }

        public boolean isPassword() {
            return password;
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public RectF getBounds() {
            return bounds;
        }
    }

    /** Handles of the opened pages and of their text pages, by page index (see PdfiumCore). */
    public final Map<Integer, Long> mNativePagesPtr = new ConcurrentHashMap<>();
    public final Map<Integer, Long> mNativeTextPtr = new ConcurrentHashMap<>();

    PDDocument document;
    PDFRenderer renderer;
    android.os.ParcelFileDescriptor parcelFileDescriptor;
    /**
     * Each handle that PdfiumCore registers for this document, for pages and text pages, so that
     * closing the document can drop them from PdfiumCore's shared table.
     */
    final List<Long> handles = Collections.synchronizedList(new ArrayList<>());

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }
}
