/*
 * Reports a rejected chart data reference with a reason, a sheet count and the observed state of
 * the source workbook. The constructor normalises null reason and state and clamps the count to -1
 * or more. `isAbsentWorksheetSource` recognises one narrow case: a missing sheet in a workbook
 * that has sheets but no source found.
 */
package net.telrario.office.util;

public final class OoxmlChartReferenceException
        extends IllegalArgumentException
{
    public enum Reason
    {
        INVALID_REFERENCE,
        EXTERNAL_WORKBOOK,
        MISSING_SHEET,
        NO_SOURCE_WORKBOOK,
        AMBIGUOUS_REFERENCE
    }

    public enum SourceState
    {
        UNOBSERVED,
        NOT_FOUND,
        NOT_LOADED,
        FAILED,
        CHART_SHEET,
        WRONG_WORKBOOK
    }

    private final Reason reason;
    private final int sheetCount;
    private final SourceState sourceState;

    public OoxmlChartReferenceException(
            Reason reason,
            int sheetCount)
    {
        this(reason, sheetCount, SourceState.UNOBSERVED);
    }

    public OoxmlChartReferenceException(
            Reason reason,
            int sheetCount,
            SourceState sourceState)
    {
        // The explicit null cause initializes the cause, so `initCause` cannot set one later and
        // `getCause` stays null.
        super("Invalid OOXML chart reference", null);
        this.reason = reason == null ? Reason.INVALID_REFERENCE : reason;
        // Negative counts below -1 collapse to -1; for example, -3 is stored as -1.
        this.sheetCount = Math.max(-1, sheetCount);
        this.sourceState =
                sourceState == null
                        ? SourceState.UNOBSERVED : sourceState;
    }

    public static OoxmlChartReferenceException find(Throwable throwable)
    {
        int depth = 0;
        for (Throwable current = throwable;
             current != null && depth++ < 32;
             current = current.getCause())
        {
            if (current instanceof OoxmlChartReferenceException)
            {
                return (OoxmlChartReferenceException) current;
            }
        }
        return null;
    }

    public Reason getReason()
    {
        return reason;
    }

    public int getSheetCount()
    {
        return sheetCount;
    }

    public SourceState getSourceState()
    {
        return sourceState;
    }

    public boolean isAbsentWorksheetSource()
    {
        // Requires at least one sheet, so a sheet count of 0 or -1 never matches, nor does any
        // instance with suppressed exceptions.
        return reason == Reason.MISSING_SHEET
                && sourceState == SourceState.NOT_FOUND
                && sheetCount > 0
                && getCause() == null
                && getSuppressed().length == 0;
    }
}
