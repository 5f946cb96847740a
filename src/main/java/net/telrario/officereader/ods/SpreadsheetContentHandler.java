/*
 * Turns the SAX events of content.xml into a list of sheets, each holding row groups of cell runs.
 * The states array records, for each open element by depth, which part of the spreadsheet
 * structure it is; an element is recognised only under the expected parent, so everything below an
 * unrecognised element gets state 0 and is skipped. Start events open sheets, rows and cells and
 * gather each cell's text into one StringBuilder. End events turn the finished cell into a
 * CellRun, the row into a RowGroup and the table into an OdsDocument.Sheet. Counters on the shared
 * TimeoutGuard cap cells, rows with text and total characters, and limited mode keeps only a small
 * top-left corner of the first sheet.
 */
package net.telrario.officereader.ods;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import unnamed.CellRun;
import unnamed.DocumentLimits;
import unnamed.RowGroup;
import unnamed.SheetData;

public final class SpreadsheetContentHandler extends AbstractOdsHandler {

    private static final String NS_OFFICE = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
    private static final String NS_TABLE = "urn:oasis:names:tc:opendocument:xmlns:table:1.0";
    private static final String NS_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";

    private static final int MAX_INLINE_TEXT_CHARS = 8192;
    private static final int MAX_TOTAL_TEXT_CHARS = 4000000;
    private static final int MAX_CELLS = 250000;
    private static final int MAX_ROWS_WITH_TEXT = 120000;
    private static final int MAX_SHEETS = 256;
    private static final int MAX_SHEET_NAME_CHARS = 1024;
    private static final int MAX_ROWS = 1048576;
    private static final int MAX_COLUMNS = 16384;
    /**
     * In limited mode only rows 0 to 8 and columns 0 to 4 of the first sheet are kept.
     */
    private static final int LIMITED_ROWS = 9;
    private static final int LIMITED_COLUMNS = 5;

    // Path state, indexed by SAX depth (root = 1).
    private static final int DOCUMENT_CONTENT = 1;
    private static final int OFFICE_BODY = 2;
    private static final int SPREADSHEET = 3;
    private static final int SHEET = 4;
    private static final int SHEET_ROW_GROUP = 5;
    private static final int SHEET_COLUMN_GROUP = 6;
    private static final int SHEET_ROW = 7;
    private static final int SHEET_CELL = 8;
    private static final int SHEET_COVERED_CELL = 9;
    private static final int PARAGRAPH = 10;

    public final boolean limited;
    /**
     * states[0] is never written and stays 0, so the root element always sees parent 0.
     */
    public final int[] states = new int[65];
    public final ArrayList sheets = new ArrayList();

    public SheetData currentTable;
    public ArrayList rowCells;
    /**
     * Row index just past the current table-row, including its repeats.
     */
    public int rowEnd;
    /**
     * Column where the next cell of the current row starts.
     */
    public int column;
    /**
     * Column just past the current cell, including its repeats; the end is exclusive.
     */
    public int cellEnd;
    /**
     * Value taken from the cell's office attributes, used only when the cell has no paragraph
     * text.
     */
    public String cellValue;

    /**
     * Created lazily by reserveChars and set back to null at the start and end of each cell.
     */
    public StringBuilder text;

    /**
     * Paragraphs seen so far in the current cell, used to put a newline between them.
     */
    public int paragraphCount;
    /**
     * Whether the current row produced a non-empty cell, which decides if it counts toward
     * MAX_ROWS_WITH_TEXT.
     */
    public boolean cellHasText;

    public boolean bodySeen;
    public boolean spreadsheetSeen;

    public SpreadsheetContentHandler(TimeoutGuard limiter, boolean limited) {
        super(limiter);
        this.limited = limited;
    }

