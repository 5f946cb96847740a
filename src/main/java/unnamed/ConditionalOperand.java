/* Operand of a conditional-format comparison: a number, or a cell reference that may move with the formatted cell. */
package unnamed;

public final class ConditionalOperand {
    public final boolean constant;
    public final double value;
    public final int row;
    public final int column;
    public final boolean rowRelative;
    public final boolean columnRelative;
    public final int baseRow;
    public final int baseColumn;

    public ConditionalOperand(double value) {
        this.constant = true;
        this.value = value;
        this.row = -1;
        this.column = -1;
        this.rowRelative = false;
        this.columnRelative = false;
        this.baseRow = 0;
        this.baseColumn = 0;
    }

    public ConditionalOperand(int row, int column, boolean rowRelative, boolean columnRelative, int baseRow, int baseColumn) {
        this.constant = false;
        this.value = Double.NaN;
        this.row = row;
        this.column = column;
        this.rowRelative = rowRelative;
        this.columnRelative = columnRelative;
        this.baseRow = baseRow;
        this.baseColumn = baseColumn;
    }

    /**
     * The operand's number for the cell at (cellRow, cellColumn): a relative reference moves by
     * the cell's distance from the top-left cell of the formatted range. Null when the referenced
     * cell has no number.
     */
    public final Double resolve(int cellRow, int cellColumn, ValueLookup source) {
        if (constant) return value;
        int r = rowRelative ? row + (cellRow - baseRow) : row;
        int c = columnRelative ? column + (cellColumn - baseColumn) : column;
        if (r < 0 || c < 0) return null;
        return source.lookup(r, c);
    }
}
