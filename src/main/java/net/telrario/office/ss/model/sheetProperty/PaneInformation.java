/*
 * Immutable pane split of a sheet: the first scrolling row and column, and whether the split
 * freezes. SheetView offsets its fixed area only when the freeze flag is set.
 */
package net.telrario.office.ss.model.sheetProperty;

/** A sheet's frozen panes: the first row and column that scroll. */
public class PaneInformation {
    private final short topRow;
    private final short leftColumn;
    private final boolean freezePane;

    public PaneInformation(short topRow, short leftColumn, boolean freezePane) {
        this.topRow = topRow;
        this.leftColumn = leftColumn;
        this.freezePane = freezePane;
    }

    public short getHorizontalSplitTopRow() {
        return topRow;
    }

    public short getVerticalSplitLeftColumn() {
        return leftColumn;
    }

    public boolean isFreezePane() {
        return freezePane;
    }
}
