/*
 * Walks a whole BIFF8 workbook stream record by record and reports whether its framing holds, for
 * the short-header recovery path. verify runs one loop that reads each 4-byte header and its
 * payload into two reused buffers and tracks how deeply substreams are nested. It collects each
 * BoundSheet offset, packed into a long with its mapped BOF type, and ticks the entries off in
 * order as each top-level BOF appears at exactly that offset. Once the globals substream is closed
 * and every entry is matched, the loop switches to checking that the rest is zero bytes. Malformed
 * framing yields false, while too many records or too deep nesting throws
 * DocumentReadLimitException.
 */
package net.telrario.office.fc.xls;

import org.apache.poi.hssf.record.BOFRecord;
import org.apache.poi.hssf.record.BoundSheetRecord;
import org.apache.poi.hssf.record.EOFRecord;
import org.apache.poi.hssf.record.FilePassRecord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import unnamed.Cancellation;
import unnamed.Limits;

/**
 * Strict full BIFF8 framing walk for the short-header recovery in
 * {@link BiffWorkbookStreamResolver}. Returns true only when the complete
 * record stream is well-formed: a workbook globals substream first, balanced
 * BOF/EOF pairs, each top-level substream starting exactly at the offset of
 * its BoundSheet record in order, and nothing but zero padding after the
 * last substream.
 */
public final class BiffShortWorkbookProof {

    private static final int HEADER_BYTES = 4;
    /**
     * Largest payload accepted for one record, and also the size of the reused payload buffer, so
     * every accepted payload fits in it.
     */
    private static final int MAX_RECORD_DATA = 8224;
    /**
     * Caps the records walked, and exceeding it throws instead of returning false; it also bounds
     * how far the BoundSheet table may grow.
     */
    private static final int MAX_RECORDS = 100_000;
    /**
     * 64 MiB; a longer declared length is rejected before any byte is read.
     */
    private static final int MAX_STREAM_BYTES = 67108864;

    private BiffShortWorkbookProof() {
    }

