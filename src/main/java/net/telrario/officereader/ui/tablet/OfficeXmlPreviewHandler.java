/*
 * Turns SAX events from an XML document into preview blocks, taking element text from a separate
 * string through code-point offset attributes. Only the children of an elements element at depth 2
 * are handled. Inside it, startElement enforces nesting rules, throwing a structure exception on
 * any violation, and collects paragraph text, table rows and cells, and decoded PNG or JPEG
 * images. endElement turns finished paragraphs and tables into blocks, and images met inside a
 * table are queued and added after it. All text shares one budget of 12000 characters, blocks are
 * capped at 48, and any dropped content sets truncated.
 */
package net.telrario.officereader.ui.tablet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.BitSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.PreviewBudget;
import unnamed.PreviewSaxHandler;
import unnamed.StringIndexHelper;

public final class OfficeXmlPreviewHandler extends PreviewSaxHandler {
    public final ArrayList<TabletPreviewContent.Block> blocks = new ArrayList<TabletPreviewContent.Block>();
    /**
     * Set whenever a cap drops text, cells, rows, images or blocks; parsing carries on after it is
     * set.
     */
    public boolean truncated;
    /**
     * Source text that the startOffset and length attributes index into, counted in code points.
     */
    public final String text;
    /**
     * Text of the open paragraph outside a table cell; null when none is open, and reset to null
     * by every flushParagraph.
     */
    public StringBuilder paragraphText;
    /**
     * Non-null only inside a cell of the outermost table; while set, text goes into the cell
     * instead of a paragraph, up to 256 characters.
     */
    public StringBuilder cellText;
    /**
     * Depth of the elements element while inside it, or 0 outside; when it is 0, all elements are
     * ignored.
     */
    public int contentDepth;
    /**
     * Count of open tables; only level 1 collects rows and cells.
     */
    public int tableDepth;
    /**
     * Depth of the open paragraph, or 0 when none is open; it is used to reject a paragraph opened
     * inside another.
     */
    public int paragraphLevel;
    public ArrayList<ArrayList<String>> tableRows;
    public ArrayList<String> currentRow;
    /**
     * Names of the open elements inside the content region, newest first, used to check each new
     * element against its parent.
     */
    public final ArrayDeque<String> elementStack = new ArrayDeque<String>();
    /**
     * Image blocks found inside a table, held until the table's own block has been added.
     */
    public final ArrayList<TabletPreviewContent.Block> pendingBlocks = new ArrayList<TabletPreviewContent.Block>();
    public int imageCount;
    /**
     * Characters appended to any paragraph or cell so far, cell newlines included, counted against
     * the 12000-character total.
     */
    public int charsWritten;
    /**
     * Cache of the last resolved range start, kept both as a code-point index and as its UTF-16
     * position in text, so ranges in ascending order do not rescan from the beginning.
     */
    public int offsetCharIndex;
    public int offsetCodeUnit;
    public final int codePointCount;
    /**
     * Marks each code point that a text or image range refers to; overlapping ranges set the same
     * bits.
     */
    public final BitSet coveredOffsets;

