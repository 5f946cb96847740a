/*
 * Walks a byte array as a chain of records, each made of a little-endian two-byte type and a
 * two-byte size followed by that many body bytes. When the layout fits one narrow pattern, it
 * returns a copy with a serialized Apache POI WindowTwoRecord inserted in the second substream. A
 * return of null means the input was logged as not safely editable, and the same array means the
 * shape is not one this repair handles. A separate helper logs through an executor.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.hssf.record.WindowTwoRecord;

public abstract class LegacyWorkbookRepair {
    public static byte[] repairLegacyWorkbook(byte[] data) {
        // Anything shorter than one header or longer than 50331648 bytes is refused before
        // parsing.
        if (data.length < 4 || data.length > 50331648L) {
            Logger2.debug("Legacy spreadsheet is not safely editable");
            return null;
        }
        int dimensionCount = 0;
        int boundSheetCount = 0;
        int bofCount = 0;
        int window1Count = 0;
        int offset = 0;
        int recordCount = 0;
        int sheetDepth = 0;
        int writeAccessCount = 0;
        int safeToEdit = 1;
        boolean seenEditRecord = false;
        int firstEditRecordOffset = -1;
        int insertOffset = -1;
        int sheetBofOffset = -1;
        long firstSheetPosition = -1;
        while (offset < data.length) {
            if (data.length - offset < 4) {
                Logger2.debug("Legacy spreadsheet is not safely editable");
                return null;
            }
            // Example: header bytes 09 08 10 00 give type 9 | 8 << 8 = 2057 and size 16, so the
            // next record starts 20 bytes on.
            int type = readUnsignedShort(data, offset);
            int size = readUnsignedShort(data, offset + 2);
            int offset2 = offset + 4;
            // A zero type with a zero size is read as padding: every remaining byte must be zero,
            // and the scan stops at the array's end.
            if (type == 0 && size == 0) {
                while (offset < data.length) {
                    if (data[offset] != 0) {
                        Logger2.debug("Legacy spreadsheet is not safely editable");
                        return null;
                    }
                    offset++;
                }
            } else {
                // The count is bumped inside the test, so a 100001st record is refused, as is any
                // body that runs past the array.
                if (size > data.length - offset2 || (recordCount = recordCount + 1) > 100000) {
                    Logger2.debug("Legacy spreadsheet is not safely editable");
                    return null;
                }
                // Type 2057 opens a substream: its body needs at least 4 bytes, must start with
                // 1536 and may not nest. The first needs subtype 5 and later ones 16, whose offset
                // marks the sheet's start.
                if (type == 2057) {
                    if (size < 4 || readUnsignedShort(data, offset2) != 1536 || sheetDepth != 0) {
                        return data;
                    }
                    int bofType = readUnsignedShort(data, offset + 6);
                    if (bofCount == 0) {
                        if (bofType != 5) {
                            return data;
                        }
                    } else if (bofType != 16) {
                        return data;
                    }
                    sheetDepth++;
                    bofCount++;
                    if (bofType == 16) {
                        sheetBofOffset = offset;
                    }
                } else if (type != 10) {
                    if (type == 133 && sheetBofOffset < 0) {
                        if (size < 8 || data[offset + 8] != 0 || data[offset + 9] != 0) {
                            return data;
                        }
                        boundSheetCount++;
                        // The first four body bytes form an unsigned little-endian position, which
                        // must later equal the sheet's start offset.
                        firstSheetPosition = ((data[offset2] & 255) | ((data[offset + 5] & 255) << 8) | ((data[offset + 6] & 255) << 16) | ((data[offset + 7] & 255) << 24)) & 4294967295L;
                    } else if (type == 61 && sheetBofOffset < 0) {
                        if (size != 18) {
                            return data;
                        }
                        window1Count++;
                    } else if (sheetBofOffset >= 0 && sheetDepth == 1) {
                        if (type == 574) {
                            writeAccessCount++;
                        }
                        if (type == 512) {
                            dimensionCount++;
                            if (size != 14) {
                                safeToEdit = 0;
                            }
                        }
                        // These types form the edit block, and the first one's offset is kept; one
                        // that reappears after the block has ended clears safeToEdit, so the block
                        // must be contiguous.
                        if (type == 520 || type == 215 || type == 513 || type == 515 || type == 638 || type == 189 || type == 190 || type == 253 || type == 516 || type == 517) {
                            if (seenEditRecord) {
                                safeToEdit = 0;
                            }
                            if (firstEditRecordOffset < 0) {
                                firstEditRecordOffset = offset;
                            }
                        } else if (firstEditRecordOffset >= 0) {
                            if (!seenEditRecord) {
                                seenEditRecord = true;
                                insertOffset = offset;
                            }
                            if (type != 442 && type != 2151 && type != 2152) {
                                safeToEdit = 0;
                            }
                        }
                        if (type == 65 || type == 160 || type == 29 || type == 2187 || type == 2146 || type == 426 || type == 427 || type == 235 || type == 236 || type == 93 || type == 438) {
                            safeToEdit = 0;
                        }
                    }
                } else if (size != 0 || sheetDepth != 1) {
                    return data;
                } else {
                    sheetDepth = 0;
                }
                // An edit block that runs right up to the closing record puts the insertion point
                // at that record.
                if (type == 10 && sheetBofOffset >= 0 && firstEditRecordOffset >= 0 && insertOffset < 0) {
                    insertOffset = offset;
                }
                offset = offset2 + size;
            }
        }
        // Repair needs the globals plus one closed sheet substream, one record each of types 133
        // and 61, a matching sheet position, no type 574, one type 512, an edit block with an
        // insertion point, and safeToEdit still set.
        if (sheetDepth == 0 && bofCount == 2 && boundSheetCount == 1 && window1Count == 1 && sheetBofOffset >= 0 && firstSheetPosition == sheetBofOffset && writeAccessCount == 0 && dimensionCount == 1 && firstEditRecordOffset >= 0 && insertOffset >= 0 && safeToEdit != 0) {
            WindowTwoRecord record = new WindowTwoRecord();
            record.setOptions((short) 1718);
            record.setTopRow((short) 0);
            record.setLeftCol((short) 0);
            record.setHeaderColor(64);
            int recordSize = record.getRecordSize();
            byte[] recordBytes = new byte[recordSize];
            record.serialize(0, recordBytes);
            long totalSize = data.length + recordSize;
            if (totalSize <= 50331648) {
                new DocumentReadMemoryGuard().checkAllocation(totalSize);
                byte[] repaired = Arrays.copyOf(data, data.length + recordSize);
                // The tail from insertOffset is copied from the original shifted by recordSize,
                // and the new record then fills the gap this leaves.
                System.arraycopy(data, insertOffset, repaired, insertOffset + recordSize, data.length - insertOffset);
                System.arraycopy(recordBytes, 0, repaired, insertOffset, recordSize);
                return repaired;
            }
            Logger2.debug("Legacy spreadsheet is not safely editable");
            return null;
        }
        return data;
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        return (data[offset] & 255) | ((data[offset + 1] & 255) << 8);
    }

    /**
     * The LogRecord is filled on the calling thread; only the log call runs on the executor,
     * possibly after this method returns.
     */
    public static final void logAsync(Level level, Executor executor, Exception e, String message, Object... params) {
        java.util.logging.LogRecord logRecord = new java.util.logging.LogRecord(level, message);
        logRecord.setParameters(params);
        logRecord.setThrown(e);
        executor.execute(() -> java.util.logging.Logger.getLogger(LegacyWorkbookRepair.class.getName()).log(logRecord));
    }
}