    /**
     * Hands off to Cancellation.cancel when the thread's interrupt flag is set or the supplier
     * returns true; a null supplier leaves only the interrupt flag. isInterrupted does not clear
     * the flag, so callers further up still see it.
     */
    private static void checkCancelled(final BooleanSupplier cancelled) throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()
                || cancelled != null && cancelled.getAsBoolean()) {
            Cancellation.cancel("Workbook framing check cancelled");
        }
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked. A return of -1 or 0 before
     * length bytes arrive gives false.
     */
    private static boolean readFully(
            final InputStream input, final byte[] existing, final int length) throws IOException {
        int read = 0;
        while (read < length) {
            final int count = input.read(existing, read, length - read);
            if (count <= 0) {
                return false;
            }
            read += count;
        }
        return true;
    }

    /** Maps a BoundSheet sheet type to the BOF substream type it opens. */
    private static int sheetType(final int recordType) {
        // Unknown sheet types map to -1, which the BoundSheet check rejects. 0x06 maps to itself,
        // so that sheet's BOF must carry type 0x06 too.
        switch (recordType) {
            case 0x00:
                return BOFRecord.TYPE_WORKSHEET; // worksheet or dialog sheet
            case 0x01:
                return BOFRecord.TYPE_EXCEL_4_MACRO; // macro sheet
            case 0x02:
                return BOFRecord.TYPE_CHART; // chart
            case 0x06:
                return BOFRecord.TYPE_VB_MODULE; // VB module
            default:
                return -1;
        }
    }

    /**
     * Puts the offset in the high bits and the 16-bit type in the low ones, so a single long
     * comparison checks both. Offset 0x1234 with type 0x10 packs to 0x12340010, and >>> 16 gives
     * the offset back. Offsets stay at or below 64 MiB, so none are lost.
     */
    private static long packEntry(final int position, final int type) {
        return ((long) position << 16) | type & 0xFFFFL;
    }

    /** Short BOF record lengths that the framing proof accepts. */
    public static boolean supportsLength(final int payloadBytes) {
        return payloadBytes == 4 || payloadBytes == 6 || payloadBytes == 8 || payloadBytes == 12;
    }

    /**
     * Little-endian: bytes 0x09, 0x08 give 0x809.
     */
    private static int readUnsignedShort(final byte[] buffer, final int offset) {
        return buffer[offset] & 0xFF | (buffer[offset + 1] & 0xFF) << 8;
    }

    /**
     * Returns true when the first {@code length} bytes of {@code input} are a
     * complete, well-formed BIFF8 workbook record stream with nothing after
     * them. Closes nothing.
     */
    public static boolean verify(final InputStream input, final int length,
                                  final BooleanSupplier cancelled) throws IOException {
        // Runs first, so a cancelled caller never reaches the limit check or allocates buffers.
        checkCancelled(cancelled);
        if (length <= 0) {
            return false;
        }
        if (length > MAX_STREAM_BYTES) {
            // If Limits.reject returns, the result is false.
            Limits.reject(DocumentReadLimitException.Kind.BINARY_STREAM_BYTES, length, (long) MAX_STREAM_BYTES);
            return false;
        }
        final byte[] header = new byte[HEADER_BYTES];
        final byte[] data = new byte[MAX_RECORD_DATA];
        // The wrapper is never closed, which leaves closing input to the caller.
        final InputStream source = new BufferedInputStream(input);
        // Holds packEntry(offset, mapped BOF type) in file order. It starts with 8 slots and grows
        // when full.
        long[] boundSheets = new long[8];
        int boundSheetCount = 0;
        // verified counts BoundSheet entries already matched to a BOF; consumed is the byte offset
        // of the next record header.
        int verified = 0;
        int consumed = 0;
        int depth = 0;
        int recordCount = 0;
        // Set until the workbook globals substream has been closed by its EOF.
        boolean openWorkbookSubstream = true;
        while (consumed < length) {
            checkCancelled(cancelled);
            // After the globals substream closes, at top level, and with every
            // BoundSheet matched, everything remaining must be zero padding.
            if (!openWorkbookSubstream && depth == 0 && verified == boundSheetCount) {
                // Padding is read in chunks no larger than the record buffer: 20000 bytes left are
                // checked as 8224, 8224 and 3552.
                final int size = Math.min(MAX_RECORD_DATA, length - consumed);
                if (!readFully(source, data, size)) {
                    return false;
                }
                for (int byteIndex = 0; byteIndex < size; byteIndex++) {
                    if (data[byteIndex] != 0) {
                        return false;
                    }
                }
                consumed += size;
                continue;
            }
            // Counted before the header is read, so a record that turns out truncated still counts
            // toward the limit.
            if (++recordCount > MAX_RECORDS) {
                throw new DocumentReadLimitException("Too many BIFF records to verify");
            }
            if (length - consumed < HEADER_BYTES || !readFully(source, header, HEADER_BYTES)) {
                return false;
            }
            final int recordId = readUnsignedShort(header, 0);
            final int payloadBytes = readUnsignedShort(header, 2);
            // The payload must fit both the buffer and the bytes left within length; a header
            // declaring 100 bytes with only 60 left fails here.
            if (payloadBytes > MAX_RECORD_DATA || payloadBytes > length - consumed - HEADER_BYTES
                    || !readFully(source, data, payloadBytes)) {
                return false;
            }
            if (recordId == BOFRecord.sid) {
                // BOF: short lengths everywhere, the full 16-byte form only after the first record.
                if (!supportsLength(payloadBytes) && (consumed == 0 || payloadBytes != 16)) {
                    return false;
                }
                // Every BOF, nested or not, must carry version 0x600 in its first two payload
                // bytes.
                if (readUnsignedShort(data, 0) != BOFRecord.VERSION) {
                    return false;
                }
                final int substreamType = readUnsignedShort(data, 2);
                // The record at offset 0 must open the workbook globals (type 5). Later top-level
                // BOFs need openWorkbookSubstream to be false, so no second globals can start.
                if (consumed == 0) {
                    if (substreamType != BOFRecord.TYPE_WORKBOOK) {
                        return false;
                    }
                } else if (depth == 0) {
                    // A top-level substream must start where the next BoundSheet points.
                    if (openWorkbookSubstream || verified == boundSheetCount
                            || boundSheets[verified] != packEntry(consumed, substreamType)) {
                        return false;
                    }
                    verified++;
                } else if (openWorkbookSubstream || substreamType != BOFRecord.TYPE_CHART) {
                    // Only a chart substream may nest, and never inside the globals.
                    return false;
                }
                // Depth counts open substreams. Nesting past 128 levels throws instead of
                // returning false.
                if (++depth > 128) {
                    throw new DocumentReadLimitException("BIFF substream nesting limit exceeded");
                }
            } else {
                // Records outside a substream, null record ids and FILEPASS are rejected.
                if (depth == 0 || recordId == 0 || recordId == FilePassRecord.sid) {
                    return false;
                }
                if (recordId == EOFRecord.sid) {
                    // EOF
                    if (payloadBytes != 0) {
                        return false;
                    }
                    // The EOF that brings depth back to 0 while the globals are open closes the
                    // globals, which must have declared at least one BoundSheet. Later EOFs at
                    // depth 0 close sheet substreams.
                    if (--depth == 0 && openWorkbookSubstream) {
                        if (boundSheetCount == 0) {
                            return false;
                        }
                        openWorkbookSubstream = false;
                    }
                } else if (recordId == BoundSheetRecord.sid) {
                    // BoundSheet8
                    if (!openWorkbookSubstream || depth != 1 || payloadBytes < 8) {
                        return false;
                    }
                    // Two little-endian halves form a 32-bit offset. With the top bit set it is
                    // negative and fails the position <= consumed test.
                    final int position = readUnsignedShort(data, 0) | readUnsignedShort(data, 2) << 16;
                    final int sheetType = data[6] & 0xFF;
                    final int characters = data[7] & 0xFF;
                    final int mappedType = sheetType(data[5] & 0xFF);
                    // The offset must lie past this record and leave at least 8 bytes before
                    // length for a BOF header and a 4-byte payload. data[4] must be 0 to 2,
                    // data[6] 1 to 31, and data[7] 0 or 1.
                    if (position <= consumed
                            || position > length - 8
                            || mappedType < 0
                            || (data[4] & 0xFF) > 2
                            || sheetType < 1 || sheetType > 31 || characters > 1) {
                        return false;
                    }
                    // The payload must be exactly 8 + (data[7] + 1) * data[6] bytes: data[6] = 6
                    // gives 14 when data[7] is 0 and 20 when it is 1. Offsets must also strictly
                    // increase, which lets BOFs be matched in one forward pass.
                    if (payloadBytes != (characters + 1) * sheetType + 8
                            || boundSheetCount > 0 && position <= boundSheets[boundSheetCount - 1] >>> 16) {
                        return false;
                    }
                    if (boundSheetCount == boundSheets.length) {
                        // Doubling stops at MAX_RECORDS. The memory guard is asked about the new
                        // array's size before it is allocated; 16 entries cost 128 bytes.
                        final int grown = Math.min(boundSheetCount << 1, MAX_RECORDS);
                        new DocumentReadMemoryGuard().checkAllocation((long) grown * Long.BYTES);
                        boundSheets = Arrays.copyOf(boundSheets, grown);
                    }
                    boundSheets[boundSheetCount++] = packEntry(position, mappedType);
                }
            }
            // Advances past the header and payload; consumed never exceeds length, which is at
            // most 64 MiB, so this int cannot overflow.
            consumed += HEADER_BYTES + payloadBytes;
        }
        checkCancelled(cancelled);
        // Needs the globals closed, no substream open and every BoundSheet matched. It also needs
        // the source to end at length, which reading one more byte confirms.
        return !openWorkbookSubstream && depth == 0 && verified == boundSheetCount
                && source.read() == -1;
    }
}
