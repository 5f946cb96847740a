/*
 * Checks that a worksheet's record stream holds a well-formed split row block, then copies the
 * rows and cells that start at the stream's current position into a RowRecordsAggregate. append
 * runs every check first by absolute index and only then reads forward with getNext, so a failure
 * throws XlsSplitRowBlockException, or AbortReaderError on cancellation, before anything is
 * inserted. One seen bitmask is passed through checkViewSetting across both view-setting runs, so
 * each PANE, SCL or per-pane selection may appear once in total. Keys and disjoint compare the
 * block's earlier cell range with the new one, and a single Guard polls for cancellation and
 * memory pressure throughout.
 */
package net.telrario.office.fc.hssf.model;

import org.apache.poi.hssf.model.RecordOrderer;
import org.apache.poi.hssf.model.RecordStream;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BlankRecord;
import org.apache.poi.hssf.record.BoolErrRecord;
import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.EOFRecord;
import org.apache.poi.hssf.record.LabelSSTRecord;
import net.telrario.office.fc.hssf.record.MergeCellsRecord;
import org.apache.poi.hssf.record.MulBlankRecord;
import org.apache.poi.hssf.record.NumberRecord;
import org.apache.poi.hssf.record.PaneRecord;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.RowRecord;
import org.apache.poi.hssf.record.SCLRecord;
import org.apache.poi.hssf.record.SelectionRecord;
import org.apache.poi.hssf.record.StringRecord;
import org.apache.poi.hssf.record.WindowTwoRecord;
import org.apache.poi.hssf.record.aggregates.RowRecordsAggregate;
import net.telrario.office.system.AbortReaderError;
import net.telrario.office.system.AbstractReader;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.office.util.XlsSplitRowBlockException;

import unnamed.ElapsedClock;

/**
 * Validates a split row block and appends its rows and cells to the aggregate, failing with
 * {@link XlsSplitRowBlockException} when a duplicate, out-of-order or invalid record is found.
 */
final class XlsViewerSplitRows {

    private XlsViewerSplitRows() {
    }

    /** Throws {@link XlsSplitRowBlockException} unless {@code ok}. */
    public static void ensure(boolean ok) {
        if (!ok) {
            throw new XlsSplitRowBlockException();
        }
    }

