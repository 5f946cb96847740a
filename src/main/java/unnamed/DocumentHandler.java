/*
 * Turns SAX events for the document part into the builder's blocks. onStart opens a paragraph,
 * table, row or cell buffer, onText fills the open paragraph while inside a t element, and onEnd
 * closes each buffer at the depth it opened at, folding paragraphs into the current cell, cells
 * into the row and rows into the table. Only one buffer of each kind is open at a time, so
 * elements nested inside an open one fall through to it. finish flushes a paragraph still open
 * when the parse ends and passes the truncated flag on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.OoxmlPartHandler;
import net.telrario.officereader.ui.tablet.TabletOfficePreviewReader;
import net.telrario.officereader.ui.tablet.TabletPreviewBlockBuilder;

import org.xml.sax.Attributes;

/**
 * Reads the main part of a Word document (word/document.xml) into preview blocks: body
 * paragraphs (headings are those whose style names a heading or title, or that carry an outline
 * level) and the outermost tables, one row a table row and one cell a table cell. Text boxes and
 * the fallback branch of alternate content are skipped, so no text is read twice. The builder's
 * caps end the parse.
 */
public final class DocumentHandler extends OoxmlPartHandler {
    public final TabletPreviewBlockBuilder builder = new TabletPreviewBlockBuilder();

    /**
     * Text of the open paragraph; null between paragraphs, so a p inside another open p adds to
     * the same buffer.
     */
    private StringBuilder paragraph;
    private boolean heading;
    private boolean inText;
    /**
     * Depth of the skipped element whose subtree is being ignored; 0 when nothing is skipped.
     */
    private int skipDepth;
    /**
     * Depth of the outermost open table; 0 outside tables. A nested table never replaces it, so
     * its cells' text lands in the outer cell.
     */
    private int tableDepth;
    private ArrayList<ArrayList<String>> tableRows;
    private ArrayList<String> tableRow;
    private StringBuilder cell;
    private int rowDepth;
    private int cellDepth;

    public DocumentHandler(BooleanSupplier cancel) {
        super(cancel);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) throws PreviewLimitReachedException {
        if (skipDepth > 0) {
            return;
        }
        switch (name) {
            case "Fallback":
            case "txbxContent":
            case "del":
                // Everything below this element is ignored until onEnd sees the end tag at this
                // same depth.
                skipDepth = depth;
                return;
            case "tbl":
                if (tableDepth == 0) {
                    // A pending body paragraph is emitted first, so blocks keep document order
                    // before the table.
                    flushParagraph();
                    tableDepth = depth;
                    tableRows = new ArrayList<>();
                }
                return;
            case "tr":
                if (tableDepth > 0 && tableRow == null) {
                    tableRow = new ArrayList<>();
                    rowDepth = depth;
                }
                return;
            case "tc":
                if (tableRow != null && cell == null) {
                    cell = new StringBuilder();
                    cellDepth = depth;
                }
                return;
            case "p":
                if (paragraph == null) {
                    paragraph = new StringBuilder();
                    // heading resets only for a new paragraph, so a style seen earlier in the same
                    // paragraph still counts.
                    heading = false;
                }
                return;
            case "pStyle": {
                String style = TabletOfficePreviewReader.findAttributeValue(attributes, "val");
                if (style != null) {
                    String lower = style.toLowerCase(Locale.ROOT);
                    // Matching is on lowercased prefixes, e.g. "Heading1" becomes "heading1" and
                    // counts as a heading.
                    heading |= lower.startsWith("heading") || lower.startsWith("title")
                            || lower.startsWith("berschrift") || lower.startsWith("titre");
                }
                return;
            }
            case "outlineLvl":
                heading = true;
                return;
            case "t":
                inText = paragraph != null;
                return;
            case "tab":
            case "br":
            case "cr":
                // Tabs and breaks become one space, but only outside a t element, whose own text
                // comes through onText.
                if (paragraph != null && !inText) {
                    TabletOfficePreviewReader.appendTruncated(paragraph, " ", 12000);
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onText(char[] ch, int start, int length) {
        // The skipDepth check keeps text from skipped subtrees out even if inText was left set.
        if (inText && skipDepth == 0 && paragraph != null) {
            TabletOfficePreviewReader.appendTruncated(paragraph, new String(ch, start, length), 12000);
        }
    }

    @Override
    protected void onEnd(String namespace, String name) throws PreviewLimitReachedException {
        if (skipDepth > 0) {
            if (depth == skipDepth) {
                skipDepth = 0;
            }
            return;
        }
        switch (name) {
            case "t":
                inText = false;
                break;
            case "p":
                if (cell != null) {
                    // A paragraph inside a table cell joins the cell's text.
                    if (paragraph != null && paragraph.toString().trim().length() > 0) {
                        if (cell.length() > 0) {
                            cell.append(' ');
                        }
                        TabletOfficePreviewReader.appendTruncated(cell, paragraph.toString().trim(), 256);
                    }
                    paragraph = null;
                } else if (tableDepth == 0) {
                    flushParagraph();
                } else {
                    paragraph = null;
                }
                break;
            case "tc":
                if (cell != null && tableRow != null && depth == cellDepth) {
                    tableRow.add(cell.toString());
                    cell = null;
                }
                break;
            case "tr":
                if (tableRow != null && tableRows != null && depth == rowDepth) {
                    // At most 20 rows are kept: the 21st and later rows are dropped and the
                    // preview is marked truncated.
                    if (tableRows.size() < 20) {
                        tableRows.add(tableRow);
                    } else {
                        builder.truncated = true;
                    }
                    tableRow = null;
                }
                break;
            case "tbl":
                if (depth == tableDepth) {
                    tableDepth = 0;
                    ArrayList<ArrayList<String>> rows = tableRows;
                    tableRows = null;
                    tableRow = null;
                    cell = null;
                    // The table is added even when it has no rows.
                    builder.addTable(rows);
                }
                break;
            default:
                break;
        }
    }

    private void flushParagraph() throws PreviewLimitReachedException {
        StringBuilder text = paragraph;
        paragraph = null;
        if (text != null) {
            builder.addParagraph(text.toString(), heading);
        }
    }

    /** Adds a paragraph the parse left open and carries incomplete over to the builder. */
    public void finish() {
        try {
            // A paragraph left open inside an unclosed table is not emitted.
            if (tableDepth == 0) {
                flushParagraph();
            }
        } catch (PreviewLimitReachedException e) {
            incomplete |= e.truncated;
        }
        builder.truncated |= incomplete;
    }
}
