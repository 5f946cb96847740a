/*
 * Tracks an estimated memory cost for an XLS model as rows, cells and merged ranges are reserved,
 * and rejects a read that would exceed a limit or leave too little free heap. It works in one of
 * two modes. With a DocumentReadMemoryGuard, every allocation check and checkpoint is delegated to
 * the guard. Otherwise, a fixed model byte limit, a merge-range count limit and a heap reserve
 * read from a supplier apply. Rejections surface as IllegalStateException wrapping
 * DocumentReadLimitException, and isMemoryPressure classifies such failures afterwards.
 */
package net.telrario.office.util;

import java.util.function.LongSupplier;

import unnamed.AppLogger;

public final class XlsReadBudget
{
    /**
     * 16,777,216 cells. A larger merge area is refused in both modes.
     */
    private static final long MAX_XLS_MERGE_AREA = 16 * 1024 * 1024L;

    private final long modelLimitBytes;
    private final DocumentReadMemoryGuard memoryGuard;
    private final long mergeRangeLimit;
    private final long reserveBytes;
    private final LongSupplier availableBytes;

    private long retainedBytes;
    private long retainedMergeRanges;

    public XlsReadBudget()
    {
        this(new DocumentReadMemoryGuard());
    }

    public XlsReadBudget(DocumentReadMemoryGuard memoryGuard)
    {
        if (memoryGuard == null)
        {
            AppLogger.error("Missing heap guard");
            throw new NullPointerException();
        }

        this.memoryGuard = memoryGuard;
        // In guard mode, the byte and range limits are effectively unbounded, leaving the limiting
        // to the guard. availableBytes stays null and is never read, because checkpoint returns
        // first.
        modelLimitBytes = Long.MAX_VALUE;
        mergeRangeLimit = Long.MAX_VALUE;
        reserveBytes = 0;
        availableBytes = null;
    }

    public XlsReadBudget(long modelLimitBytes, long mergeRangeLimit,
                         long reserveBytes, LongSupplier availableBytes)
    {
        // A non-positive limit, a negative reserve or a missing supplier is logged and rejected
        // with NullPointerException.
        if (modelLimitBytes <= 0 || mergeRangeLimit <= 0
                || reserveBytes < 0 || availableBytes == null)
        {
            AppLogger.error("Invalid XLS read budget");
            throw new NullPointerException();
        }

        this.modelLimitBytes = modelLimitBytes;
        memoryGuard = null;
        this.mergeRangeLimit = mergeRangeLimit;
        this.reserveBytes = reserveBytes;
        this.availableBytes = availableBytes;
    }

    public static boolean isMemoryPressure(Throwable throwable)
    {
        if (DocumentReadLimitException.isMemoryPressure(throwable))
        {
            return true;
        }

        // Also treats an OutOfMemoryError or a heap-reserve failure anywhere in the first 32 links
        // of the chain as memory pressure.
        for (int depth = 0; throwable != null && depth < 32; depth++)
        {
            if (throwable instanceof OutOfMemoryError
                    || throwable instanceof HeapReserveExceededException)
            {
                return true;
            }
            throwable = throwable.getCause();
        }

        return false;
    }

    private static RuntimeException rejected(String message)
    {
        return new IllegalStateException(
                new DocumentReadLimitException(message));
    }

    private synchronized void reserve(long count, long bytesPerItem)
    {
        checkpoint();
        // The division protects the multiplication. With 320 bytes per cell, any count above
        // Long.MAX_VALUE / 320 would overflow, so it is refused first.
        if (count < 0 || count > Long.MAX_VALUE / bytesPerItem)
        {
            throw rejected("Invalid XLS allocation estimate");
        }

        long required = count * bytesPerItem;
        if (memoryGuard != null)
        {
            memoryGuard.checkAllocation(required);
        }
        else if (required > modelLimitBytes - retainedBytes)
        {
            throw rejected("XLS merged-cell model limit exceeded");
        }
        // The total saturates at Long.MAX_VALUE instead of wrapping. It is updated in guard mode
        // too, where no byte limit is enforced.
        retainedBytes = required <= Long.MAX_VALUE - retainedBytes
                ? retainedBytes + required : Long.MAX_VALUE;
    }

    public synchronized void checkMergeArea(long mergedCells)
    {
        checkpoint();
        if (mergedCells <= 0 || mergedCells > MAX_XLS_MERGE_AREA)
        {
            throw rejected("XLS merged range outside worksheet bounds");
        }
    }

    /**
     * Performs the same checks as reserve, but the bytes are never added to the retained total, so
     * a passing call leaves the budget unchanged.
     */
    public synchronized void checkTemporaryAllocation(long count, long bytesPerItem)
    {
        checkpoint();
        if (count < 0 || bytesPerItem <= 0
                || count > Long.MAX_VALUE / bytesPerItem)
        {
            throw rejected("Invalid XLS allocation estimate");
        }

        long required = count * bytesPerItem;
        if (memoryGuard != null)
        {
            memoryGuard.checkAllocation(required);
        }
        else if (required > modelLimitBytes - retainedBytes)
        {
            throw rejected("XLS temporary model limit exceeded");
        }
    }

    public void checkpoint()
    {
        if (memoryGuard != null)
        {
            memoryGuard.checkpoint();
            return;
        }

        // The supplier is read on every call. For example, with a 32 MB reserve and 20 MB reported
        // free, this throws HeapReserveExceededException.
        if (availableBytes.getAsLong() < reserveBytes)
        {
            throw new HeapReserveExceededException();
        }
    }

    public synchronized long getEstimatedRetainedBytes()
    {
        return retainedBytes;
    }

    public void reserveCells(long cells)
    {
        reserve(cells, 320);
    }

    public synchronized void reserveMergeRanges(long ranges)
    {
        // Zero returns before any checkpoint, so it can never fail.
        if (ranges == 0)
        {
            return;
        }
        // The count limit is checked before any bytes are reserved, and retainedMergeRanges only
        // grows after reserve succeeds, so a rejected call leaves both totals unchanged.
        if (ranges < 0 || ranges > mergeRangeLimit - retainedMergeRanges)
        {
            throw rejected("XLS merged range count limit exceeded");
        }

        reserve(ranges, 64);
        retainedMergeRanges += ranges;
    }

    public void reserveRows(long rows)
    {
        reserve(rows, 160);
    }

    /**
     * A private subtype, so that isMemoryPressure can recognise heap-reserve failures by type
     * while callers still see an IllegalStateException.
     */
    private static final class HeapReserveExceededException extends IllegalStateException
    {
        public HeapReserveExceededException()
        {
            super(new DocumentReadLimitException(
                    "Insufficient heap reserve for XLS reading", true));
        }
    }
}