    public OfficeXmlPreviewHandler(PreviewBudget budget, String text) {
        super(budget);
        this.text = text;
        // The code-point count is computed once; it bounds every range check and sizes the BitSet.
        this.codePointCount = text.codePointCount(0, text.length());
        this.coveredOffsets = new BitSet(codePointCount);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // A parser without namespace processing reports an empty localName, so qName is used
        // instead.
        String element = localName.isEmpty() ? qName : localName;
        // The depth-2 elements element opens the content region and is itself not pushed on
        // elementStack.
        if (depth == 2 && element.equals("elements")) {
            contentDepth = depth;
            return;
        }
        if (contentDepth == 0) {
            return;
        }
        // Namespaced elements and any name outside this list end parsing with a structure
        // exception.
        if (!uri.isEmpty() || (!element.equals("paragraph") && !UyapPreviewParser.isInlineTag(element)
                && !element.equals("table") && !element.equals("row") && !element.equals("cell")
                && !element.equals("header") && !element.equals("footer") && !element.equals("page-break"))) {
            throw UyapPreviewParser.createStructureException();
        }
        // Tags accepted by isInlineTag may not contain child elements.
        if (!elementStack.isEmpty() && UyapPreviewParser.isInlineTag(elementStack.peek())) {
            throw UyapPreviewParser.createStructureException();
        }
        String parentElement = elementStack.peek();
        // Tables may contain only rows and rows only cells, and a row or cell may appear nowhere
        // else.
        if (element.equals("row") && !"table".equals(parentElement)
                || element.equals("cell") && !"row".equals(parentElement)
                || "table".equals(parentElement) && !element.equals("row")
                || "row".equals(parentElement) && !element.equals("cell")) {
            throw UyapPreviewParser.createStructureException();
        }
        // The element is pushed before the switch, so the pop in endElement stays balanced whether
        // a case breaks or returns.
        elementStack.push(element);
        switch (element) {
            case "paragraph":
                // Paragraphs cannot nest, because paragraphLevel is cleared only when a paragraph
                // closes.
                if (paragraphLevel > 0) {
                    throw UyapPreviewParser.createStructureException();
                }
                paragraphLevel = depth;
                // Outside a cell a new builder is started. Inside a cell, each paragraph after the
                // first is preceded by a newline, which counts against the cell's 256 characters.
                if (cellText == null) {
                    paragraphText = new StringBuilder();
                } else if (cellText.length() > 0) {
                    appendLimited(cellText, "\n", 256);
                }
                break;
            case "content":
            case "field":
            case "tab":
            case "space":
                // Inside a cell the limit is what remains of its 256 characters, otherwise 12000;
                // either is then clamped to the shared budget and to at least 0. E.g. a cell
                // holding 250 characters with charsWritten at 11990 gives min(10, 6) = 6.
                int remaining = cellText == null ? 12000 : 256 - cellText.length();
                remaining = Math.max(0, Math.min(12000 - charsWritten, remaining));
                String value = readTextRange(attributes, remaining);
                if (cellText != null) {
                    appendLimited(cellText, value, 256);
                } else {
                    // Text outside any paragraph starts its own builder, which endElement flushes
                    // as a separate paragraph once the element closes.
                    if (paragraphText == null) {
                        paragraphText = new StringBuilder();
                    }
                    appendLimited(paragraphText, value, 12000);
                }
                break;
            case "image":
                // An image with an offset or length must cover exactly one code point, and that
                // code point must be U+FFFC, the object replacement character.
                boolean embeddedImage = UyapPreviewParser.findAttribute(attributes, "startOffset") != null
                        || UyapPreviewParser.findAttribute(attributes, "length") != null;
                if (embeddedImage && (UyapPreviewParser.parseIndex(UyapPreviewParser.findAttribute(attributes, "length")) != 1
                        || !"\uFFFC".equals(readTextRange(attributes, 1)))) {
                    throw UyapPreviewParser.createStructureException();
                }
                String imageData = UyapPreviewParser.findAttribute(attributes, "imageData");
                if (imageData == null) {
                    throw UyapPreviewParser.createStructureException();
                }
                // Images after the fourth are skipped once their range and data attribute have
                // been checked, without being decoded.
                if (imageCount >= 4) {
                    truncated = true;
                    break;
                }
                // Strip whitespace from the Base64 data, with a cap on its length.
                StringBuilder compact = new StringBuilder(Math.min(imageData.length(), 2796204));
                for (int index = 0; index < imageData.length(); index++) {
                    // Cancellation is checked once every 4096 characters rather than on each one.
                    if ((index & 0xFFF) == 0) {
                        checkCancelled();
                    }
                    char current = imageData.charAt(index);
                    if (current == ' ' || current == '\r' || current == '\n' || current == '\t') {
                        continue;
                    }
                    // 2796204 is the Base64 length of 2097152 bytes (ceil(2097152 / 3) = 699051
                    // groups of 4 characters), so longer valid data would decode past the size cap
                    // below.
                    if (compact.length() == 2796204) {
                        truncated = true;
                        return;
                    }
                    compact.append(current);
                }
                byte[] bytes;
                try {
                    // Malformed Base64 is reported as a structure exception rather than as
                    // IllegalArgumentException.
                    bytes = Base64.getDecoder().decode(compact.toString());
                } catch (IllegalArgumentException e) {
                    throw UyapPreviewParser.createStructureException();
                }
                if (bytes.length > 2097152) {
                    truncated = true;
                    break;
                }
                // Only PNG and JPEG images are accepted.
                boolean png = bytes.length >= 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 0x50
                        && bytes[2] == 0x4E && bytes[3] == 0x47 && bytes[4] == 0x0D
                        && bytes[5] == 0x0A && bytes[6] == 0x1A && bytes[7] == 0x0A;
                boolean jpeg = bytes.length >= 3 && (bytes[0] & 0xFF) == 0xFF
                        && (bytes[1] & 0xFF) == 0xD8 && (bytes[2] & 0xFF) == 0xFF;
                if (!png && !jpeg) {
                    throw UyapPreviewParser.createStructureException();
                }
                imageCount++;
                TabletPreviewContent.Block imageBlock = TabletPreviewContent.Block.image(bytes);
                // Inside a table the image waits in pendingBlocks. Elsewhere the paragraph so far
                // is flushed first, so text before and after the image become separate blocks in
                // order.
                if (tableDepth > 0) {
                    pendingBlocks.add(imageBlock);
                } else {
                    flushParagraph();
                    addBlock(imageBlock);
                }
                break;
            case "table":
                tableDepth++;
                // Only the outermost table collects rows, and an open paragraph is flushed first
                // so that it comes before the table.
                if (tableDepth == 1) {
                    flushParagraph();
                    tableRows = new ArrayList<ArrayList<String>>();
                } else {
                    // A nested table adds no rows or cells of its own; only truncated records it.
                    truncated = true;
                }
                break;
            case "row":
                if (tableDepth == 1) {
                    currentRow = new ArrayList<String>();
                }
                break;
            case "cell":
                if (tableDepth == 1) {
                    cellText = new StringBuilder();
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String element = localName.isEmpty() ? qName : localName;
        // Closing the element recorded in contentDepth ends the content region. The open paragraph
        // is flushed, and later elements are ignored unless another depth-2 elements element
        // opens.
        if (depth == contentDepth) {
            flushParagraph();
            contentDepth = 0;
        } else if (contentDepth > 0) {
            switch (element) {
                case "paragraph":
                    // A paragraph inside a cell stays in cellText; only paragraphs outside cells
                    // become blocks here.
                    if (cellText == null) {
                        flushParagraph();
                    }
                    paragraphLevel = 0;
                    break;
                case "content":
                case "field":
                case "tab":
                case "space":
                    // A text element that stands outside any paragraph and cell becomes a
                    // paragraph block of its own.
                    if (paragraphLevel == 0 && cellText == null) {
                        flushParagraph();
                    }
                    break;
                case "cell":
                    if (tableDepth == 1 && currentRow != null && cellText != null) {
                        // Rows keep at most 8 cells and a table at most 20 rows; extra entries are
                        // dropped and set truncated.
                        if (currentRow.size() < 8) {
                            currentRow.add(cellText.toString());
                        } else {
                            truncated = true;
                        }
                        // Clearing cellText sends later text back to paragraphs.
                        cellText = null;
                    }
                    break;
                case "row":
                    if (tableDepth == 1 && tableRows != null && currentRow != null) {
                        if (tableRows.size() < 20) {
                            tableRows.add(currentRow);
                        } else {
                            truncated = true;
                        }
                        currentRow = null;
                    }
                    break;
                case "table":
                    tableDepth--;
                    if (tableDepth == 0) {
                        // A table with no completed rows produces no block, but its pending images
                        // are still added.
                        if (tableRows != null && !tableRows.isEmpty()) {
                            addBlock(TabletPreviewContent.Block.table(tableRows));
                        }
                        tableRows = null;
                        // Images found inside the table follow it.
                        for (TabletPreviewContent.Block pendingBlock : pendingBlocks) {
                            addBlock(pendingBlock);
                        }
                        pendingBlocks.clear();
                    }
                    break;
            }
            // Every element pushed in startElement is popped here; the element recorded in
            // contentDepth was never pushed, so it is not popped.
            elementStack.pop();
        }
        super.endElement(uri, localName, qName);
    }

    /**
     * Appends as much of value as both the builder's max and the shared 12000-character budget
     * allow. E.g. with max 256, a builder of length 250 and a value of 10 characters, room is 6,
     * truncated is set and 6 characters are appended.
     */
    public final void appendLimited(StringBuilder builder, String value, int max) {
        int room = Math.min(value.length(), Math.min(max - builder.length(), 12000 - charsWritten));
        if (room < value.length()) {
            truncated = true;
        }
        // If StringIndexHelper reports that a cut at room splits a surrogate pair, one unit fewer
        // is taken.
        if (room > 0 && StringIndexHelper.splitsSurrogatePair(room, 1, value)) {
            room--;
        }
        if (room > 0) {
            builder.append(value, 0, room);
            charsWritten += room;
        }
    }

    public final void addBlock(TabletPreviewContent.Block block) {
        // Further blocks, pending table images included, are discarded once the cap is reached.
        if (blocks.size() >= 48) {
            truncated = true;
            return;
        }
        blocks.add(block);
    }

    // Offsets are code points; the last resolved position is cached for forward reads.
    public final String readTextRange(Attributes attributes, int maxCharacters)
            throws SAXException {
        // Reads startOffset and length as code-point indices, checks that the range fits in text,
        // marks it in coveredOffsets, and returns its characters capped at maxCharacters UTF-16
        // units.
        int start = UyapPreviewParser.parseIndex(UyapPreviewParser.findAttribute(attributes, "startOffset"));
        int length = UyapPreviewParser.parseIndex(UyapPreviewParser.findAttribute(attributes, "length"));
        // This is written as length > codePointCount - start, so start + length is never computed
        // and cannot overflow int.
        if (start > codePointCount || length > codePointCount - start) {
            throw UyapPreviewParser.createStructureException();
        }
        // Coverage is recorded before the budget checks, so a range counts as covered even when
        // none of its text is returned.
        coveredOffsets.set(start, start + length);
        if (length == 0) {
            return "";
        }
        if (maxCharacters <= 0) {
            truncated = true;
            return "";
        }
        // A range behind the cached position is scanned again from index 0; a range in ascending
        // order walks only the gap from the previous one.
        if (start < offsetCharIndex) {
            offsetCharIndex = 0;
            offsetCodeUnit = 0;
        }
        // E.g. with the cache at code point 0 and unit 0, and a surrogate pair at code point 1,
        // start 2 resolves to unit 3.
        offsetCodeUnit = text.offsetByCodePoints(offsetCodeUnit, start - offsetCharIndex);
        offsetCharIndex = start;
        int codePoints = Math.min(length, maxCharacters);
        int end = text.offsetByCodePoints(offsetCodeUnit, codePoints);
        // maxCharacters counts UTF-16 units, so a range within the code-point limit can still be
        // too long when supplementary characters take two units each.
        if (codePoints < length || end - offsetCodeUnit > maxCharacters) {
            truncated = true;
        }
        end = Math.min(end, offsetCodeUnit + maxCharacters);
        // The cut moves back one unit if it would leave half of a surrogate pair.
        if (end > offsetCodeUnit && StringIndexHelper.splitsSurrogatePair(end, 1, text)) {
            end--;
        }
        return text.substring(offsetCodeUnit, end);
    }

    /**
     * Emits the open paragraph as a non-heading block unless it is blank after trimming, and
     * clears it in either case; the characters of a blank paragraph stay counted in charsWritten.
     */
    public final void flushParagraph() {
        if (paragraphText != null && !paragraphText.toString().trim().isEmpty()) {
            addBlock(TabletPreviewContent.Block.paragraph(paragraphText.toString(), false));
        }
        paragraphText = null;
    }
}
