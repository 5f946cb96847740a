/* One cell read for a conditional format: its place, its type ('n' number, 's' text, 'e' error, 'z' empty) and value. */
package unnamed;

public final class CellRecord {
    public final int row;
    public final int column;
    public char type;
    public Double number;
    public String text;

    public CellRecord(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
