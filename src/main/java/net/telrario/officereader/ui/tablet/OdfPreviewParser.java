/*
 * Streams an OpenDocument content.xml and turns the start of its body into preview blocks:
 * paragraphs and headings, one level of tables, and up to four embedded images. Nesting is tracked
 * by recording the SAX depth at which each construct opened and clearing it when the element at
 * that depth ends. Text flows from onCharacters into paragraphText, then through flushParagraph
 * into either the open cell or a paragraph block; cells gather into rows and rows into a table
 * that flushTables emits. Limits of 12000 text characters, 48 blocks, 20 rows and 8 cells set
 * truncated or end the parse with a fatal ParseFailure, and presentations stop non-fatally after
 * the first page. finishDocument must run after parsing to emit anything still open.
 */
package net.telrario.officereader.ui.tablet;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.EntryTooLargeException;
import unnamed.ParseFailure;
import unnamed.SafeZipReader;
import unnamed.XmlHandlerBase;

public final class OdfPreviewParser extends XmlHandlerBase {
    public final SafeZipReader archive;
    public final boolean presentation;
    /**
     * Output list, read by the loader after finishDocument.
     */
    public final ArrayList<TabletPreviewContent.Block> blocks = new ArrayList<>();
    /**
     * Images found inside table cells, held back and emitted after the table block so the table is
     * not split.
     */
    public final ArrayList<byte[]> pendingImages = new ArrayList<>();

    /**
     * Non-null only while a text:p or text:h is open; onCharacters ignores text while it is null.
     */
    public StringBuilder paragraphText;
    public boolean inHeading;
    public ArrayList<ArrayList<String>> tableRows;
    public ArrayList<String> currentRow;
    public StringBuilder cellText;
    /**
     * Repeat counts of the current row and cell, already clamped to 20 and 8 by parseRepeat.
     */
    public int rowRepeat = 1;
    public int columnRepeat = 1;
    /**
     * Characters charged against the 12000-character budget by paragraph blocks and table cells
     * together.
     */
    public int textLength;
    public int imageCount;
    public boolean inDocumentContent;
    public int bodyLevel;
    public int textLevel;
    public boolean inBody;
    public int tableLevel;
    public int rowLevel;
    public int cellLevel;
    public int paragraphLevel;
    public int pageLevel;
    /**
     * Depth of the element whose subtree is being ignored, or 0; while set, startElement and
     * onCharacters do nothing.
     */
    public int skipLevel;

    public OdfPreviewParser(BooleanSupplier cancelSignal, SafeZipReader archive, boolean presentation) {
        super(cancelSignal);
        this.archive = archive;
        this.presentation = presentation;
    }

