/*
 * Budgets memory while an XLSX workbook is read. It estimates the bytes retained for rows, cells,
 * merged ranges and text, checks free heap at checkpoints, and wraps input streams so that parsing
 * triggers a checkpoint every 64 KiB. Like the XLS budget, it has a guard mode that delegates to
 * DocumentReadMemoryGuard, including the guard's viewer checkpoints for shared strings and
 * worksheets. It also has a supplier mode with fixed byte, merge-cell and heap-reserve limits.
 * Rejections are IllegalStateException wrapping DocumentReadLimitException, and a heap-reserve
 * failure is also reported to ErrorLog before it is thrown.
 */
package net.telrario.office.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.LongSupplier;

import unnamed.AppLogger;
import unnamed.ErrorLog;
import unnamed.FlagLogger;

public final class XlsxReadBudget
{
    /**
     * 17,179,869,184 cells, used as the merge-area ceiling in guard mode.
     */
    private static final long MAX_XLSX_MERGE_AREA = 16_384L * 1_048_576L;
    /**
     * 65,536 bytes are consumed between stream checkpoints.
     */
    private static final int CHECK_INTERVAL = 64 * 1024;

    private final long modelLimitBytes;
    private final DocumentReadMemoryGuard memoryGuard;
    private final long mergeCellLimit;
    private final long reserveBytes;
    private final LongSupplier availableBytes;

    private long retainedBytes;

    public XlsxReadBudget()
    {
        this(new DocumentReadMemoryGuard());
    }

    public XlsxReadBudget(DocumentReadMemoryGuard memoryGuard)
    {
        if (memoryGuard == null)
        {
            AppLogger.error("Missing heap guard");
            throw new NullPointerException();
        }

        this.memoryGuard = memoryGuard;
        modelLimitBytes = Long.MAX_VALUE;
        // Unlike the model byte limit, the merge-cell limit stays finite in guard mode.
        mergeCellLimit = MAX_XLSX_MERGE_AREA;
        reserveBytes = 0;
        availableBytes = null;
    }

    public XlsxReadBudget(long modelLimitBytes, long mergeCellLimit,
                          long reserveBytes, LongSupplier availableBytes)
    {
        if (modelLimitBytes <= 0 || mergeCellLimit <= 0
                || reserveBytes < 0 || availableBytes == null)
        {
            AppLogger.error("Invalid XLSX read budget");
            throw new NullPointerException();
        }

        this.modelLimitBytes = modelLimitBytes;
        memoryGuard = null;
        this.mergeCellLimit = mergeCellLimit;
        this.reserveBytes = reserveBytes;
        this.availableBytes = availableBytes;
    }

    private static RuntimeException rejected(String message)
    {
        return new IllegalStateException(new DocumentReadLimitException(message));
    }

    private void checkpointStream(boolean viewerSharedStrings)
    {
        // Only the guard has a shared-strings checkpoint. In supplier mode, both kinds of stream
        // use the ordinary reserve check.
        if (viewerSharedStrings && memoryGuard != null)
        {
            memoryGuard.checkpointViewerSharedStrings();
        }
        else
        {
            checkpoint();
        }
    }

