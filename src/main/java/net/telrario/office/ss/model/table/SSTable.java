/*
 * Immutable description of a table on a sheet: its name, the cell range it covers, whether header
 * and totals rows are shown, and its column names.
 */
package net.telrario.office.ss.model.table;

import net.telrario.office.ss.model.CellRangeAddress;

/** A named table on a sheet: its range, header and totals rows, and column names. */
public class SSTable {
    private final String name;
    private final CellRangeAddress tableReference;
    private final boolean headerRowShown, totalRowShown;
    /**
     * Stored and returned as the very array passed in, so later changes to the caller's array show
     * through getColumnNames.
     */
    private final String[] columnNames;

    public SSTable(String name, CellRangeAddress reference, boolean headerRowShown, boolean totalRowShown, String[] columnNames) {
        this.name = name;
        this.tableReference = reference;
        this.headerRowShown = headerRowShown;
        this.totalRowShown = totalRowShown;
        this.columnNames = columnNames;
    }

    public String getName() { return name; }

    public CellRangeAddress getTableReference() { return tableReference; }

    public boolean isHeaderRowShown() { return headerRowShown; }

    public boolean isTotalRowShown() { return totalRowShown; }

    public String[] getColumnNames() { return columnNames; }
}
