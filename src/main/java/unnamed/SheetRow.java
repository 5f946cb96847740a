package unnamed;

import java.util.Map;
import java.util.TreeMap;

/**
 * One row of a worksheet as the tablet preview reads it: its 1-based row number and its cells by
 * 0-based column. A cell whose count is 0 or more points into the shared strings; otherwise its
 * label is the shown text.
 */
public final class SheetRow {
    public final int rowNumber;
    public final Map<Integer, LabelledCount> cells = new TreeMap<>();

    public SheetRow(int rowNumber) {
        this.rowNumber = rowNumber;
    }
}