    /**
     * Needs costumeSettingIndex < blocakStartIndex < resumeIndex < current position. The range
     * [blocakStartIndex, resumeIndex) is only validated and key-compared; only records from the
     * current position up to check are inserted.
     */
    public static void append(
            RecordStream rs,
            int costumeSettingIndex,
            int blocakStartIndex,
            int resumeIndex,
            RowRecordsAggregate rra,
            BooleanSupplier isInRange,
            AbstractReader abortReader,
            int xfCount
            ) {
        int beforeRangeIndex = rs.position();

        require(blocakStartIndex > costumeSettingIndex
                && resumeIndex > blocakStartIndex
                && beforeRangeIndex > resumeIndex
                && rs.recordAt(resumeIndex) instanceof WindowTwoRecord
                && rs.recordAt(costumeSettingIndex) instanceof BOFRecord
                && ((BOFRecord) rs.recordAt(costumeSettingIndex)).getType() == BOFRecord.TYPE_WORKSHEET);

        Guard guard = new Guard(abortReader);
        guard.checkpoint();

        int seen = 0;
        // Every record after the WINDOW2 up to the current position must be a view setting, since
        // checkViewSetting throws on any other type.
        for (int i = resumeIndex + 1; i < beforeRangeIndex; i++) {
            seen = checkViewSetting(rs.recordAt(i), seen);
        }

        require(isInRange.getAsBoolean());

        // Records between the sheet's BOF and the block may not be sheet-structure or row-block records
        for (int i = costumeSettingIndex + 1; i < blocakStartIndex; i++) {
            guard.tick(i);
            Record r = rs.recordAt(i);
            require(!(r instanceof BOFRecord)
                    && !(r instanceof EOFRecord)
                    && !(r instanceof WindowTwoRecord)
                    && !(r instanceof PaneRecord)
                    && !(r instanceof SCLRecord)
                    && !(r instanceof SelectionRecord)
                    && !(r instanceof MergeCellsRecord)
                    && !(r instanceof MulBlankRecord)
                    && !(r instanceof StringRecord)
                    && !RecordOrderer.isRowBlockRecord(r.getSid()));
        }

        // Every current-range record must be a row/cell and carry a cell-xf index this file can have
        for (int i = blocakStartIndex; i < resumeIndex; i++) {
            guard.tick(i);
            Record r = rs.recordAt(i);
            require(simple(r));
            checkStyle(r, xfCount);
        }

        // The records from the current position on must start with rows/cells with valid xf indexes
        int check = beforeRangeIndex;
        // check stops at the first record that is not a plain row or cell, or at endPosition. For
        // example, position 40 with rows and cells at 40-44 and a PANE at 45 gives check 45.
        while (check < rs.endPosition() && simple(rs.recordAt(check))) {
            guard.tick(check);
            checkStyle(rs.recordAt(check), xfCount);
            check++;
        }
        // An empty run leaves nothing to append and is rejected.
        require(check > beforeRangeIndex);

        // The range's view settings run up to the EOF that ends the range
        int p = check;
        // seen still holds the flags from the first run, so a PANE both before the current
        // position and here fails.
        while (p < rs.endPosition()) {
            guard.tick(p);
            Record r = rs.recordAt(p);
            if (!(r instanceof SCLRecord) && !(r instanceof PaneRecord) && !(r instanceof SelectionRecord)) {
                break;
            }
            seen = checkViewSetting(r, seen);
            p++;
        }
        // Running off the end of the stream without reaching an EOF also fails here.
        require(p < rs.endPosition() && rs.recordAt(p) instanceof EOFRecord);

        // The first pass compares RowRecord row numbers and the second compares packed row/column
        // keys of cells.
        disjoint(rs, blocakStartIndex, resumeIndex, beforeRangeIndex, check, true, guard);
        disjoint(rs, blocakStartIndex, resumeIndex, beforeRangeIndex, check, false, guard);

        guard.checkpoint();
        // Every record in this span passed simple(), so any record that is not a RowRecord is one
        // of the cell types and the cast holds.
        while (rs.position() < check) {
            guard.tick(rs.position());
            Record r = rs.getNext();
            if (r instanceof RowRecord) {
                rra.insertRow((RowRecord) r);
            } else {
                rra.insertCell((CellValueRecordInterface) r);
            }
        }
    }

    // Rejects a cell-xf index the sheet's styles don't define; cell/row xf indexes are 16-bit
    private static void checkStyle(Record r, int xfCount) {
        short xfIndex;
        if (r instanceof RowRecord) {
            RowRecord row = (RowRecord) r;
            // Rows without the formatted flag are accepted without looking at their xf index.
            if (!row.getFormatted()) {
                return;
            }
            xfIndex = row.getXFIndex();
        } else {
            xfIndex = ((CellValueRecordInterface) r).getXFIndex();
        }
        // Masking reads the short as unsigned, so a stored -1 becomes 65535 and passes only if
        // xfCount exceeds 65535.
        int xf = xfIndex & 0xFFFF;
        // Because of Math.max(1, …), an xfCount of 0 still lets index 0 pass, and a negative
        // xfCount rejects every checked record.
        require(xfCount >= 0 && xf < Math.max(1, xfCount));
    }

    // Each split flag may occur only once; a selection's pane is 0-3 and maps to a distinct bit
    // like PANE/SCL, so repeated pane selections are caught too
    private static int checkViewSetting(Record r, int seen) {
        // Anything other than the three view-setting types throws. For example, with seen 0x1 from
        // a PANE, a selection with pane 2 gives flag 0x10 and returns 0x11, and a second pane-2
        // selection then fails.
        int flag;
        if (r instanceof PaneRecord) {
            flag = 0x1;
        } else if (r instanceof SCLRecord) {
            flag = 0x2;
        } else if (r instanceof SelectionRecord) {
            byte pane = ((SelectionRecord) r).getPane();
            require(pane >= 0 && pane <= 3);
            flag = 0x4 << pane;
        } else {
            throw new XlsSplitRowBlockException();
        }
        require((seen & flag) == 0);
        return seen | flag;
    }

