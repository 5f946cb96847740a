/*
 * Pairs a cell with the range its text spills over. dispose drops both references, so a kept entry
 * no longer holds the cell.
 */
package net.telrario.office.ss.other;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.baseModel.Cell;

/** A cell whose text runs over its neighbours, with the range that text covers. */
public class ExpandedCellRangeAddress {
    private Cell expandedCell;
    private CellRangeAddress rangedAddress;

    public ExpandedCellRangeAddress(Cell expandedCell, int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.expandedCell = expandedCell;
        // Arguments arrive as row, column, row, column and are reordered into first row, last row,
        // first column, last column.
        rangedAddress = new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn);
    }

    public Cell getExpandedCell() {
        return expandedCell;
    }

    public CellRangeAddress getRangedAddress() {
        return rangedAddress;
    }

    public void dispose() {
        expandedCell = null;
        rangedAddress = null;
    }
}
