/*
 * Builds one flat text for a Word document by appending paragraphs and tables, gives each block
 * start and end offsets into that text, and keeps flags for what the readers had to recover.
 * appendParagraph moves a paragraph and its runs to the current end and adds a newline after it,
 * while appendTable writes its rows as tab-separated lines. Paragraphs and tables sit in two
 * separate collections, and getBlocks merges them by start offset. Because blocks are only ever
 * appended at the end, the merged order is the order of the append calls. getLength and getText
 * read the shared text buffer.
 */
package net.telrario.office.wp.model;

import java.util.ArrayList;
import java.util.List;

import net.telrario.office.simpletext.model.AbstractElement;
import net.telrario.office.simpletext.model.ElementCollectionImpl;
import net.telrario.office.simpletext.model.IDocument;
import net.telrario.office.simpletext.model.LeafElement;
import net.telrario.office.simpletext.model.ParagraphElement;

/**
 * A Word document's model: its paragraphs and tables in document order, each at its text
 * offsets, and what the reader had to recover.
 */
public class WPDocument implements IDocument {
    private final ElementCollectionImpl paras = new ElementCollectionImpl(64);
    private final ElementCollectionImpl tables = new ElementCollectionImpl(4);
    /**
     * The text that every block's offsets point into; paragraphs add their text plus a newline and
     * tables add their rows, so getLength is where the next appended block will start.
     */
    private final StringBuilder text = new StringBuilder();
    private int readRecoveryCount;
    private int docxEndRecoveryMode;
    private boolean omittedDocxHeaderFooter;
    private boolean legacyWordMiniStreamRecovered;
    private boolean legacyWordRootRecovered;
    private boolean docxRootRelationshipsRecovered;

    /** A table: rows of cells, each cell plain text. */
    public static class TableElement extends AbstractElement {
        public final List<List<String>> rows = new ArrayList<>();

        /**
         * Joins each row's cells with tabs and ends every row with a newline, e.g. rows [a, bc]
         * and [d] give "a\tbc\nd\n", seven characters; PageRoot steps through offsets by this same
         * rule.
         */
        public String getText() {
            StringBuilder sb = new StringBuilder();
            for (List<String> row : rows) {
                sb.append(String.join("\t", row)).append('\n');
            }
            return sb.toString();
        }
    }

    /** A picture in a paragraph; it takes one offset, as the object character. */
    public static class PictureElement extends LeafElement {
        public final byte[] data;

        public PictureElement(byte[] data) {
            super("\uFFFC");
            this.data = data;
        }
    }

    /** A run that links to a web address, or to a bookmark when the address starts with '#'. */
    public static class LinkElement extends LeafElement {
        public final String address;

        public LinkElement(String text, String address) {
            super(text);
            this.address = address;
        }
    }

    /** Places the paragraph at the end of the document; its runs move with it. */
    public void appendParagraph(ParagraphElement paragraph) {
        // Example: a paragraph held at 10..15 with a run at 12, appended when the text is 40 long,
        // gets delta 30, so the paragraph moves to 40..45 and the run to 42.
        long offset = text.length();
        long length = paragraph.getEndOffset() - paragraph.getStartOffset();
        long delta = offset - paragraph.getStartOffset();
        paragraph.setStartOffset(offset);
        paragraph.setEndOffset(offset + length);
        for (LeafElement leaf : paragraph.getLeaves()) {
            long s = leaf.getStartOffset();
            leaf.setStartOffset(delta + s);
            // A run's end is taken from its text length, not from its old end, so a picture run
            // spans exactly one offset.
            leaf.setEndOffset(delta + s + leaf.getText().length());
        }
        // The newline comes after the paragraph's text, so the next block starts one past the text
        // appended here.
        text.append(paragraph.getText()).append('\n');
        paras.addElement(paragraph);
    }

    public void appendTable(TableElement table) {
        // Start and end bracket exactly what getText adds; a table with no rows gets a start equal
        // to its end.
        table.setStartOffset(text.length());
        text.append(table.getText());
        table.setEndOffset(text.length());
        tables.addElement(table);
    }

    public ElementCollectionImpl getParaCollection(long sectionStart) {
        return paras;
    }

    public ElementCollectionImpl getTableCollection(long sectionStart) {
        return tables;
    }

    /** Paragraphs and tables merged in document order. */
    public List<AbstractElement> getBlocks() {
        List<AbstractElement> blocks = new ArrayList<>(paras.size() + tables.size());
        int p = 0, t = 0;
        // A two-way merge of both collections, each already in rising offset order because blocks
        // are only appended at the end.
        while (p < paras.size() || t < tables.size()) {
            AbstractElement para = paras.getElementForIndex(p);
            AbstractElement table = tables.getElementForIndex(t);
            // A null table is taken as no table left, so the paragraph is chosen; on equal starts,
            // as with an empty table just before a paragraph, the table goes first.
            if (table == null || (para != null && para.getStartOffset() < table.getStartOffset())) {
                blocks.add(para);
                p++;
            } else {
                blocks.add(table);
                t++;
            }
        }
        return blocks;
    }

    public long getLength() {
        return text.length();
    }

    public String getText(long start, long end) {
        // Both ends are clamped into 0..length and end is raised to start, so bad bounds give a
        // shorter or empty string instead of an exception: with length 10, (-5, 3) gives 0..3 and
        // (8, 2) gives an empty string.
        int s = (int) Math.max(0, Math.min(start, text.length()));
        int e = (int) Math.max(s, Math.min(end, text.length()));
        return text.substring(s, e);
    }

    public int getReadRecoveryCount() {
        return readRecoveryCount;
    }

    public void addReadRecovery() {
        // Counts each recovery a reader reports; nothing here lowers it.
        readRecoveryCount++;
    }

    /** 0 none, 1 the end of the package was rebuilt, 2 and more only a part could be read. */
    public int getDocxEndRecoveryMode() {
        return docxEndRecoveryMode;
    }

    public void setDocxEndRecoveryMode(int mode) {
        docxEndRecoveryMode = mode;
    }

    public boolean hasOmittedDocxHeaderFooter() {
        return omittedDocxHeaderFooter;
    }

    public void setOmittedDocxHeaderFooter(boolean omitted) {
        omittedDocxHeaderFooter = omitted;
    }

    public boolean isLegacyWordMiniStreamRecovered() {
        return legacyWordMiniStreamRecovered;
    }

    public boolean isLegacyWordRootRecovered() {
        return legacyWordRootRecovered;
    }

    /**
     * Sets both legacy-format flags in one call, so passing false also clears a flag set earlier.
     */
    public void setLegacyWordRecovered(boolean miniStream, boolean root) {
        legacyWordMiniStreamRecovered = miniStream;
        legacyWordRootRecovered = root;
    }

    public boolean isDocxRootRelationshipsRecovered() {
        return docxRootRelationshipsRecovered;
    }

    public void setDocxRootRelationshipsRecovered(boolean recovered) {
        docxRootRelationshipsRecovered = recovered;
    }

    public void dispose() {
        // Disposes both collections; the text buffer and the recovery flags are left as they are.
        paras.dispose();
        tables.dispose();
    }
}
