/* A table cell while its layout JSON is built: the cell, its JSON, grid column and spans. */
package unnamed;

import org.apache.poi.hwpf.usermodel.TableCell;
import org.json.JSONObject;

public final class CellEntry {
    public final TableCell cell;
    public final JSONObject json;
    public final int gridColumn;
    public int colSpan;
    public int rowSpan = 1;

    public CellEntry(TableCell cell, JSONObject json, int gridColumn, int colSpan) {
        this.cell = cell;
        this.json = json;
        this.gridColumn = gridColumn;
        this.colSpan = colSpan;
    }
}
