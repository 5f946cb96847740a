/*
 * Carries the reason a legacy Word structure was rejected, plus an observed and an expected
 * number. `find` walks a cause chain to locate one. Two static factories build primary-viewer
 * instances, which are the only ones the two `is...Rejection` predicates can accept, and only
 * while the instance has no cause and no suppressed exceptions. The superclass gets a message
 * only, so the cause stays uninitialized and `initCause` can still attach one later, which makes
 * those predicates return false.
 */
package net.telrario.office.util;

public final class LegacyWordStructureException extends IllegalArgumentException
{
    public enum Reason
    {
        CLX_MISSING_STREAM,
        CLX_TRUNCATED_HEADER,
        CLX_UNEXPECTED_RECORD,
        CLX_TRUNCATED_PAYLOAD,
        CLX_INVALID_PIECE_TABLE,
        LIST_MISSING_DEFINITION,
        LIST_INVALID_LEVEL,
        LIST_MISSING_LEVEL,
        TEXTBOX_RANGE_UNPROVEN,
        RANGE_EMPTY_PROPERTIES,
        STYLE_BOUNDARY_UNPROVEN
    }

    private final Reason reason;

    private final long observed;

    private final long expected;

    /**
     * Only the private constructor sets this. The public constructor always passes false, so only
     * `primaryWordClxLength` and `primaryWordStyleBoundary` produce a true value.
     */
    private final boolean primaryViewer;

    private LegacyWordStructureException(
            Reason reason,
            long observed,
            long expected,
            boolean primaryViewer)
    {
        super("Invalid legacy Word structure");
        this.reason = reason;
        this.observed = observed;
        this.expected = expected;
        this.primaryViewer = primaryViewer;
    }

    public LegacyWordStructureException(
            Reason reason,
            long observed,
            long expected)
    {
        this(reason, observed, expected, false);
    }

    /**
     * Returns the first matching instance on the cause chain, starting with the argument itself.
     * Null input yields null. At most 32 throwables are examined, so a cyclic or very deep chain
     * ends with null.
     */
    public static LegacyWordStructureException find(Throwable throwable)
    {
        int depth = 0;
        for (Throwable current = throwable;
             current != null && depth++ < 32;
             current = current.getCause())
        {
            if (current instanceof LegacyWordStructureException)
            {
                return (LegacyWordStructureException) current;
            }
        }
        return null;
    }

    public static LegacyWordStructureException primaryWordClxLength(
            int reportedLength)
    {
        // The expected value is recorded as the fixed number 16, and the reported length becomes
        // the observed value.
        return new LegacyWordStructureException(
                Reason.CLX_INVALID_PIECE_TABLE,
                reportedLength,
                16,
                true);
    }

    public static LegacyWordStructureException primaryWordStyleBoundary(
            long expectedBytes,
            long availableBytes)
    {
        return new LegacyWordStructureException(
                Reason.STYLE_BOUNDARY_UNPROVEN,
                expectedBytes,
                availableBytes,
                true);
    }

    public long getExpected()
    {
        return expected;
    }

    public long getObserved()
    {
        return observed;
    }

    public Reason getReason()
    {
        return reason;
    }

    /**
     * True only for an instance from `primaryWordClxLength` that has not since been given a cause
     * through `initCause` or had suppressed exceptions added. A wrapped or combined failure fails
     * the check.
     */
    public boolean isPrimaryWordClxLengthRejection()
    {
        return primaryViewer
                && reason == Reason.CLX_INVALID_PIECE_TABLE
                && getCause() == null
                && getSuppressed().length == 0;
    }

    public boolean isPrimaryWordStyleBoundaryRejection()
    {
        return primaryViewer
                && reason == Reason.STYLE_BOUNDARY_UNPROVEN
                && getCause() == null
                && getSuppressed().length == 0;
    }
}
