// One sheet listed by a workbook part: its position (its id in edits is "s" and the position, as the editor asks for it), name, part, visibility and kind.
package unnamed;

public final class ExcelSheetEntry {
    public final int index;
    public final String id;
    public final String name;
    public final String path;
    public final boolean hidden;
    public final boolean isChartsheet;
    public final boolean chartSheet;

    public ExcelSheetEntry(int index, String name, String path, boolean hidden, boolean isChartsheet) {
        this.index = index;
        this.id = "s" + index;
        this.name = name;
        this.path = path;
        this.hidden = hidden;
        this.isChartsheet = isChartsheet;
        this.chartSheet = isChartsheet;
    }
}
