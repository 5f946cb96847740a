/*
 * Called by the OoxmlPartHandler base through onStart, onText and onEnd; a row is kept only once a
 * cell in it stored a value, cells going into the row's map by column. Row and column positions
 * come from the r attributes when they parse, otherwise they follow the previous one. finish must
 * run after the parse to fill columns; PreviewLimitReachedException(true) from it or from a row
 * start means more data exists than is shown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.tablet.OoxmlPartHandler;
import net.telrario.officereader.ui.tablet.TabletOfficePreviewReader;

import org.xml.sax.Attributes;

/**
 * Reads the first rows of a worksheet part for the tablet preview: at most 19 rows that hold a
 * value (the preview table adds a header row, for 20 in all) and, after finish(), the first 7
 * used columns (plus the row-number column, 8). Shared string cells keep their index; other
 * cells keep their text, at most 256 characters.
 */
public final class SheetHandler extends OoxmlPartHandler {
    public static final int MAX_ROWS = 19;
    public static final int MAX_COLUMNS = 7;

    public final List<SheetRow> rows = new ArrayList<>();
    public final List<Integer> columns = new ArrayList<>();

    private SheetRow row;
    /**
     * A row without a usable r continues from this, e.g. after row 5 an unnumbered row becomes 6.
     */
    private int lastRowNumber;
    private int column = -1;
    /**
     * Reset at each row, so an unreferenced first cell lands in column 0.
     */
    private int lastColumn = -1;
    private String cellType;
    private StringBuilder value;
    private boolean inCell;
    private boolean inFormula;

    public SheetHandler(BooleanSupplier cancel) {
        super(cancel);
    }

    @Override
    protected void onStart(String namespace, String name, Attributes attributes) throws PreviewLimitReachedException {
        switch (name) {
            case "row": {
                if (rows.size() >= MAX_ROWS) {
                    // A further row exists; the preview shows only the first ones.
                    throw new PreviewLimitReachedException(true);
                }
                int number = parsePositive(attributes.getValue("r"));
                lastRowNumber = number > 0 ? number : lastRowNumber + 1;
                row = new SheetRow(lastRowNumber);
                lastColumn = -1;
                break;
            }
            case "c": {
                // A c outside any row element is ignored.
                if (row == null) {
                    return;
                }
                int parsed = columnIndex(attributes.getValue("r"));
                column = parsed >= 0 ? parsed : lastColumn + 1;
                lastColumn = column;
                cellType = attributes.getValue("t");
                value = new StringBuilder();
                inCell = true;
                break;
            }
            // Text is not collected inside f, so a cell keeps its value text, not its formula.
            case "f":
                inFormula = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onText(char[] ch, int start, int length) {
        // The length check skips work once the value is full; appendTruncated caps it at 256.
        if (inCell && !inFormula && value != null && value.length() < 256) {
            TabletOfficePreviewReader.appendTruncated(value, new String(ch, start, length), 256);
        }
    }

    @Override
    protected void onEnd(String namespace, String name) {
        switch (name) {
            case "c":
                if (row != null && value != null) {
                    addCell();
                }
                inCell = false;
                value = null;
                break;
            case "f":
                inFormula = false;
                break;
            case "row":
                // Rows with no stored cells are dropped and do not count toward MAX_ROWS.
                if (row != null && !row.cells.isEmpty()) {
                    rows.add(row);
                }
                row = null;
                break;
            default:
                break;
        }
    }

    private void addCell() {
        String text = value.toString();
        // Whitespace-only cells store nothing, so they neither use a column nor keep a row.
        if (text.trim().isEmpty()) {
            return;
        }
        if ("s".equals(cellType)) {
            // Text that is not a number of up to nine characters, or is negative, stores no cell.
            int index = parsePositive(text.trim());
            if (index >= 0 || "0".equals(text.trim())) {
                row.cells.put(column, new LabelledCount("", Math.max(index, 0)));
            }
            return;
        }
        if ("b".equals(cellType)) {
            // Only "1" shows TRUE; any other boolean value shows FALSE.
            text = "1".equals(text.trim()) ? "TRUE" : "FALSE";
        }
        row.cells.put(column, new LabelledCount(text, -1));
    }

    /** Fixes the shown columns; throws when some used columns had to be left out. */
    public void finish() throws PreviewLimitReachedException {
        // The TreeSet yields the used columns in ascending order, so the leftmost ones are kept.
        TreeSet<Integer> used = new TreeSet<>();
        for (SheetRow sheetRow : rows) {
            used.addAll(sheetRow.cells.keySet());
        }
        columns.clear();
        for (Integer index : used) {
            // With eight used columns, the first seven are already in columns when this throws.
            if (columns.size() >= MAX_COLUMNS) {
                throw new PreviewLimitReachedException(true);
            }
            columns.add(index);
        }
    }

    /** "B12" → 1, "AA3" → 26; no letters gives -1. */
    public static int columnIndex(String reference) {
        if (reference == null) {
            return -1;
        }
        int result = 0;
        int letters = 0;
        for (int i = 0; i < reference.length(); i++) {
            char c = Character.toUpperCase(reference.charAt(i));
            if (c < 'A' || c > 'Z') {
                break;
            }
            // Letters count A=1 to Z=26, so "AA" gives 26 + 1 = 27, returned as 26.
            result = result * 26 + (c - 'A' + 1);
            letters++;
            // Four or more letters give -1, so the highest column accepted is ZZZ.
            if (letters > 3) {
                return -1;
            }
        }
        return letters == 0 ? -1 : result - 1;
    }

    private static int parsePositive(String text) {
        // Nine characters at most keeps parseInt from overflowing; a leading minus still parses to
        // a negative result.
        if (text == null || text.isEmpty() || text.length() > 9) {
            return -1;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