    // Two key-ascending scans must not share a key, or a row/cell would be emitted twice.
    private static void disjoint(RecordStream rs, int blocakStartIndex, int resumeIndex, int beforeRangeIndex, int check, boolean rows, Guard guard) {
        Keys current = new Keys(rs, blocakStartIndex, resumeIndex, rows, guard);
        Keys fresh = new Keys(rs, beforeRangeIndex, check, rows, guard);

        int currentKey = current.next();
        int freshKey = fresh.next();

        // The scan with the smaller key advances, and Integer.MAX_VALUE marks an exhausted scan.
        // Cell keys top out at 65535<<8|255 = 16777215, so the sentinel never equals a real key.
        // For example, current 5,9 against fresh 7,9: 5<7 moves current to 9, 9>7 moves fresh to
        // 9, and 9==9 fails.
        while (currentKey != Integer.MAX_VALUE || freshKey != Integer.MAX_VALUE) {
            require(currentKey != freshKey);
            if (currentKey < freshKey) {
                currentKey = current.next();
            } else {
                freshKey = fresh.next();
            }
        }
    }

    /**
     * Behaves like ensure and is the guard used by this class's own checks.
     */
    private static void require(boolean condition) {
        if (!condition) {
            throw new XlsSplitRowBlockException();
        }
    }

    /**
     * Only these five types count as plain rows or cells. Any other type, including MulBlankRecord
     * and StringRecord, ends the run after the current position and fails inside the block range.
     */
    private static boolean simple(Record r) {
        return r instanceof RowRecord
                || r instanceof NumberRecord
                || r instanceof LabelSSTRecord
                || r instanceof BlankRecord
                || r instanceof BoolErrRecord;
    }

    /** Checks for cancellation and memory pressure; {@link #tick} does so every 256 records. */
    private static final class Guard {

        private final DocumentReadMemoryGuard heap = new DocumentReadMemoryGuard();
        private final AbstractReader reader;

        public Guard(AbstractReader reader) {
            this.reader = reader;
        }

        public void checkpoint() {
            // The condition groups as (reader aborted) or (thread interrupted), so a null reader
            // still honours interruption. isInterrupted leaves the thread's flag set.
            if (reader != null && reader.isAborted()
                    || Thread.currentThread().isInterrupted()) {
                // On cancellation this logs and throws, so nothing further is checked or appended.
                ElapsedClock.log("Worksheet reading cancelled");
                throw new AbortReaderError("Worksheet reading cancelled");
            }

            // The memory check runs only after the cancellation check has passed.
            heap.checkpoint();
        }

        public void tick(int i) {
            // Polls at each index divisible by 256, so polling depends on absolute position rather
            // than on how many records a scan has read, and a short scan may not poll at all.
            if ((i & 0xFF) == 0) {
                checkpoint();
            }
        }
    }

    private static final class Keys {

        final RecordStream records;
        final int end;
        /**
         * When true the scan yields only RowRecord row numbers; when false it yields only cell
         * keys, and the other kind is skipped.
         */
        final boolean headers;
        final Guard guard;
        int index;
        /**
         * Starts at -1 so the first key, which is at least 0, always passes the ascending check.
         */
        int last = -1;

        public Keys(RecordStream records, int index, int end, boolean headers, Guard guard) {
            this.records = records;
            this.index = index;
            this.end = end;
            this.headers = headers;
            this.guard = guard;
        }

        public int next() {
            while (index < end) {
                guard.tick(index);
                Record r = records.recordAt(index++);
                int key;
                if (r instanceof RowRecord) {
                    if (!headers) {
                        continue;
                    }
                    RowRecord row = (RowRecord) r;
                    key = row.getRowNumber();
                    ensure(key >= 0 && key <= 65535);
                } else {
                    if (headers) {
                        continue;
                    }
                    CellValueRecordInterface cell = (CellValueRecordInterface) r;
                    int row = cell.getRow();
                    short col = cell.getColumn();
                    ensure(row >= 0 && row <= 65535 && col >= 0 && col <= 255);
                    // Puts the row above an 8-bit column, so keys order by row and then column.
                    // Row 3, column 5 gives 3*256+5 = 773.
                    key = row << 8 | col;
                }

                // Strictly ascending.
                ensure(key > last);
                last = key;
                return key;
            }

            return Integer.MAX_VALUE;
        }
    }
}
