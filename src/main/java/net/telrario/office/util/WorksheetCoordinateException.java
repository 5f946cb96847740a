/*
 * Carries structured details about a rejected worksheet coordinate as an IllegalArgumentException
 * whose message never changes, so every detail is read through typed getters rather than parsed
 * from text. The full constructor normalizes its inputs: a null enum becomes UNKNOWN or a fixed
 * default, and a negative int becomes -1, so no getter returns null or anything below -1. The
 * four-argument constructor leaves the presence, evidence and ordinal fields unknown. Code that
 * catches a wrapping exception calls find to recover this instance from the cause chain.
 */
package net.telrario.office.util;

public class WorksheetCoordinateException
        extends IllegalArgumentException
{
    public enum Presence
    {
        UNKNOWN,
        ABSENT,
        BLANK,
        PRESENT
    }

    public enum Evidence
    {
        UNKNOWN,
        NO,
        YES
    }

    public enum Reason
    {
        MISSING_REFERENCE,
        MISSING_COLUMN,
        COLUMN_OUT_OF_GRID,
        INVALID_REFERENCE,
        MISSING_ROW,
        ROW_OUT_OF_GRID,
        ROW_INVALID_NUMBER,
        ROW_STRUCTURE_AMBIGUOUS,
        ROW_ORDER_AMBIGUOUS,
        ROW_UNPROVEN,
        ROW_CONTEXT_MISSING,
        ROW_CELL_CONFLICT,
        CELL_ROW_CONTEXT_MISSING,
        CELL_ORDER_AMBIGUOUS,
        CELL_COLLISION
    }

    public enum Stage
    {
        ROW,
        CELL,
        COMMENT,
        SPARKLINE
    }

    private final Stage stage;
    private final Reason reason;

    private final int characterCount;
    private final int characterOffset;
    private final Presence rowReferencePresence;
    private final Presence cellReferencePresence;
    private final Evidence precedingRow;
    private final Evidence rowAnchor;
    private final int cellOrdinal;

    public WorksheetCoordinateException(
            Stage stage,
            Reason reason,
            int characterCount,
            int characterOffset,
            Presence rowReferencePresence,
            Presence cellReferencePresence,
            Evidence precedingRow,
            Evidence rowAnchor,
            int cellOrdinal)
    {
        // Passing null here sets the cause to null at construction, so Throwable.initCause cannot
        // attach a cause later.
        super("Invalid worksheet coordinate", null);

        // A null stage defaults to CELL and a null reason defaults to INVALID_REFERENCE, because
        // neither enum has an UNKNOWN value.
        this.stage = (stage == null) ? Stage.CELL : stage;
        this.reason = (reason == null) ? Reason.INVALID_REFERENCE : reason;
        // -1 means unknown. Any negative input, such as -7, is stored as -1, while 0 and higher
        // values are kept as given.
        this.characterCount = Math.max(-1, characterCount);
        this.characterOffset = Math.max(-1, characterOffset);
        this.rowReferencePresence = (rowReferencePresence == null) ? Presence.UNKNOWN : rowReferencePresence;
        this.cellReferencePresence = (cellReferencePresence == null) ? Presence.UNKNOWN : cellReferencePresence;
        this.precedingRow = (precedingRow == null) ? Evidence.UNKNOWN : precedingRow;
        this.rowAnchor = (rowAnchor == null) ? Evidence.UNKNOWN : rowAnchor;
        this.cellOrdinal = Math.max(-1, cellOrdinal);
    }

    public WorksheetCoordinateException(
            Stage stage,
            Reason reason,
            int characterCount,
            int characterOffset)
    {
        this(stage, reason, characterCount, characterOffset,
                Presence.UNKNOWN, Presence.UNKNOWN, Evidence.UNKNOWN,
                Evidence.UNKNOWN, -1);
    }

    public static WorksheetCoordinateException find(Throwable throwable)
    {
        // The walk stops after 32 links, so a cyclic or very deep cause chain returns null instead
        // of looping. The outermost match wins.
        for (int depth = 0; throwable != null && depth < 32; depth++)
        {
            if (throwable instanceof WorksheetCoordinateException)
            {
                return (WorksheetCoordinateException) throwable;
            }

            throwable = throwable.getCause();
        }

        return null;
    }

    public int getCellOrdinal()
    {
        return cellOrdinal;
    }

    public Presence getCellReferencePresence()
    {
        return cellReferencePresence;
    }

    public int getCharacterCount()
    {
        return characterCount;
    }

    public int getCharacterOffset()
    {
        return characterOffset;
    }

    public Evidence getPrecedingRow()
    {
        return precedingRow;
    }

    public Reason getReason()
    {
        return reason;
    }

    public Evidence getRowAnchor()
    {
        return rowAnchor;
    }

    public Presence getRowReferencePresence()
    {
        return rowReferencePresence;
    }

    public Stage getStage()
    {
        return stage;
    }
}
