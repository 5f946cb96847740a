/*
 * Presents one column of a ValueTable as a column view, named by that column's header, reading
 * cells as values[row][column] and reporting the table-wide column type.
 */
package unnamed;

public final class KeyedColumnView extends AbstractColumnView {
    public final ValueTable table;
    public final int column;

    public KeyedColumnView(ValueTable table, int column) {
        super(table.headers[column]);
        this.table = table;
        this.column = column;
    }

    @Override
    public final Object valueAt(int row) {
        // Reads the live table on each call, so later table changes show through; an out-of-range
        // row throws.
        return table.values[row][this.column];
    }

    @Override
    public final ColumnType getColumnType() {
        return table.columnType;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
