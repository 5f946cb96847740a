/*
 * Reads the main document stream and the selected table stream of a legacy Word file under a 64
 * MiB bound. A main stream above the bound is accepted only when its header fields agree with each
 * other and declare an end offset within the bound, and then only that prefix is read. The table
 * stream is never trimmed: above the bound it is rejected. `oversized` decides which read path
 * each stream takes.
 */
package net.telrario.office.fc.hwpf;

import java.io.IOException;

import net.telrario.office.fc.EncryptedDocumentException;
import net.telrario.office.fc.fs.filesystem.Property;
import org.apache.poi.util.LittleEndian;
import net.telrario.office.util.LegacyWordStreamLimitException;

final class LegacyWordViewerStreams {

    /**
     * Bound on the size of any one read, 64 * 1024 * 1024 bytes; larger streams need the
     * header-driven path in main.
     */
    private static final int MAX = 64 * 1024 * 1024;

    private LegacyWordViewerStreams() {
    }

    public static boolean isKnownFieldCount(int count) {
        return count == 0x5D || count == 0x6C || count == 0x88
                || count == 0xA4 || count == 0xB7;
    }

    public static boolean isWord97OrLaterFib(int id) {
        return id == 0xC1 || id == 0xD9 || id == 0x101
                || id == 0x10C || id == 0x112;
    }

    /**
     * Reads the WordDocument stream; an oversized one is read only up to the size its FIB declares.
     *
     * @param wordDocument document stream.
     * @return main stream bytes, or null without a stream.
     * @throws IOException bounded read faults.
     */
    public static byte[] main(Property wordDocument) throws IOException {
        // Null properties, non-document properties and streams at or below MAX take the full read,
        // and null yields null.
        if (!oversized(wordDocument)) return wordDocument == null ? null : wordDocument.getDocumentRawData();
        long raw = wordDocument.getPropertyRawDataSize();
        // 0x9A bytes reach just past the 16-bit count at offset 152, so every header field read
        // below lies in this slice.
        byte[] head = wordDocument.readBoundedSlice(0L, 0x9A, MAX);
        int fib = LittleEndian.getUShort(head, 2);
        if (LittleEndian.getUShort(head, 0) != 0xA5EC || !isWord97OrLaterFib(fib)) {
            throw new LegacyWordStreamLimitException(raw);
        }
        // The encryption bit is tested before the layout checks, so encrypted files get their own
        // exception rather than a size error.
        if ((LittleEndian.getUShort(head, 10) & 0x0100) != 0) {
            throw new EncryptedDocumentException("Cannot process encrypted office files!");
        }
        // Requiring exactly 14 and 22 at these offsets fixes the layout, which lets offsets 64 and
        // 152 be read directly.
        if (LittleEndian.getUShort(head, 32) != 14 || LittleEndian.getUShort(head, 62) != 22) {
            throw new LegacyWordStreamLimitException(raw);
        }
        long off = LittleEndian.getUInt(head, 64);
        int count = LittleEndian.getUShort(head, 152);
        // Pairs of 8 bytes follow offset 0x9A; for count 0x5D this gives 154 + 744 = 898, where a
        // 16-bit count of 2-byte entries must end at or before off (count 5 gives 898 + 2 + 10 =
        // 910).
        int fc = 0x9A + (count << 3);
        if (isKnownFieldCount(count) && off <= raw && off >= fc + 2L
                && fc + 2L + ((long) LittleEndian.getUShort(
                wordDocument.readBoundedSlice(fc, 2, MAX), 0) << 1) <= off) {
            // The int cast below stays in range only because off has already passed this check.
            if (off > MAX) throw new LegacyWordStreamLimitException(off);
            return wordDocument.readBoundedSlice(0L, (int) off, MAX);
        }
        throw new LegacyWordStreamLimitException(raw);
    }

    /**
     * Tells whether the property is a document stream above the viewer bound.
     *
     * @param wordDocument document stream.
     * @return true when the unbounded accessor must be rejected.
     */
    public static boolean oversized(Property wordDocument) {
        return wordDocument != null && wordDocument.isDocument()
                && wordDocument.getPropertyRawDataSize() > MAX;
    }

    /**
     * Reads the selected table stream, rejecting it when above the viewer bound.
     *
     * @param table selected table.
     * @return table bytes, or null without a stream.
     * @throws IOException bounded read faults.
     */
    public static byte[] selectedTable(Property table) throws IOException {
        // A non-null table is guaranteed here, because oversized is false for null.
        if (oversized(table)) throw new LegacyWordStreamLimitException(table.getPropertyRawDataSize());
        return table == null ? null : table.getDocumentRawData();
    }
}
