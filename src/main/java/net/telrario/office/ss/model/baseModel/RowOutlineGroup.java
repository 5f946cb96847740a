package net.telrario.office.ss.model.baseModel;

/** A run of grouped rows at one outline level, with its summary row and collapsed state. */
public class RowOutlineGroup {
    private final int firstRow, lastRow, summaryRow, level;
    private boolean collapsed;

    public RowOutlineGroup(int firstRow, int lastRow, int summaryRow, int level, boolean collapsed) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.summaryRow = summaryRow;
        this.level = level;
        this.collapsed = collapsed;
    }

    public int getFirstRow() { return firstRow; }

    public int getLastRow() { return lastRow; }

    public int getSummaryRow() { return summaryRow; }

    public int getLevel() { return level; }

    public boolean isCollapsed() { return collapsed; }

    public void setCollapsed(boolean collapsed) { this.collapsed = collapsed; }
}
