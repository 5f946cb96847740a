/*
 * Works out which row and column sit at the top-left of a scrolled sheet view and how much of each
 * still shows. update takes pixel scroll offsets x and y plus the first scrollable row and column.
 * It finds the row containing y and the column containing x, then publishes each one's index, full
 * size and remaining visible part through the getters. Each Axis caches its last lookup, keyed by
 * start, limit, geometry version and offset, so repeated calls skip the search and a column search
 * can resume from the previous column. The three-argument update begins after a freeze-pane split
 * when one is set.
 */
package net.telrario.office.ss.other;

import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.model.sheetProperty.PaneInformation;

public class SheetScroller {

    /**
     * Cache for one direction. key stores a lookup's inputs, and matches tests whether a new call
     * has the same start, limit and geometry version. place records the result: the index, its
     * start and size in pixels from the first scrollable line, and how much of it lies past the
     * offset.
     */
    private static final class Axis {

        long version;
        int first;
        int limit;
        int offset;
        int index;
        double start;
        float size;
        double remaining;

        public void key(int first, int limit, long version, int offset) {
            this.first = first;
            this.limit = limit;
            this.version = version;
            this.offset = offset;
        }

        public boolean matches(int first, int limit, long version) {
            return this.first == first && this.limit == limit && this.version == version;
        }

        public void place(int index, double start, float size, int offset) {
            this.index = index;
            this.start = start;
            this.size = size;
            // Nonzero only when the offset falls strictly inside the line: a column at 100 with
            // width 40 and offset 120 leaves 20. An offset of exactly 100 leaves 0, meaning the
            // line starts flush.
            this.remaining = offset > start && offset < start + size
                    ? start + size - offset
                    : 0;
        }
    }

    private final Axis rows = new Axis();
    private final Axis columns = new Axis();
    private Sheet source;
    private int minRowIndex;
    private int minColumnIndex;

    private float rowHeight;
    private float columnWidth;

    private double visibleRowHeight;
    private double visibleColumnWidth;

    private boolean isRowAllVisible = true;
    private boolean isColumnAllVisible = true;

    /**
     * Finds the visible column containing the pixel offset, measured from the start column, by
     * summing widths one column at a time. When continuous is true the search starts from the
     * cached column and position, so a small scroll only steps a few columns. Hidden columns and
     * columns with unusable widths count as 0 and are never chosen.
     */
    private void locateColumn(Sheet sheet, int start, int limit, int offset,
            boolean continuous) {
        // Offset 0 or an empty range places start at position 0 with nothing cut off.
        if (offset == 0 || start >= limit) {
            columns.place(start, 0, 0, 0);
            return;
        }

        int index = continuous ? columns.index : start;
        double position = continuous ? columns.start : 0;
        // offset still falls inside the previously located column
        if (continuous && offset >= position && offset < position + columns.size) {
            columns.place(index, position, columns.size, offset);
            return;
        }

        // seek left
        while (index > start && offset < position) {
            position -= visibleWidth(sheet, --index);
        }

        // seek right
        while (index < limit) {
            float width = visibleWidth(sheet, index);
            // With widths 50, 0, 30 from start and offset 60: the first column ends at 50, the
            // hidden one is skipped, and the third is placed at 50 with 20 remaining.
            if (width > 0 && offset < position + width) {
                columns.place(index, position, width, offset);
                return;
            }
            position += width;
            index++;
        }

        // seek left
        while (index > start) {
            float width = visibleWidth(sheet, --index);
            position -= width;
            if (width > 0) {
                break;
            }
        }

        // When the offset lies past every column, this settles on the last column with a width, at
        // its start and with size 0, so nothing is reported as partly visible; if every width is 0
        // it ends at start.
        columns.place(index, position, 0, 0);
    }

    /**
     * Rows use the sheet's own position lookups instead of summing heights. base is the pixel top
     * of start, and the row at base + offset is searched below limit. Its top and height are then
     * made relative to base.
     */
    private void locateRow(Sheet sheet, int start, int limit, int offset) {
        if (offset == 0 || start >= limit) {
            rows.place(start, 0, 0, 0);
            return;
        }

        double base = start == 0 ? 0 : sheet.getRowVerticalPosition(start);
        int index = sheet.getRowAtVerticalPosition(base + offset, limit);
        if (index >= limit) {
            // The offset lies past the last row, so this uses the last visible row before limit,
            // kept at or after start, with no partial part.
            rows.place(Math.max(start, sheet.getLastVisibleRowBefore(limit)), 0, 0, 0);
            return;
        }

        double position = sheet.getRowVerticalPosition(index) - base;
        // Height is the next row's top minus this row's top.
        float height = (float) (sheet.getRowVerticalPosition(index + 1) - base
                - position);
        rows.place(index, position, height, offset);
    }

    private static float visibleWidth(Sheet sheet, int colIndex) {
        if (sheet.isColumnHidden(colIndex)) {
            return 0;
        }
        float width = sheet.getColumnPixelWidth(colIndex);
        // NaN, infinite and non-positive widths count as 0, so those columns are skipped like
        // hidden ones.
        return Float.isFinite(width) && width > 0 ? width : 0;
    }