    @Override
    public void startElement(String namespace, String elementName, Attributes attributes)
            throws SAXException {
        // The root sits at depth 1; any other root leaves inDocumentContent false, so the whole
        // document is ignored.
        if (depth == 1) {
            inDocumentContent = "urn:oasis:names:tc:opendocument:xmlns:office:1.0".equals(namespace)
                    && "document-content".equals(elementName);
        }
        if (!inDocumentContent || skipLevel > 0) {
            return;
        }
        // office:body is recognised only directly under the root.
        if ("urn:oasis:names:tc:opendocument:xmlns:office:1.0".equals(namespace) && "body".equals(elementName)
                && depth == 2) {
            bodyLevel = depth;
            return;
        }
        // The expected child is office:presentation when presentation is set and office:text
        // otherwise; only that element, directly below office:body, sets inBody.
        if (bodyLevel > 0 && depth == bodyLevel + 1
                && "urn:oasis:names:tc:opendocument:xmlns:office:1.0".equals(namespace)
                && ("body".equals(elementName)
                ? presentation ? "presentation" : "text"
                : presentation ? "presentation" : "text").equals(elementName)) {
            inBody = true;
            textLevel = depth;
            return;
        }
        // Everything up to and including the body-kind element is structure, not content.
        if (!inBody || textLevel == 0 || depth <= textLevel) {
            return;
        }

        // Only draw:page elements directly inside the body kind count, and pageLevel keeps the
        // first one.
        if (presentation && "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0".equals(namespace)
                && "page".equals(elementName) && depth == textLevel + 1) {
            if (pageLevel == 0) {
                pageLevel = depth;
            }
            return;
        }
        // Slide content outside a page is not shown.
        if (presentation && pageLevel == 0) {
            return;
        }
        // Annotations, scripts, change tracking, hidden text, and any element from a namespace
        // other than text, table, drawing or office have their whole subtree skipped; for example
        // an element in the style namespace is dropped with all its children.
        if (("urn:oasis:names:tc:opendocument:xmlns:office:1.0".equals(namespace)
                && ("annotation".equals(elementName) || "scripts".equals(elementName)))
                || ("urn:oasis:names:tc:opendocument:xmlns:text:1.0".equals(namespace)
                && ("tracked-changes".equals(elementName)
                || "changed-region".equals(elementName)
                || "hidden-text".equals(elementName)
                || "hidden-paragraph".equals(elementName)))
                || (!namespace.equals("urn:oasis:names:tc:opendocument:xmlns:text:1.0")
                && !namespace.equals("urn:oasis:names:tc:opendocument:xmlns:table:1.0")
                && !namespace.equals("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0")
                && !namespace.equals("urn:oasis:names:tc:opendocument:xmlns:office:1.0"))) {
            skipLevel = depth;
            return;
        }

        if ("urn:oasis:names:tc:opendocument:xmlns:table:1.0".equals(namespace) && "table".equals(elementName)) {
            // A table inside a table is skipped whole and marks the preview truncated.
            if (tableLevel != 0) {
                skipLevel = depth;
                truncated = true;
                return;
            }
            tableLevel = depth;
            tableRows = new ArrayList<>();
            return;
        }
        if (tableLevel > 0 && "urn:oasis:names:tc:opendocument:xmlns:table:1.0".equals(namespace)
                && "table-row".equals(elementName)) {
            rowLevel = depth;
            currentRow = new ArrayList<>();
            // number-rows-repeated is clamped to 20, the table's row limit.
            rowRepeat = parseRepeat(20,
                    attributes.getValue("urn:oasis:names:tc:opendocument:xmlns:table:1.0", "number-rows-repeated"));
            return;
        }
        if (rowLevel > 0 && "urn:oasis:names:tc:opendocument:xmlns:table:1.0".equals(namespace)
                && ("table-cell".equals(elementName)
                || "covered-table-cell".equals(elementName))) {
            cellLevel = depth;
            cellText = new StringBuilder();
            // number-columns-repeated is clamped to 8, the per-row cell limit; covered cells add
            // entries just like ordinary cells.
            columnRepeat = parseRepeat(8,
                    attributes.getValue("urn:oasis:names:tc:opendocument:xmlns:table:1.0", "number-columns-repeated"));
            return;
        }

        // Only the outermost paragraph or heading starts a block; a p nested in a p keeps writing
        // into the outer builder.
        if ("urn:oasis:names:tc:opendocument:xmlns:text:1.0".equals(namespace)
                && ("p".equals(elementName) || "h".equals(elementName))
                && paragraphLevel == 0) {
            paragraphLevel = depth;
            paragraphText = new StringBuilder();
            inHeading = "h".equals(elementName);
            return;
        }
        // Spacing elements become characters under the same limits as text, 256 inside a cell and
        // 12000 elsewhere; text:s adds c spaces, clamped at 256, so c="3" gives three spaces.
        if (paragraphText != null && "urn:oasis:names:tc:opendocument:xmlns:text:1.0".equals(namespace)) {
            if ("s".equals(elementName)) {
                int count = parseRepeat(256,
                        attributes.getValue("urn:oasis:names:tc:opendocument:xmlns:text:1.0", "c"));
                for (int i = 0; i < count; i++) {
                    appendLimited(paragraphText, cellText == null
                            ? 12000
                            : 256, ' ');
                }
            } else if ("tab".equals(elementName)) {
                appendLimited(paragraphText, cellText == null
                        ? 12000
                        : 256, '\t');
            } else if ("line-break".equals(elementName)) {
                // Unlike newlines in character data, which onCharacters turns into spaces, an
                // explicit line break is kept as '\n'.
                appendLimited(paragraphText, cellText == null
                        ? 12000
                        : 256, '\n');
            }
        }
        // Images are handled wherever they appear in shown content, not only inside paragraphs;
        // once four are stored, later ones are dropped and mark truncation.
        if ("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0".equals(namespace) && "image".equals(elementName)) {
            if (imageCount >= 4) {
                truncated = true;
                return;
            }
            String href = attributes.getValue("http://www.w3.org/1999/xlink", "href");
            // Only plain relative archive paths without dot segments are accepted.
            String relativePath = null;
            // Because getPath decodes escapes, "%2e%2e" is caught as ".." and "%00" by the NUL
            // test. "Pictures/a.png" and "./Pictures/a.png" both give "Pictures/a.png";
            // "Pictures/../x.png", "Pictures//a.png" and "/a.png" are rejected.
            validation:
            if (href != null && !href.isEmpty() && href.length() <= 1024 && href.indexOf('\\') < 0) {
                try {
                    URI uri = new URI(href);
                    if (!uri.isAbsolute() && uri.getAuthority() == null && uri.getQuery() == null
                            && uri.getFragment() == null) {
                        String path = uri.getPath();
                        if (path != null && !path.startsWith("/") && path.indexOf('\\') < 0
                                && path.indexOf(0) < 0) {
                            while (path.startsWith("./")) {
                                path = path.substring(2);
                            }
                            if (!path.isEmpty()) {
                                for (String segment : path.split("/", -1)) {
                                    if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                                        break validation;
                                    }
                                }
                                relativePath = path;
                            }
                        }
                    }
                } catch (URISyntaxException ignored) {
                    // A malformed reference is treated as no image.
                }
            }
            // A missing entry is ignored and does not count toward the four-image limit.
            if (relativePath == null || !archive.containsEntry(relativePath)) {
                return;
            }
            try {
                byte[] imageBytes = archive.readEntryBytes(
                        2097152, relativePath);
                // Only data with a PNG or JPEG signature is stored and counted; other bytes are
                // dropped silently.
                if (OdfPreviewLoader.isImageData(imageBytes)) {
                    imageCount++;
                    if (cellText != null) {
                        pendingImages.add(imageBytes);
                    } else {
                        // The text gathered so far becomes its own paragraph first, so the image
                        // lands between it and the text that follows, which continues in the same,
                        // now emptied, builder.
                        flushParagraph();
                        addBlock(TabletPreviewContent.Block.image(imageBytes));
                    }
                }
            } catch (EntryTooLargeException e) {
                // An image over 2 MiB is skipped and reported as truncation.
                truncated = true;
            } catch (IOException ignored) {
                // Unreadable images are skipped.
            }
        }
    }

    @Override
    public void onCharacters(char[] buffer, int startIndex, int length) throws ParseFailure {
        if (skipLevel > 0 || paragraphText == null) {
            return;
        }
        // Limit per paragraph builder: 256 characters in a cell, 12000 elsewhere; CR, LF and tab
        // become spaces, so "a\r\nb" is stored as "a  b".
        int limit = cellText == null ? 12000
                : 256;
        for (int i = startIndex; i < startIndex + length; i++) {
            char value = buffer[i];
            if (value == '\r' || value == '\n' || value == '\t') {
                value = ' ';
            }
            appendLimited(paragraphText, limit, value);
        }
    }

    @Override
    public void onEndOfElement() throws ParseFailure {
        // The element that started the skip ends here; its own end does no further work.
        if (skipLevel == depth) {
            skipLevel = 0;
            return;
        }
        if (skipLevel > 0) {
            return;
        }
        // Closing runs from the innermost construct outward, so a paragraph is flushed into its
        // cell before that cell is added to the row.
        if (paragraphLevel == depth) {
            flushParagraph();
            paragraphText = null;
            paragraphLevel = 0;
        }
        // The cleaned cell text is added columnRepeat times, stopping at 8 cells; a cell repeated
        // 8 times in a row that already holds 3 adds 5 and marks truncation.
        if (cellLevel == depth) {
            String value = OdfPreviewLoader.cleanText(cellText == null ? "" : cellText.toString());
            for (int i = 0; i < columnRepeat; i++) {
                if (currentRow.size() >= 8) {
                    truncated = true;
                    break;
                }
                currentRow.add(value);
            }
            cellText = null;
            cellLevel = 0;
        }
        if (rowLevel == depth) {
            // Each repeated row gets its own copy of the cell list, up to 20 rows per table.
            for (int i = 0; i < rowRepeat; i++) {
                if (tableRows.size() >= 20) {
                    truncated = true;
                    break;
                }
                tableRows.add(new ArrayList<>(currentRow));
            }
            currentRow = null;
            rowLevel = 0;
        }
        if (tableLevel == depth) {
            flushTables();
            tableLevel = 0;
        }
        // A presentation preview stops after its first page.
        if (presentation && pageLevel == depth && pageLevel > 0) {
            // This ParseFailure is non-fatal, so the tolerant loader stops parsing without marking
            // truncation.
            throw new ParseFailure(false);
        }
        if (textLevel == depth) {
            textLevel = 0;
        }
        if (bodyLevel == depth) {
            bodyLevel = 0;
        }
    }

    /**
     * Emits anything left open by an early stop: the paragraph first so its text reaches the open
     * cell, then that cell and row if their limits allow, then the table. A limit hit here only
     * sets truncated instead of propagating.
     */
    public void finishDocument() {
        try {
            flushParagraph();
            if (cellText != null && currentRow != null
                    && currentRow.size() < 8) {
                currentRow.add(OdfPreviewLoader.cleanText(cellText.toString()));
            }
            if (currentRow != null && tableRows != null
                    && tableRows.size() < 20) {
                tableRows.add(new ArrayList<>(currentRow));
            }
            flushTables();
        } catch (ParseFailure ignored) {
            truncated = true;
        } catch (SAXException ignored) {
            truncated = true;
        }
    }

    /**
     * Empties the paragraph builder and routes its cleaned text to the open cell or to a new
     * paragraph block; whitespace-only text is dropped.
     */
    public void flushParagraph() throws ParseFailure {
        if (paragraphText == null || paragraphText.length() == 0) {
            return;
        }
        String value = OdfPreviewLoader.cleanText(paragraphText.toString());
        paragraphText.setLength(0);
        if (value.isEmpty()) {
            return;
        }
        // Inside a cell, paragraphs are joined with newlines and the cell is capped at 256
        // characters.
        if (cellText != null) {
            if (cellText.length() > 0
                    && cellText.length() < 256) {
                cellText.append('\n');
            }
            int remaining = 256 - cellText.length();
            if (value.length() > remaining) {
                truncated = true;
            }
            cellText.append(value, 0, Math.min(remaining, value.length()));
            return;
        }
        // Outside cells the text is cut to the remaining budget: with textLength 11990 and a
        // 25-character paragraph, 10 characters are kept, textLength reaches 12000, and the fatal
        // ParseFailure below ends the parse.
        int remaining = 12000 - textLength;
        if (value.length() > remaining) {
            value = OdfPreviewLoader.cleanText(value.substring(0, Math.max(0, remaining)));
            truncated = true;
        }
        if (!value.isEmpty()) {
            textLength += value.length();
            addBlock(TabletPreviewContent.Block.paragraph(value, inHeading));
        }
        if (truncated && textLength >= 12000) {
            throw new ParseFailure(true);
        }
    }

    /**
     * Charges each cell against the shared 12000-character budget, leaving cells empty once it
     * runs out, then emits the table followed by the images held from its cells.
     */
    public void flushTables() throws ParseFailure {
        if (tableRows == null) {
            return;
        }
        ArrayList<List<String>> rows = new ArrayList<>();
        for (List<String> sourceRow : tableRows) {
            ArrayList<String> row = new ArrayList<>();
            for (String cell : sourceRow) {
                int remaining = 12000 - textLength;
                String value = cell;
                if (value.length() > remaining) {
                    value = OdfPreviewLoader.cleanText(value.substring(0, Math.max(0, remaining)));
                }
                if (value.length() < cell.length()) {
                    truncated = true;
                }
                textLength += value.length();
                row.add(value);
            }
            rows.add(row);
        }
        tableRows = null;
        if (!rows.isEmpty()) {
            addBlock(TabletPreviewContent.Block.table(rows));
        }

        // Held images are added after the table even when the table had no rows.
        ArrayList<byte[]> images = pendingImages;
        for (byte[] imageBytes : images) {
            addBlock(TabletPreviewContent.Block.image(imageBytes));
        }
        images.clear();
        // Reaching the budget exactly stops the parse here, whereas flushParagraph also requires
        // truncated to be set.
        if (textLength >= 12000) {
            throw new ParseFailure(true);
        }
    }

    /**
     * The 49th block is refused with a fatal ParseFailure, which ends the parse.
     */
    public void addBlock(TabletPreviewContent.Block block) throws ParseFailure {
        if (blocks.size() >= 48) {
            throw new ParseFailure(true);
        }
        blocks.add(block);
    }

    /**
     * Returns 1 when the attribute is absent; up to 18 digits always fit in a long. Zero or a
     * non-digit value aborts the parse with a plain SAXException rather than a ParseFailure, and
     * values above maximum are clamped with truncation marked, so "1000" with maximum 20 returns
     * 20.
     */
    public int parseRepeat(int maximum, String value) throws SAXException {
        if (value == null) {
            return 1;
        }
        if (!value.matches("[0-9]{1,18}")) {
            throw new SAXException("ODF preview repeat is invalid");
        }
        long parsed;
        try {
            parsed = Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            throw new SAXException("ODF preview repeat is invalid");
        }
        if (parsed <= 0) {
            throw new SAXException("ODF preview repeat is invalid");
        }
        if (parsed > maximum) {
            truncated = true;
        }
        return (int) Math.min(parsed, maximum);
    }

    /**
     * A full builder drops the character and marks truncation; outside a cell it also ends the
     * parse with a fatal ParseFailure, while inside a cell the rest of the text is silently cut.
     */
    public void appendLimited(StringBuilder value, int maximum, char appended) throws ParseFailure {
        if (value.length() >= maximum) {
            truncated = true;
            if (cellText == null) {
                throw new ParseFailure(true);
            }
            return;
        }
        value.append(appended);
    }

}
