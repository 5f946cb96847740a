// Columns [startColumn, endColumn) of an ODS row that hold the same text (a repeated cell).
package unnamed;

public final class CellRun {
    public final int startColumn;
    public final int endColumn;
    public final String text;

    public CellRun(int startColumn, int endColumn, String text) {
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.text = text;
    }
}
