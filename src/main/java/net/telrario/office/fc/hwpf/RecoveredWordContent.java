/*
 * Validates a Word main stream header and its selected table stream before their content is used,
 * throwing LegacyWordRootException at the first failed check. checkFib applies the same header
 * rules as LegacyWordViewerStreams.main to the full byte array. checkTable and mainStoryCharacters
 * read header fields at fixed offsets with no length checks of their own. They rely on checkFib
 * having passed, which ensures the array holds at least 900 bytes.
 */
package net.telrario.office.fc.hwpf;

import org.apache.poi.util.LittleEndian;
import net.telrario.office.util.LegacyWordRootException;

final class RecoveredWordContent {

    /**
     * Offset of the pair count, start of the 8-byte offset/length pairs, and start of the 32-bit
     * value block, whose first entry is the declared main size.
     */
    private static final int FIELD_COUNT = 0x98;
    private static final int FIELDS = 0x9A;
    private static final int LONGS = 0x40;

    private RecoveredWordContent() {
    }

    /**
     * Checks the main FIB fields.
     *
     * @param main main stream.
     * @throws LegacyWordRootException unusable document.
     */
    public static void checkFib(byte[] main) throws LegacyWordRootException {
        require(main != null && main.length >= FIELDS
                && LittleEndian.getUShort(main, 0) == 0xA5EC);
        require(LegacyWordViewerStreams.isWord97OrLaterFib(
                LittleEndian.getUShort(main, 2)));
        require(LittleEndian.getUShort(main, 32) == 14
                && LittleEndian.getUShort(main, 62) == 22);
        int count = LittleEndian.getUShort(main, FIELD_COUNT);
        require(LegacyWordViewerStreams.isKnownFieldCount(count));
        int complex = FIELDS + (count << 3);
        long mainSize = LittleEndian.getUInt(main, LONGS);
        // The declared size must fit in the array and still leave the pair table plus a 2-byte
        // count before it.
        boolean known = mainSize <= main.length && FIELDS + (count << 3) + 2L <= mainSize;
        require(known);
        // The 16-bit count at complex, together with its 2-byte entries, must also end by the
        // declared size.
        require(complex + 2L + ((long) LittleEndian.getUShort(main, complex) << 1)
                <= mainSize);
    }

    private static void checkFormattingPages(byte[] main, byte[] table, int field)
            throws LegacyWordRootException {
        int record = requireTableField(main, table, field);
        int off = LittleEndian.getInt(main, record);
        int size = LittleEndian.getInt(main, record + 4);
        // The structure holds count + 1 four-byte positions, then count four-byte page numbers, so
        // size = 12 gives count 1 and size 28 gives count 3.
        require(size >= 12 && (size - 4) % 8 == 0);
        int count = (size - 4) / 8;
        long docPages = LittleEndian.getUInt(main, LONGS);
        // Each page n must satisfy (n + 1) * 512 <= main size, so page 1 needs at least 1024
        // bytes.
        int fcpn = off + ((count + 1) << 2);
        for (int i = 0; i < count; i++)
            require((LittleEndian.getUInt(table, fcpn + (i << 2)) + 1L) << 9 <= docPages);
    }

    /**
     * Checks the table's CLX geometry and formatting page references.
     *
     * @param main main stream.
     * @param table selected complete table.
     * @throws LegacyWordRootException unusable table.
     */
    public static void checkTable(byte[] main, byte[] table)
            throws LegacyWordRootException {
        require(table != null);
        // Fields 1 and 6 only need a positive length whose range lies inside the table.
        requireTableField(main, table, 1);
        requireTableField(main, table, 6);
        checkFormattingPages(main, table, 12);
        checkFormattingPages(main, table, 13);
        int field = requireTableField(main, table, 33);
        int at = LittleEndian.getInt(main, field);
        int end = at + LittleEndian.getInt(main, field + 4);
        // Records of type 0x01 carry a 16-bit length and are skipped; a 0x02 record must follow
        // whose 32-bit length covers exactly the rest of the range.
        while (at < end && table[at] == 0x01) {
            // Three bytes are needed for the type byte and the length before the length can be
            // read.
            require(end - at >= 3);
            int size = LittleEndian.getShort(table, at + 1);
            require(size >= 0 && size <= end - at - 3);
            at += size + 3;
        }
        require(end - at >= 5 && table[at] == 0x02);
        int plc = LittleEndian.getInt(table, at + 1);
        int fibs = at + 5;
        // plc = 4 * (count + 1) + 8 * count, so 40 gives 3 pieces; 8-byte piece entries start
        // after the positions.
        require(plc == end - fibs && plc >= 16 && (plc - 4) % 12 == 0);
        int count = (plc - 4) / 12;
        int pcdts = fibs + ((count + 1) << 2);
        int off = LittleEndian.getInt(table, fibs);
        require(off == 0);
        long docPages = LittleEndian.getUInt(main, LONGS);
        // Header area end, computed as in checkFib; no piece may start inside it.
        long minProtected = FIELDS + (LittleEndian.getUShort(main, FIELD_COUNT) << 3)
                + 2L + ((long) LittleEndian.getUShort(main,
                FIELDS + (LittleEndian.getUShort(main, FIELD_COUNT) << 3)) << 1);
        for (int i = 0; i < count; i++, pcdts += 8) {
            int next = LittleEndian.getInt(table, fibs + ((i + 1) << 2));
            // Positions must strictly increase from 0 and never pass the main size.
            require(next > off && next <= docPages);
            int fc = LittleEndian.getInt(table, pcdts + 2);
            require(fc >= 0);
            // With bit 0x40000000 set, text takes 1 byte per character at half the stored value,
            // so 0x40000800 gives byte 1024; otherwise it takes 2 bytes per character.
            boolean ansi = (fc & 0x40000000) != 0;
            long byteOff = fc & 0x3FFFFFFFL;
            if (ansi) {
                require((byteOff & 1L) == 0L);
                byteOff /= 2L;
            }
            require(byteOff >= minProtected
                    && byteOff + (long) (next - off) * (ansi ? 1 : 2) <= docPages);
            off = next;
        }
        long text = mainStoryCharacters(main);
        require(text > 0);
        long after = 0;
        // Sums six counts at LONGS + 16 through LONGS + 40, skipping index 6. The last position
        // must equal the main characters plus this sum, plus one when the sum is nonzero: text 100
        // with sum 20 gives 121.
        for (int i = 4; i <= 10; i++) {
            if (i == 6) continue;
            int pages = LittleEndian.getInt(main, LONGS + (i << 2));
            require(pages >= 0);
            after += pages;
        }
        require(off == text + after + (after == 0 ? 0 : 1));
    }

    /**
     * Reads ccpText from a validated FIB.
     *
     * @param main main stream.
     * @return main characters.
     */
    public static int mainStoryCharacters(byte[] main) {
        return LittleEndian.getInt(main, LONGS + 12);
    }

    private static void require(boolean known) throws LegacyWordRootException {
        if (!known) throw new LegacyWordRootException();
    }

    private static int requireTableField(byte[] main, byte[] table, int field)
            throws LegacyWordRootException {
        // Returns the pair's position in main, so callers can read the offset and length again
        // without recomputing it.
        int record = FIELDS + (field << 3);
        int offset = LittleEndian.getInt(main, record);
        int length = LittleEndian.getInt(main, FIELDS + (field << 3) + 4);
        require(offset >= 0 && length > 0 && offset + (long) length <= table.length);
        return record;
    }

}
