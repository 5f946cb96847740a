/*
 * An immutable description of a sparkline drawn in one target cell from a block of source cells,
 * possibly on another sheet, with its chart type, colours and which points to mark. The shorter
 * constructor fills in defaults for everything beyond the basic colour and axis flag.
 */
package net.telrario.office.ss.model.style;

public final class SparklineRule {

    /**
     * The single cell the sparkline is drawn in; contains matches only this cell.
     */
    private final int targetRow;

    private final int targetColumn;

    /**
     * The source row and column bounds are reordered on construction, so each first value is never
     * greater than its last.
     */
    private final int firstSourceRow;

    private final int lastSourceRow;

    private final int firstSourceColumn;

    private final int lastSourceColumn;

    private final int color;

    private final boolean displayXAxis;

    private final String type;

    private final String sourceSheetName;

    private final int negativeColor;

    private final int markerColor;

    private final boolean showMarkers;

    private final boolean showHigh;

    private final boolean showLow;

    private final boolean showFirst;

    private final boolean showLast;

    private final boolean showNegative;

    /**
     * Defaults: type "line", no source sheet name, negative and marker colours equal to color, and
     * every show flag false.
     */
    public SparklineRule(int targetRow,
                         int targetColumn,
                         int sourceRow,
                         int sourceColumn,
                         int originRow,
                         int originColumn,
                         int color,
                         boolean displayXAxis) {
        this(targetRow, targetColumn, sourceRow, originRow,
                sourceColumn, originColumn, color, displayXAxis,
                "line", null, color, color, false, false, false,
                false, false, false);
    }

    public SparklineRule(int targetRow,
                         int targetColumn,
                         int firstSourceRow,
                         int lastSourceRow,
                         int firstSourceColumn,
                         int lastSourceColumn,
                         int color,
                         boolean displayXAxis,
                         String type,
                         String sourceSheetName,
                         int negativeColor,
                         int markerColor,
                         boolean showMarkers,
                         boolean showHigh,
                         boolean showLow,
                         boolean showFirst,
                         boolean showLast,
                         boolean showNegative) {
        this.targetRow = targetRow;
        this.targetColumn = targetColumn;
        // Bounds may be given in either order: passing rows 5 and 2 stores firstSourceRow 2 and
        // lastSourceRow 5; the columns are handled the same way.
        this.firstSourceRow = Math.min(firstSourceRow, lastSourceRow);
        this.lastSourceRow = Math.max(firstSourceRow, lastSourceRow);
        this.firstSourceColumn =
                Math.min(firstSourceColumn, lastSourceColumn);
        this.lastSourceColumn =
                Math.max(firstSourceColumn, lastSourceColumn);
        this.color = color;
        this.displayXAxis = displayXAxis;
        // A null type becomes "line", so getType never returns null.
        this.type = type == null ? "line" : type;
        this.sourceSheetName = sourceSheetName;
        this.negativeColor = negativeColor;
        this.markerColor = markerColor;
        this.showMarkers = showMarkers;
        this.showHigh = showHigh;
        this.showLow = showLow;
        this.showFirst = showFirst;
        this.showLast = showLast;
        this.showNegative = showNegative;
    }

    /**
     * Only an exact match on both target coordinates counts; the source block plays no part.
     */
    public boolean contains(int row, int column) {
        return targetRow == row && targetColumn == column;
    }

    public int getColor() {
        return color;
    }

    public int getFirstSourceColumn() {
        return firstSourceColumn;
    }

    public int getFirstSourceRow() {
        return firstSourceRow;
    }

    public int getLastSourceColumn() {
        return lastSourceColumn;
    }

    public int getLastSourceRow() {
        return lastSourceRow;
    }

    public int getMarkerColor() {
        return markerColor;
    }

    public int getNegativeColor() {
        return negativeColor;
    }

    /**
     * May be null, either when passed as null or when the shorter constructor is used.
     */
    public String getSourceSheetName() {
        return sourceSheetName;
    }

    public int getTargetColumn() {
        return targetColumn;
    }

    public int getTargetRow() {
        return targetRow;
    }

    /**
     * Stored as given apart from the null default; no check limits it to known chart types.
     */
    public String getType() {
        return type;
    }

    public boolean isDisplayXAxis() {
        return displayXAxis;
    }

    public boolean isShowFirst() {
        return showFirst;
    }

    public boolean isShowHigh() {
        return showHigh;
    }

    public boolean isShowLast() {
        return showLast;
    }

    public boolean isShowLow() {
        return showLow;
    }

    public boolean isShowMarkers() {
        return showMarkers;
    }

    public boolean isShowNegative() {
        return showNegative;
    }

}