    public void dispose() {
        source = null;
    }

    /**
     * True when the next update would relocate: a different sheet, a changed row or column
     * geometry version, or a changed display limit. A failure while reading the limits also counts
     * as a change. Scroll offsets are not compared here.
     */
    public boolean geometryChanged(Sheet sheet) {
        if (source != sheet || rows.version != sheet.getRowGeometryVersion()
                || columns.version != sheet.getColumnGeometryVersion()) {
            return true;
        }
        try {
            return rows.limit != sheet.getDisplayMaxRow()
                    || columns.limit != sheet.getDisplayMaxColumn();
        } catch (RuntimeException exception) {
            return true;
        }
    }

    public float getColumnWidth() {
        return columnWidth;
    }

    public int getMinColumnIndex() {
        return minColumnIndex;
    }

    public int getMinRowIndex() {
        return minRowIndex;
    }

    public float getRowHeight() {
        return rowHeight;
    }

    public double getVisibleColumnWidth() {
        return visibleColumnWidth;
    }

    public double getVisibleRowHeight() {
        return visibleRowHeight;
    }

    public boolean isColumnAllVisible() {
        return isColumnAllVisible;
    }

    public boolean isRowAllVisible() {
        return isRowAllVisible;
    }

    /**
     * Dropping source makes the next update recompute both axes; the Axis caches themselves are
     * left as they are.
     */
    public void reset() {
        source = null;
        setMinRowIndex(0);
        setMinColumnIndex(0);
        setRowHeight(0);
        setColumnWidth(0);
        setVisibleRowHeight(0);
        setVisibleColumnWidth(0);
        setRowAllVisible(true);
        setColumnAllVisible(true);
    }

    public void setColumnAllVisible(boolean isColumnAllVisible) {
        this.isColumnAllVisible = isColumnAllVisible;
    }

    public void setColumnWidth(float columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setMinColumnIndex(int minColumnIndex) {
        this.minColumnIndex = minColumnIndex;
    }

    public void setMinRowIndex(int minRowIndex) {
        this.minRowIndex = minRowIndex;
    }

    public void setRowAllVisible(boolean isRowAllVisible) {
        this.isRowAllVisible = isRowAllVisible;
    }

    public void setRowHeight(float rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setVisibleColumnWidth(double visibleColumnWidth) {
        this.visibleColumnWidth = visibleColumnWidth;
    }

    public void setVisibleRowHeight(double visibleRowHeight) {
        this.visibleRowHeight = visibleRowHeight;
    }

    public void update(Sheet sheet, int x, int y, int minRow, int minColumn) {
        int maxRow;
        int maxColumn;
        try {
            maxRow = sheet.getDisplayMaxRow();
            maxColumn = sheet.getDisplayMaxColumn();
        } catch (RuntimeException exception) {
            reset();
            minRowIndex = Math.max(0, minRow);
            minColumnIndex = Math.max(0, minColumn);
            return;
        }

        long rowVersion = sheet.getRowGeometryVersion();
        long columnVersion = sheet.getColumnGeometryVersion();
        // The start row and column are clamped into 0..max, and negative scroll offsets are
        // clamped to 0.
        int startRow = Math.max(0, Math.min(minRow, maxRow));
        int startColumn = Math.max(0, Math.min(minColumn, maxColumn));
        int originX = Math.max(0, x);
        int originY = Math.max(0, y);
        // Any change of sheet, key or offset relocates the row; locateRow never reuses the old
        // position.
        if (source != sheet || !rows.matches(startRow, maxRow, rowVersion)
                || rows.offset != originY) {
            rows.key(startRow, maxRow, rowVersion, originY);
            locateRow(sheet, startRow, maxRow, originY);
        }

        // locateColumn may resume from the cached column only when sheet, range and version are
        // unchanged; otherwise it walks from startColumn.
        boolean sameColumns = source == sheet
                && columns.matches(startColumn, maxColumn, columnVersion);
        if (!sameColumns || columns.offset != originX) {
            columns.key(startColumn, maxColumn, columnVersion, originX);
            locateColumn(sheet, startColumn, maxColumn, originX, sameColumns);
        }

        source = sheet;
        minRowIndex = rows.index;
        rowHeight = rows.size;
        visibleRowHeight = rows.remaining;
        // A line counts as all visible when no part of it is cut off, that is when remaining is 0.
        isRowAllVisible = visibleRowHeight == 0;
        minColumnIndex = columns.index;
        columnWidth = columns.size;
        visibleColumnWidth = columns.remaining;
        isColumnAllVisible = visibleColumnWidth == 0;
    }

    public void update(Sheet sheet, int x, int y) {
        PaneInformation paneInfo = sheet.getPaneInformation();
        boolean isFreezePane = paneInfo != null && paneInfo.isFreezePane();
        // Without a freeze pane, scrolling starts at row 0 and column 0; with one, it starts at
        // the split's top row and left column.
        short minRowIndex = isFreezePane ? paneInfo.getHorizontalSplitTopRow() : 0;
        short minColumnIndex = isFreezePane ? paneInfo.getVerticalSplitLeftColumn() : 0;
        update(sheet, x, y, minRowIndex, minColumnIndex);
    }
}
