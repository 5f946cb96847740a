// Rows [startRow, endRow) of an ODS sheet that share the same cell runs (a repeated row).
package unnamed;

import java.util.List;

public final class RowGroup {
    public final CellRun[] cells;
    public final int startRow;
    public final int endRow;

    public RowGroup(List<CellRun> cells, int startRow, int endRow) {
        this.cells = cells.toArray(new CellRun[0]);
        this.startRow = startRow;
        this.endRow = endRow;
    }
}
