/*
 * An exception carrying diagnostics for a table layout failure. It holds either row and cell
 * continuation state or the details of a cell-progress stall: source, effective size and break
 * kind. Each constructor fills only its own group and sets the rest to sentinels: -1 for counts,
 * Integer.MIN_VALUE for sizes, UNKNOWN for enums. find walks a cause chain to recover this
 * exception from wrapping exceptions.
 */
package net.telrario.office.wp.view;

public final class WordTableLayoutException extends IllegalStateException {

    public enum Reason {
        UNKNOWN,
        MISSING_TABLE_MODEL,
        OFFSET_OUTSIDE_TABLE,
        PREVIOUS_VIEW_AHEAD,
        MISSING_ROW,
        ROW_START_MISMATCH,
        ROW_END_INVALID,
        ROW_END_OUTSIDE_TABLE,
        MISSING_CELL,
        CELL_START_MISMATCH,
        CELL_END_REVERSED,
        CELL_END_OUTSIDE_ROW,
        ROW_CELLS_INCOMPLETE,
        TABLE_ROWS_INCOMPLETE,
        PENDING_ROW_MISMATCH,
        PREVIOUS_ROW_UNPROVEN,
        FOREIGN_ROW_VIEW,
        INVALID_PENDING_CELL,
        CELL_VIEW_UNPROVEN,
        CELL_MAP_MISMATCH,
        CELL_PROGRESS_UNPROVEN,
        CELL_PROGRESS_OUTSIDE_RANGE,
        CONTINUATION_OFFSET_MISMATCH,
        CELL_PROGRESS_STALLED,
        CELL_PROGRESS_REVERSED
    }

    public enum ProgressSource {
        UNKNOWN,
        PARAGRAPH,
        NESTED_TABLE
    }

    /**
     * Built from integer codes by breakKindOf. No code maps to 4.
     */
    public enum BreakKind {
        UNKNOWN,
        NO_BREAK,
        LIMIT,
        ENTER,
        PAGE,
        COLUMN,
        COLUMN_RESET
    }

    private final Reason reason;
    private final int rowCount;
    private final int rowCursor;
    private final int cellCount;
    private final int column;
    private final int pendingCellCount;
    private final ProgressSource progressSource;
    private final int effectiveWidth;
    private final int effectiveHeight;
    private final BreakKind breakKind;

    public WordTableLayoutException(Reason reason, int rowCount, int rowCursor, int cellCount,
                                    int column, int pendingCellCount) {
        super("Word table has no unambiguous row continuation");
        // A null reason becomes UNKNOWN, so getReason never returns null.
        this.reason = reason == null ? Reason.UNKNOWN : reason;
        this.rowCount = rowCount;
        this.rowCursor = rowCursor;
        this.cellCount = cellCount;
        this.column = column;
        this.pendingCellCount = pendingCellCount;
        this.progressSource = ProgressSource.UNKNOWN;
        this.effectiveWidth = Integer.MIN_VALUE;
        this.effectiveHeight = Integer.MIN_VALUE;
        this.breakKind = BreakKind.UNKNOWN;
    }

    public WordTableLayoutException(Reason reason, ProgressSource progressSource,
                                    int effectiveWidth, int effectiveHeight,
                                    int breakKind) {
        // The cause is set explicitly to null here, so a later initCause call on this exception
        // throws IllegalStateException.
        super("Word table cell layout made no safe progress", null);
        this.reason = reason == null ? Reason.UNKNOWN : reason;
        // A value of -1 marks the row and cell fields as not applicable to a progress failure.
        this.rowCount = -1;
        this.rowCursor = -1;
        this.cellCount = -1;
        this.column = -1;
        this.pendingCellCount = -1;
        this.progressSource = progressSource == null ? ProgressSource.UNKNOWN : progressSource;
        this.effectiveWidth = effectiveWidth;
        this.effectiveHeight = effectiveHeight;
        this.breakKind = breakKindOf(breakKind);
    }

    public WordTableLayoutException(String message) {
        super(message);
        this.reason = Reason.UNKNOWN;
        this.rowCount = -1;
        this.rowCursor = -1;
        this.cellCount = -1;
        this.column = -1;
        this.pendingCellCount = -1;
        this.progressSource = ProgressSource.UNKNOWN;
        this.effectiveWidth = Integer.MIN_VALUE;
        this.effectiveHeight = Integer.MIN_VALUE;
        this.breakKind = BreakKind.UNKNOWN;
    }

    public static WordTableLayoutException find(Throwable error) {
        // The 32-step limit bounds the walk even if the cause chain loops. The outermost match
        // wins: an instance wrapped once in a RuntimeException is found at depth 1.
        for (int depth = 0; error != null && depth < 32; depth++, error = error.getCause()) {
            if (error instanceof WordTableLayoutException) {
                return (WordTableLayoutException) error;
            }
        }
        return null;
    }

    public Reason getReason() {
        return this.reason;
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getRowCursor() {
        return this.rowCursor;
    }

    public int getCellCount() {
        return this.cellCount;
    }

    public int getColumn() {
        return this.column;
    }

    public int getPendingCellCount() {
        return this.pendingCellCount;
    }

    public ProgressSource getProgressSource() {
        return this.progressSource;
    }

    public int getEffectiveWidth() {
        return this.effectiveWidth;
    }

    public int getEffectiveHeight() {
        return this.effectiveHeight;
    }

    public BreakKind getBreakKind() {
        return this.breakKind;
    }

    private static BreakKind breakKindOf(int value) {
        // Code 3 gives PAGE. Code 4, negatives and any other unlisted value give UNKNOWN.
        switch (value) {
            case 0:
                return BreakKind.NO_BREAK;
            case 1:
                return BreakKind.LIMIT;
            case 2:
                return BreakKind.ENTER;
            case 3:
                return BreakKind.PAGE;
            case 5:
                return BreakKind.COLUMN;
            case 6:
                return BreakKind.COLUMN_RESET;
            default:
                return BreakKind.UNKNOWN;
        }
    }
}
