package net.telrario.office.fc.xls.Reader;

import java.util.ArrayDeque;

import net.telrario.office.util.WorksheetCoordinateException;

/**
 * The engine's incremental worksheet reading: deferred reads are queued as features and run when the reader is
 * continued; cell references ("B7") are turned into zero-based coordinates.
 */
public final class SheetReader {
    /** One deferred read. */
    public interface ReadFeature {
        void read();
    }

    private static final int MAX_COLUMN = 16383;
    private static final int MAX_ROW = 1048575;

    public final ArrayDeque<ReadFeature> pending = new ArrayDeque<>();
    public volatile boolean cancelled;

    /** Queues a deferred read for the next continueReading. */
    public void schedule(ReadFeature feature) {
        pending.addLast(feature);
    }

    /** Runs the queued reads in order until none is left or the reader was cancelled. */
    public static void continueReading(SheetReader reader) {
        ReadFeature next;
        while (!reader.cancelled && (next = reader.pending.pollFirst()) != null) next.read();
    }

    /**
     * A1-style reference to zero-based coordinates, row in the high and column in the low 32 bits: "B7" gives
     * (6 << 32) | 1. Anything else (no letters, no row, leading zero, out of the sheet grid) throws.
     */
    public static long parseCellCoordinates(String reference) {
        int length = reference == null ? 0 : reference.length();
        int index = 0;
        int column = 0;
        while (index < length && reference.charAt(index) >= 'A' && reference.charAt(index) <= 'Z') {
            column = column * 26 + (reference.charAt(index) - 'A' + 1);
            if (column - 1 > MAX_COLUMN) throw coordinateError(WorksheetCoordinateException.Reason.COLUMN_OUT_OF_GRID, length, index);
            index++;
        }
        if (index == 0) throw coordinateError(WorksheetCoordinateException.Reason.MISSING_COLUMN, length, 0);
        if (index == length) throw coordinateError(WorksheetCoordinateException.Reason.MISSING_ROW, length, index);
        if (reference.charAt(index) == '0') throw coordinateError(WorksheetCoordinateException.Reason.ROW_INVALID_NUMBER, length, index);
        long row = 0;
        for (int i = index; i < length; i++) {
            char c = reference.charAt(i);
            if (c < '0' || c > '9') throw coordinateError(WorksheetCoordinateException.Reason.INVALID_REFERENCE, length, i);
            row = row * 10 + (c - '0');
            if (row - 1 > MAX_ROW) throw coordinateError(WorksheetCoordinateException.Reason.ROW_OUT_OF_GRID, length, i);
        }
        return ((row - 1) << 32) | (column - 1);
    }

    private static WorksheetCoordinateException coordinateError(WorksheetCoordinateException.Reason reason, int length, int offset) {
        return new WorksheetCoordinateException(WorksheetCoordinateException.Stage.CELL, reason, length, offset);
    }
}