    @Override
    public void onStartElement(String uri, String local, Attributes attributes) throws SAXException {
        int parent = states[depth - 1];
        // Cleared first, so an unrecognised element leaves state 0 and hides its whole subtree,
        // and no state left by an earlier sibling at this depth survives.
        states[depth] = 0;
        try {
            if (depth == 1) {
                if (!NS_OFFICE.equals(uri) || !"document-content".equals(local)) {
                    throw new OdsDocument.ReadException(OdsDocument.Failure.INVALID);
                }
                states[depth] = DOCUMENT_CONTENT;
            } else if (parent == DOCUMENT_CONTENT && NS_OFFICE.equals(uri) && "body".equals(local)) {
                // A second office:body is rejected rather than merged; office:spreadsheet is
                // handled the same way below.
                if (bodySeen) {
                    throw new OdsDocument.ReadException(OdsDocument.Failure.INVALID);
                }
                bodySeen = true;
                states[depth] = OFFICE_BODY;
            } else if (parent == OFFICE_BODY && NS_OFFICE.equals(uri) && "spreadsheet".equals(local)) {
                if (spreadsheetSeen) {
                    throw new OdsDocument.ReadException(OdsDocument.Failure.INVALID);
                }
                spreadsheetSeen = true;
                states[depth] = SPREADSHEET;
            } else if (NS_TABLE.equals(uri)) {
                handleTableStart(parent, local, attributes);
            } else if (NS_TEXT.equals(uri) && parent == SHEET_CELL && ("p".equals(local) || "h".equals(local))) {
                // A newline goes before every paragraph except the first, so two text:p elements
                // "a" and "b" in one cell give "a\nb".
                if (paragraphCount++ > 0) {
                    appendChars('\n', 1);
                }
                states[depth] = PARAGRAPH;
            } else if (NS_TEXT.equals(uri) && parent == PARAGRAPH) {
                if ("span".equals(local) || "a".equals(local) || "ruby".equals(local) || "ruby-base".equals(local)) {
                    // Inline wrappers keep the PARAGRAPH state so their text is collected; any
                    // text element not listed here keeps state 0 and its character data is
                    // dropped.
                    states[depth] = PARAGRAPH;
                } else if ("s".equals(local)) {
                    // The c attribute of text:s is parsed with MAX_INLINE_TEXT_CHARS as its bound,
                    // and reserveChars still checks the cell and document budgets.
                    appendChars(' ', OdsDocument.parseLimitedInt(MAX_INLINE_TEXT_CHARS,
                            attributes.getValue(NS_TEXT, "c")));
                } else if ("tab".equals(local)) {
                    appendChars('\t', 1);
                } else if ("line-break".equals(local)) {
                    appendChars('\n', 1);
                }
            }
        } catch (OdsDocument.ReadException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void onCharacters(char[] chars, int start, int length) throws SAXException {
        // Only character data directly inside a PARAGRAPH-state element is kept.
        if (states[depth] != PARAGRAPH || length <= 0) {
            return;
        }
        try {
            // Characters are charged against the budgets before they are appended, so over-long
            // text fails before the buffer grows.
            reserveChars(length);
            text.append(chars, start, length);
        } catch (OdsDocument.ReadException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void onElementEnd() throws SAXException {
        try {
            // states[depth] is the state of the element being closed.
            int state = states[depth];
            ArrayList out = sheets;
            if (state == SHEET_CELL) {
                // Paragraph text takes precedence over the attribute value: a float cell with
                // office:value "0.5" and text "50%" keeps "50%".
                String value = text != null && text.length() > 0 ? text.toString() : cellValue;
                if (value != null && !value.isEmpty()) {
                    if (++limiter.cellCount > MAX_CELLS) {
                        throw new OdsDocument.ReadException(OdsDocument.Failure.LIMIT);
                    }
                    // Paragraph text was already charged by reserveChars, so only a value from an
                    // attribute is charged here and nothing is counted twice.
                    if (text == null || text.length() == 0) {
                        if (value.length() > MAX_TOTAL_TEXT_CHARS - limiter.stepCount) {
                            throw new OdsDocument.ReadException(OdsDocument.Failure.LIMIT);
                        }
                        limiter.stepCount += value.length();
                    }
                    cellHasText = true;
                    // In limited mode a cell is kept only while no sheet has finished yet, the row
                    // count is below 9 and the cell starts before column 5; its end is then
                    // clipped to 5.
                    if (!limited || (out.isEmpty() && currentTable.rowCount < LIMITED_ROWS && column < LIMITED_COLUMNS)) {
                        rowCells.add(
                                new CellRun(column, limited ? Math.min(cellEnd, LIMITED_COLUMNS) : cellEnd, value));
                    }
                }
                // The column moves past the cell's span even when the cell is empty, so later
                // cells keep their true column: a cell at column 2 repeated 3 times gives the run
                // [2, 5), and the next cell starts at 5.
                column = cellEnd;
                text = null;
                cellValue = null;
            } else if (state == SHEET_COVERED_CELL) {
                column = cellEnd;
            } else if (state == SHEET_ROW) {
                // The counter is increased only when the row had text, because the && skips the
                // increment otherwise.
                if (cellHasText && ++limiter.entryCount > MAX_ROWS_WITH_TEXT) {
                    throw new OdsDocument.ReadException(OdsDocument.Failure.LIMIT);
                }
                // A row with kept cells becomes a RowGroup from rowCount to rowEnd: rowCount 3
                // with number-rows-repeated 4 gives 3 to 7, and in limited mode the end is capped
                // at 9.
                if (!rowCells.isEmpty()) {
                    ((ArrayList) currentTable.groups).add(new RowGroup(rowCells, currentTable.rowCount,
                            limited ? Math.min(rowEnd, LIMITED_ROWS) : rowEnd));
                }
                // rowCount advances for empty rows too, so later rows keep their real index.
                currentTable.rowCount = rowEnd;
                currentTable.maxColumn = Math.max(currentTable.maxColumn, column);
                rowCells = null;
            } else if (state == SHEET) {
                out.add(new OdsDocument.Sheet(currentTable));
                currentTable = null;
            } else {
                return;
            }
        } catch (OdsDocument.ReadException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Charges count characters against the budgets, then appends count copies of ch.
     */
    public void appendChars(char ch, int count) throws OdsDocument.ReadException {
        reserveChars(count);
        for (int i = 0; i < count; i++) {
            text.append(ch);
        }
    }

    /**
     * Checks the per-cell limit of 8192 and the document limit of 4,000,000 in subtraction form,
     * so the sum cannot overflow. Example: text length 8190 and count 3 gives 3 > 2, so LIMIT is
     * reported. On success stepCount grows by count.
     */
    public void reserveChars(int count) throws OdsDocument.ReadException {
        if (text == null) {
            text = new StringBuilder();
        }
        if (count > MAX_INLINE_TEXT_CHARS - text.length()
                || count > MAX_TOTAL_TEXT_CHARS - limiter.stepCount) {
            DocumentLimits.fail(OdsDocument.Failure.LIMIT);
            return;
        }
        limiter.stepCount += count;
    }

    /**
     * Gives table-namespace elements their state based on the parent. table-row and table-column
     * also advance row and column counters, passing the rows or columns still left under MAX_ROWS
     * or MAX_COLUMNS as the bound for the repeat count.
     */
    public void handleTableStart(int parent, String local, Attributes attributes) {
        if (parent == SPREADSHEET && "table".equals(local)) {
            // A table is accepted only directly under office:spreadsheet, so tables never nest,
            // and sheets grows by one for each finished table; the size therefore reaches 256
            // before the 257th table starts.
            if (sheets.size() == MAX_SHEETS) {
                DocumentLimits.fail(OdsDocument.Failure.LIMIT);
                return;
            }
            String name = attributes.getValue(NS_TABLE, "name");
            if (name != null && name.length() > MAX_SHEET_NAME_CHARS) {
                DocumentLimits.fail(OdsDocument.Failure.LIMIT);
                return;
            }
            currentTable = new SheetData(name != null ? name : "");
            states[depth] = SHEET;
        } else if ((parent == SHEET || parent == SHEET_ROW_GROUP) && ("table-rows".equals(local)
                || "table-header-rows".equals(local) || "table-row-group".equals(local))) {
            // Row groups may nest inside each other, because SHEET_ROW_GROUP is also accepted as a
            // parent.
            states[depth] = SHEET_ROW_GROUP;
        } else if ((parent == SHEET || parent == SHEET_ROW_GROUP)
                && "table-row".equals(local)) {
            states[depth] = SHEET_ROW;
            int remaining = MAX_ROWS - currentTable.rowCount;
            rowEnd = currentTable.rowCount
                    + OdsDocument.parseLimitedInt(remaining, attributes.getValue(NS_TABLE,
                            "number-rows-repeated"));
            // Each row starts at column 0 with a new cell list and no text seen.
            column = 0;
            rowCells = new ArrayList();
            cellHasText = false;
        } else if ((parent == SHEET || parent == SHEET_COLUMN_GROUP) && ("table-columns".equals(local)
                || "table-header-columns".equals(local) || "table-column-group".equals(local))) {
            states[depth] = SHEET_COLUMN_GROUP;
        } else if ((parent == SHEET || parent == SHEET_COLUMN_GROUP) && "table-column".equals(local)) {
            // Column definitions only add to columnCount, and their state stays 0.
            int remaining = MAX_COLUMNS - currentTable.columnCount;
            currentTable.columnCount += OdsDocument.parseLimitedInt(remaining, attributes.getValue(
                    NS_TABLE, "number-columns-repeated"));
        }

        // This is a separate if, not part of the chain above; none of those branches matches a
        // cell name, so it runs for every cell under a row.
        if (parent == SHEET_ROW && ("table-cell".equals(local) || "covered-table-cell".equals(local))) {
            int remaining = MAX_COLUMNS - column;
            cellEnd = column
                    + OdsDocument.parseLimitedInt(remaining, attributes.getValue(NS_TABLE,
                            "number-columns-repeated"));
            if ("covered-table-cell".equals(local)) {
                // A covered cell only takes up columns; its content is never read.
                states[depth] = SHEET_COVERED_CELL;
            } else {
                states[depth] = SHEET_CELL;
                String type = attributes.getValue(NS_OFFICE, "value-type");
                // A missing value-type falls to the default case, so only paragraph text can fill
                // that cell.
                if (type == null) type = "";
                String value;
                switch (type) {
                    case "float":
                    case "percentage":
                    case "currency":
                        value = attributes.getValue(NS_OFFICE, "value");
                        break;
                    case "string":
                        value = attributes.getValue(NS_OFFICE, "string-value");
                        break;
                    case "date":
                        value = attributes.getValue(NS_OFFICE, "date-value");
                        break;
                    case "time":
                        value = attributes.getValue(NS_OFFICE, "time-value");
                        break;
                    case "boolean":
                        value = attributes.getValue(NS_OFFICE, "boolean-value");
                        break;
                    default:
                        value = null;
                        break;
                }
                // An attribute value longer than the per-cell text limit is reported as LIMIT.
                if (value != null && value.length() > MAX_INLINE_TEXT_CHARS) {
                    DocumentLimits.fail(OdsDocument.Failure.LIMIT);
                    return;
                }
                cellValue = value;
                text = null;
                paragraphCount = 0;
            }
        }
    }

}
