/*
 * Signals that an oversized XLS drawing group could not be isolated, and records the single record
 * step that crossed the extended chunk limit as an EscherRecordException cause. isIsolated
 * confirms that this exception, its cause and that cause's cause carry no suppressed throwables,
 * and that the chain ends at that third level.
 */
package net.telrario.office.util;

import unnamed.AppLogger;

public final class XlsDrawingGroupBoundaryException extends RuntimeException
{
    private static final long BIFF_RECORD_PAYLOAD_LIMIT = 8224L;
    private static final long EXTENDED_DRAWING_GROUP_CHUNK_LIMIT = 0x400_0000L;

    public XlsDrawingGroupBoundaryException(long offset, long nextOffset)
    {
        super("Cannot isolate oversized XLS drawing group", firstCrossing(offset, nextOffset));
    }

    // Only a single record step across the drawing-group limit counts as a crossing.
    private static EscherRecordException firstCrossing(long offset, long nextOffset)
    {
        // The step passes only if offset is in the range 0 to 67,108,864, nextOffset lies beyond
        // that limit, and nextOffset is at most 8,224 past offset. For example, offset 67,105,000
        // with nextOffset 67,110,000 passes, but nextOffset 67,120,000 is too far. Any failing
        // step leaves the exception with a null cause.
        if (offset < 0L || offset > EXTENDED_DRAWING_GROUP_CHUNK_LIMIT
                || nextOffset <= EXTENDED_DRAWING_GROUP_CHUNK_LIMIT
                || nextOffset > BIFF_RECORD_PAYLOAD_LIMIT + offset)
        {
            AppLogger.error("Not a BIFF drawing-group limit crossing");
            return null;
        }

        // The int casts cannot overflow, because the check above caps both offsets at 67,108,864 +
        // 8,224.
        return new EscherRecordException(
                EscherRecordException.Reason.SIZE_LIMIT,
                -1,
                0,
                (int) nextOffset,
                (int) offset,
                (int) EXTENDED_DRAWING_GROUP_CHUNK_LIMIT,
                true);
    }

    public boolean isIsolated()
    {
        Throwable outer = getCause();
        if (outer == null)
        {
            return false;
        }
        Throwable nested = outer.getCause();
        return getSuppressed().length == 0
                && outer.getSuppressed().length == 0
                && nested.getSuppressed().length == 0
                && nested.getCause() == null;
    }
}
