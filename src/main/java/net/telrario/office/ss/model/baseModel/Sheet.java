/*
 * A worksheet that holds rows by number, merged ranges, column widths and hidden flags, and a row
 * geometry index that positions rows vertically. Row heights follow a set order of precedence: an
 * explicit setRowHeight value, then the row's own height, then the 20-pixel default. Each is
 * turned into a drawn height by the row, so hidden rows take 0 pixels in the geometry. Outline
 * groups come from the rows' levels, and collapsing a group re-applies hiding and then refreshes
 * the geometry. Version counters go up on every row or column geometry change, so callers can tell
 * when layout must be measured again.
 */
package net.telrario.office.ss.model.baseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.telrario.office.ss.model.CellRangeAddress;
import net.telrario.office.ss.model.sheetProperty.PaneInformation;
import net.telrario.office.ss.model.table.SSTable;
import net.telrario.office.ss.print.SheetPrintSettings;

/**
 * One worksheet: rows by number, merged ranges, column widths, row geometry, outline groups,
 * the active cell and the reading state.
 */
public class Sheet {
    public static final short TYPE_WORKSHEET = 0, TYPE_CHARTSHEET = 1;
    private static final float DEFAULT_ROW_HEIGHT = 20f, DEFAULT_COLUMN_WIDTH = 72f;
    private final Workbook workbook;
    private final String sheetName;
    /**
     * Sorted by row number, so getLastRowNum is the highest key and getRows runs top to bottom.
     */
    private final TreeMap<Integer, Row> rows = new TreeMap<>();
    private final List<CellRangeAddress> merges = new ArrayList<>();
    private final Map<Integer, Float> columnWidths = new HashMap<>();
    /**
     * Source heights from setRowHeight, kept apart from the geometry so that refreshRowVisibility
     * can restore them after a row is shown again.
     */
    private final Map<Integer, Float> rowHeights = new HashMap<>();
    private final Map<Integer, Boolean> hiddenColumns = new HashMap<>();
    private final List<SSTable> tables = new ArrayList<>();
    private RowGeometryIndex geometry;
    private RowOutlineIndex outline;
    private PaneInformation paneInformation;
    private SheetPrintSettings printSettings;
    private short sheetType;
    private int activeCellRow, activeCellColumn;
    private short activeCellType;
    private boolean accomplished, failed, disposed, summaryBelow = true;
    private long rowGeometryVersion, columnGeometryVersion;

    public Sheet(Workbook workbook, String sheetName) {
        this.workbook = workbook;
        this.sheetName = sheetName;
        // The geometry covers the workbook's full row limit and starts with every row at the
        // default height.
        geometry = new RowGeometryIndex(workbook.getMaxRow(), DEFAULT_ROW_HEIGHT);
    }

    public Workbook getWorkbook() { return workbook; }

    public String getSheetName() { return sheetName; }

    /** 0 a worksheet, 1 a chart sheet. */
    public short getSheetType() { return sheetType; }

    public void setSheetType(short type) { sheetType = type; }

    public void addRow(Row row) {
        rows.put(row.getRowNumber(), row);
        // Only rows with a height of their own change the geometry when added.
        if (row.getHeightPixels() >= 0) setRowHeight(row.getRowNumber(), row.getHeightPixels());
    }

    public Row getRow(int rowNumber) { return rows.get(rowNumber); }

    public Collection<Row> getRows() { return rows.values(); }

    public int getLastRowNum() { return rows.isEmpty() ? -1 : rows.lastKey(); }

    // --- merged ranges

    public int addMergeRange(CellRangeAddress range) {
        merges.add(range);
        // The index returned is the one cells store in their merge index.
        return merges.size() - 1;
    }

    public CellRangeAddress getMergeRange(int index) {
        // Out-of-range indexes, including -1, give null, so getMergeRange(getMergeRangeIndex(r,
        // c)) is null for cells outside any merge.
        return index < 0 || index >= merges.size() ? null : merges.get(index);
    }

    public int getMergeRangeCount() { return merges.size(); }

    public int getMergeRangeIndex(int row, int column) {
        // Linear scan that returns the first merge containing the cell, or -1.
        for (int i = 0; i < merges.size(); i++) if (merges.get(i).isInRange(row, column)) return i;
        return -1;
    }

    // --- geometry

    public void setColumnPixelWidth(int column, float width) {
        columnWidths.put(column, width);
        columnGeometryVersion++;
    }

    public float getColumnPixelWidth(int column) {
        Float w = columnWidths.get(column);
        // Columns with no width set are 72 pixels wide.
        return w == null ? DEFAULT_COLUMN_WIDTH : w;
    }

    public void setColumnHidden(int column, boolean hidden) {
        hiddenColumns.put(column, hidden);
        columnGeometryVersion++;
    }

    /**
     * Columns never set count as shown.
     */
    public boolean isColumnHidden(int column) { return Boolean.TRUE.equals(hiddenColumns.get(column)); }

