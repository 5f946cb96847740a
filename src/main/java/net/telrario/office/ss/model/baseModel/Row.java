/*
 * A sheet row that keeps its cells in a map sorted by column, its own height, and outline and
 * hidden flags held in a RowProperty. Sheet reads the stored height and asks the row to turn it
 * into a drawn height, which becomes 0 while the row's property reports zero height.
 */
package net.telrario.office.ss.model.baseModel;

import java.util.Collection;
import java.util.TreeMap;

/** A row of a sheet: its cells by column, its height and its hidden and outline state. */
public class Row {
    private final int rowNumber;
    /**
     * The sorted map keeps cellCollection in column order and lets getLastColumn read the highest
     * key.
     */
    private final TreeMap<Integer, Cell> cells = new TreeMap<>();
    /**
     * Holds the outline level and hidden flags that the accessors below read and write.
     */
    private final RowProperty property = new RowProperty();
    /**
     * -1 means the row has no height of its own, and Sheet then uses a stored or default height.
     */
    private float heightPixels = -1;

    public Row(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }

    public void addCell(Cell cell) {
        // A second cell for the same column replaces the first.
        cells.put(cell.getColNumber(), cell);
    }

    public Cell getCellIfExists(int column) {
        return cells.get(column);
    }

    public Collection<Cell> cellCollection() {
        return cells.values();
    }

    public int getLastColumn() {
        // -1 for a row with no cells.
        return cells.isEmpty() ? -1 : cells.lastKey();
    }

    /** The row's own height in source pixels, or -1 for the sheet's default. */
    public float getHeightPixels() {
        return heightPixels;
    }

    public void setHeightPixels(float height) {
        heightPixels = height;
    }

    /** The height to draw for a source height: 0 while the row is hidden. */
    public float displayHeightForSourcePixels(float sourcePixels) {
        // A hidden row still keeps its source height, so it shows at full height again once the
        // flag clears.
        return property.isZeroHeight() ? 0 : sourcePixels;
    }

    public int displayHeightForSourcePixels(int sourcePixels) {
        // The int form rounds the float result; a hidden row gives 0.
        return Math.round(displayHeightForSourcePixels((float) sourcePixels));
    }

    public int getOutlineLevel() {
        return property.getOutlineLevel();
    }

    public void setOutlineLevel(int level) {
        property.setOutlineLevel(level);
    }

    public boolean isOutlineHidden() {
        return property.isOutlineHidden();
    }

    public void setOutlineHidden(boolean hidden) {
        property.setOutlineHidden(hidden);
    }

    public boolean isOutlineCollapsed() {
        return property.isOutlineCollapsed();
    }

    public void setOutlineCollapsed(boolean collapsed) {
        property.setOutlineCollapsed(collapsed);
    }

    public boolean isSourceHidden() {
        return property.isSourceHidden();
    }

    public void setSourceHidden(boolean hidden) {
        property.setSourceHidden(hidden);
    }

    public boolean isManuallyHidden() {
        return property.isManuallyHidden();
    }

    public boolean isFilterHidden() {
        return property.isFilterHidden();
    }

    public void setFilterHidden(boolean hidden) {
        property.setFilterHidden(hidden);
    }

    /**
     * Clears the cells and the property state, so the row is empty afterwards.
     */
    public void dispose() {
        cells.clear();
        property.dispose();
    }
}
