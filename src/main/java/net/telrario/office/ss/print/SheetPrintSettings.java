// A sheet's print areas and the rows and columns repeated as titles on each printed page.
package net.telrario.office.ss.print;

import java.util.List;

import net.telrario.office.ss.model.CellRangeAddress;

public final class SheetPrintSettings {
    public final List<CellRangeAddress> areas;
    public final CellRangeAddress columnTitles;
    public final CellRangeAddress rowTitles;

    public SheetPrintSettings(List<CellRangeAddress> areas, CellRangeAddress columnTitles, CellRangeAddress rowTitles) {
        this.areas = areas;
        this.columnTitles = columnTitles;
        this.rowTitles = rowTitles;
    }
}