    public void setRowHeight(int row, float height) {
        Row r = rows.get(row);
        rowHeights.put(row, height);
        // When the row exists and is hidden, the geometry gets 0 while the source height is still
        // stored; a row added later keeps this stored height.
        geometry.setHeight(row, r == null ? height : r.displayHeightForSourcePixels(height));
        rowGeometryVersion++;
    }

    /** Top of a row, from the sheet's top, in pixels at zoom 1. */
    public double getRowVerticalPosition(int row) { return geometry.position(row); }

    public int getRowAtVerticalPosition(double offset, int upperBound) { return geometry.rowAt(offset, upperBound); }

    public int getLastVisibleRowBefore(int row) { return geometry.previousVisible(row); }

    public long getRowGeometryVersion() { return rowGeometryVersion; }

    public long getColumnGeometryVersion() { return columnGeometryVersion; }

    /** Rows shown: one past the last row with content, at least 100, within the format's limit. */
    public int getDisplayMaxRow() { return Math.min(workbook.getMaxRow(), Math.max(100, getLastRowNum() + 51)); }

    /**
     * Widest column used by any cell or merge plus 11, at least 26 and capped by the workbook; for
     * example, a last column of 30 gives 41, and an empty sheet gives 26.
     */
    public int getDisplayMaxColumn() {
        int last = 0;
        for (Row row : rows.values()) last = Math.max(last, row.getLastColumn());
        for (CellRangeAddress m : merges) last = Math.max(last, m.getLastColumn());
        return Math.min(workbook.getMaxColumn(), Math.max(26, last + 11));
    }

    // --- outline groups

    public void setSummaryBelow(boolean below) { summaryBelow = below; }

    /** Rebuilds the outline groups from the rows' levels and applies their hiding. */
    public void setRowOutlineLevel(int maxLevel) {
        // A maximum level of 0 or less removes all groups; otherwise the index is rebuilt from the
        // rows and passed the previous groups.
        outline = maxLevel <= 0 ? null : new RowOutlineIndex(this, rows.values(), summaryBelow,
                outline == null ? Collections.emptyList() : outline.groups);
        refreshRowVisibility();
    }

    public List<RowOutlineGroup> getRowOutlineGroups() {
        return outline == null ? Collections.emptyList() : outline.groups;
    }

    /** Collapses or expands a group; false when it already was so. */
    public boolean setRowOutlineCollapsed(RowOutlineGroup group, boolean collapsed) {
        // Returns false when there are no groups or the group already has that state.
        if (outline == null || group.isCollapsed() == collapsed) return false;
        group.setCollapsed(collapsed);
        // Rows are hidden or shown first, so the refresh below reads their new state.
        outline.applyVisibility();
        refreshRowVisibility();
        return true;
    }

    /** Applies each row's hidden state to the row geometry. */
    public void refreshRowVisibility() {
        for (Row row : rows.values()) {
            Float set = rowHeights.get(row.getRowNumber());
            // Takes an explicit height first, then the row's own height, then the default.
            float h = set != null ? set : row.getHeightPixels() >= 0 ? row.getHeightPixels() : DEFAULT_ROW_HEIGHT;
            geometry.setHeight(row.getRowNumber(), row.displayHeightForSourcePixels(h));
        }
        // The version goes up once per refresh, not once per row.
        rowGeometryVersion++;
    }

    // --- tables, panes

    public void addTable(SSTable table) { tables.add(table); }

    /**
     * Gives a new array, so callers can change it without changing the list.
     */
    public SSTable[] getTables() { return tables.toArray(new SSTable[0]); }

    public SSTable findTable(String name) {
        // Names match without regard to case, and tables without a name are skipped.
        for (SSTable t : tables) if (t.getName() != null && t.getName().equalsIgnoreCase(name)) return t;
        return null;
    }

    public PaneInformation getPaneInformation() { return paneInformation; }

    public void setPaneInformation(PaneInformation pane) { paneInformation = pane; }

    public void setPrintSettings(SheetPrintSettings settings) { printSettings = settings; }

    // --- active cell: type 0 one cell, 1 whole rows, 2 whole columns

    public int getActiveCellRow() { return activeCellRow; }

    public int getActiveCellColumn() { return activeCellColumn; }

    public void setActiveCellRowCol(int row, int column) {
        activeCellRow = row;
        activeCellColumn = column;
    }

    public short getActiveCellType() { return activeCellType; }

    public void setActiveCellType(short type) { activeCellType = type; }

    // --- reading state

    public boolean isAccomplished() { return accomplished; }

    public void setAccomplished(boolean accomplished) { this.accomplished = accomplished; }

    public boolean isFailed() { return failed; }

    public void setFailed(boolean failed) { this.failed = failed; }

    public boolean isDisposed() { return disposed; }

    /**
     * Only rows and merges are cleared; column widths and the geometry index are kept.
     */
    public void dispose() {
        disposed = true;
        for (Row row : rows.values()) row.dispose();
        rows.clear();
        merges.clear();
    }
}
