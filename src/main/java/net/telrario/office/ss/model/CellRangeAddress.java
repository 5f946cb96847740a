/*
 * A mutable rectangle of zero-based cells, inclusive at both ends; for example, rows 2–4 and
 * columns 1–1 contain (4,1) but not (5,1).
 */
package net.telrario.office.ss.model;

/** A rectangular range of cells, inclusive at both ends, zero-based. */
public class CellRangeAddress {
    private int firstRow, firstColumn, lastRow, lastColumn;

    /**
     * Arguments come as both rows and then both columns, not in the order the fields are declared.
     */
    public CellRangeAddress(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstColumn() {
        return firstColumn;
    }

    public int getLastColumn() {
        return lastColumn;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    public void setFirstColumn(int firstColumn) {
        this.firstColumn = firstColumn;
    }

    public void setLastColumn(int lastColumn) {
        this.lastColumn = lastColumn;
    }

    public boolean isInRange(int row, int column) {
        return row >= firstRow && row <= lastRow && column >= firstColumn && column <= lastColumn;
    }
}
