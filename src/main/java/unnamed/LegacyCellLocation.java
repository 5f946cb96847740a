// A cell named by an editor id ("sheetN:A1") in a legacy workbook: its sheet, zero-based row and column.
package unnamed;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public final class LegacyCellLocation {
    public final HSSFSheet sheet;
    public final int row;
    public final short column;

    public LegacyCellLocation(HSSFSheet sheet, int row, short column) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }
}
