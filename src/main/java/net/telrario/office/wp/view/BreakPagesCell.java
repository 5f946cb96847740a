/*
 * Pairs a table cell with the offset at which its content is split across pages, plus an optional
 * layout for a nested table. The two-argument constructor leaves nestedLayout null.
 */
package net.telrario.office.wp.view;

import net.telrario.office.wp.model.CellElement;

public class BreakPagesCell {
    private final CellElement cell;
    private final long breakOffset;
    /**
     * Package-private and null unless the three-argument constructor supplied it.
     */
    final TableLayoutKit nestedLayout;

    /** Split offset plus nested-table layout. */
    public BreakPagesCell(CellElement cell, long breakOffset, TableLayoutKit nestedLayout) {
        this.cell = cell;
        this.breakOffset = breakOffset;
        this.nestedLayout = nestedLayout;
    }

    public long getBreakOffset() {
        return breakOffset;
    }

    public CellElement getCell() {
        return cell;
    }

    public BreakPagesCell(CellElement cell, long breakOffset) {
        this(cell, breakOffset, null);
    }
}
