/* Text range of one table cell in a legacy Word document, with its table, row and column. */
package unnamed;

public final class TableCellRange {
    public final int start;
    public final int end;
    public final int table;
    public final int row;
    public final int column;

    public TableCellRange(int start, int end, int table, int row, int column) {
        this.start = start;
        this.end = end;
        this.table = table;
        this.row = row;
        this.column = column;
    }
}