    // Wraps the stream so that a checkpoint runs after every CHECK_INTERVAL bytes consumed.
    private InputStream guard(InputStream source, boolean viewerSharedStrings)
    {
        if (source == null)
        {
            FlagLogger.error("input");
            return null;
        }
        // One checkpoint runs before wrapping. If it fails, the caller's stream is closed here
        // because no wrapper will be returned to own it, and any close failure is attached as
        // suppressed.
        try
        {
            checkpointStream(viewerSharedStrings);
        }
        catch (RuntimeException ex)
        {
            try
            {
                source.close();
            }
            catch (IOException closeFailure)
            {
                ex.addSuppressed(closeFailure);
            }
            throw ex;
        }
        return new FilterInputStream(source)
        {
            private int untilCheck = CHECK_INTERVAL;

            private void beforeRead()
            {
                // The check runs only once the countdown reaches zero, so the first CHECK_INTERVAL
                // bytes rely on the checkpoint already done in guard.
                if (untilCheck == 0)
                {
                    checkpointStream(viewerSharedStrings);
                    untilCheck = CHECK_INTERVAL;
                }
            }

            @Override
            public int read() throws IOException
            {
                beforeRead();
                int value = in.read();
                // End of stream (-1) does not use up any of the interval.
                if (value >= 0)
                {
                    untilCheck--;
                }
                return value;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException
            {
                beforeRead();
                // Clamping the request to untilCheck stops a bulk read from passing a checkpoint
                // boundary. For example, with 1,000 bytes left, an 8,192-byte read returns at most
                // 1,000 bytes, and the next read runs the checkpoint first.
                int value = in.read(buffer, offset, Math.min(count, untilCheck));
                if (value > 0)
                {
                    untilCheck -= value;
                }
                return value;
            }

            @Override
            public long skip(long count) throws IOException
            {
                beforeRead();
                // Skips are clamped the same way and count toward the interval.
                long skipped = in.skip(Math.min(count, untilCheck));
                untilCheck -= (int) skipped;
                return skipped;
            }
        };
    }

    public synchronized void checkMergeArea(long mergedCells)
    {
        checkpoint();
        if (mergedCells <= 0 || mergedCells > mergeCellLimit)
        {
            throw rejected("XLSX merged range limit exceeded");
        }
    }

    public void checkpoint()
    {
        if (memoryGuard != null)
        {
            memoryGuard.checkpoint();
            return;
        }

        // Returns silently while free heap covers the reserve. Otherwise the failure is reported
        // before it is thrown, so it is logged even if a caller swallows the exception.
        if (availableBytes.getAsLong() >= reserveBytes)
        {
            return;
        }
        DocumentReadLimitException limit = new DocumentReadLimitException(
                "Insufficient heap reserve for XLSX reading", true);
        ErrorLog.report(limit);
        throw new IllegalStateException(limit);
    }

    public void checkpointViewerWorksheet()
    {
        if (memoryGuard != null)
        {
            memoryGuard.checkpointViewerWorksheet();
        }
        else
        {
            checkpoint();
        }
    }

    public synchronized long getEstimatedRetainedBytes()
    {
        return retainedBytes;
    }

    public InputStream guard(InputStream source)
    {
        return guard(source, false);
    }

    public InputStream guardViewerSharedStrings(InputStream source)
    {
        return guard(source, true);
    }

    public void reserveCells(long cells)
    {
        reserveObjects(cells, 320);
    }

    public void reserveMergeRanges(long ranges)
    {
        reserveObjects(ranges, 64);
    }

    public synchronized void reserveObjects(long count, long bytesPerItem)
    {
        // Negative arguments are rejected before the checkpoint, so a bad estimate reports as an
        // invalid estimate rather than as a heap failure.
        if (count < 0 || bytesPerItem < 0)
        {
            throw rejected("Invalid XLSX allocation estimate");
        }
        checkpoint();
        // A bytesPerItem of 0 is accepted, skips the overflow test and reserves nothing.
        if (bytesPerItem != 0 && count > Long.MAX_VALUE / bytesPerItem)
        {
            throw rejected("Invalid XLSX allocation estimate");
        }

        long required = count * bytesPerItem;
        if (memoryGuard != null)
        {
            memoryGuard.checkAllocation(required);
        }
        else if (required > modelLimitBytes - retainedBytes)
        {
            throw rejected("XLSX retained model limit exceeded");
        }
        retainedBytes = required <= Long.MAX_VALUE - retainedBytes
                ? retainedBytes + required : Long.MAX_VALUE;
    }

    /**
     * In guard mode, the guard gets only a zero-byte check tagged FORMULA_TEXT, and the 2 bytes
     * per character go into the retained total without a limit. In supplier mode, this is plain
     * reserveText.
     */
    public synchronized void reserveRetainedFormulaText(long characters)
    {
        if (memoryGuard == null)
        {
            reserveText(characters);
            return;
        }
        if (characters < 0)
        {
            throw rejected("Invalid XLSX allocation estimate");
        }
        memoryGuard.checkAllocation(0, DocumentMemoryGuardException.Stage.FORMULA_TEXT);

        // At 2 bytes per character, counts above Long.MAX_VALUE / 2 would overflow the product.
        if (characters > Long.MAX_VALUE / 2)
        {
            throw rejected("Invalid XLSX allocation estimate");
        }
        long required = characters * 2;
        retainedBytes = required <= Long.MAX_VALUE - retainedBytes
                ? retainedBytes + required : Long.MAX_VALUE;
    }

    public void reserveRows(long rows)
    {
        reserveObjects(rows, 160);
    }

    public void reserveText(long characters)
    {
        // Charges two bytes per character against the retained total.
        reserveObjects(characters, 2);
    }
}
