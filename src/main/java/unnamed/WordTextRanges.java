/*
 * Validates a Word binary document and its raw tables before building a text range index, and
 * returns null when the layout falls outside the accepted limits. Two fixed sets of type codes
 * decide which tables may be non-empty. buildTables checks subdocument lengths against the
 * document text, then runs a RecordTableReader through a fixed sequence of reads before
 * buildResult. Little-endian readers and a UTF-16 surrogate check support that parsing.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.telrario.office.util.DocumentMemoryGuardException;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.usermodel.Range;

public abstract class WordTextRanges {
    /**
     * Unmodifiable and filled once at class load; buildTables accepts a non-empty table whose key
     * is in this set or the linked set.
     */
    public static final Set SAFE_TYPE_CODES;
    public static final Set LINKED_TYPE_CODES;

    static {
        Integer[] safeCodes = {0, 1, 6, 12, 13, 15, 21, 31, 32, 33, 36, 37, 50, 51, 52, 53, 60, 61, 71, 72, 73, 74, 87, 112};
        HashSet safeSet = new HashSet<>(24);
        for (int i = 0; i < 24; i++) {
            Integer code = safeCodes[i];
            // A duplicate literal is reported through Failures.raiseIllegalArgument and ends the
            // loop.
            Objects.requireNonNull(code);
            if (!safeSet.add(code)) {
                Failures.raiseIllegalArgument("duplicate element: " + code);
                break;
            }
        }
        SAFE_TYPE_CODES = Collections.unmodifiableSet(safeSet);
        Integer[] linkedCodes = {2, 3, 4, 5, 11, 22, 23, 40, 41, 42, 43, 46, 47, 93};
        HashSet linkedSet = new HashSet<>(14);
        for (int i = 0; i < 14; i++) {
            Integer code = linkedCodes[i];
            Objects.requireNonNull(code);
            if (!linkedSet.add(code)) {
                Failures.raiseIllegalArgument("duplicate element: " + code);
                break;
            }
        }
        LINKED_TYPE_CODES = Collections.unmodifiableSet(linkedSet);
    }

    public static IOException linkedRangesException() {
        return new IOException("Linked Word text ranges are not safely editable");
    }

    /**
     * A missing entry reads as a fresh empty array, so callers can check lengths without null
     * checks; tableCode is boxed to look up the Integer key.
     */
    public static byte[] getBytesOrEmpty(Map map, int tableCode) {
        byte[] table = (byte[]) map.get(tableCode);
        return table == null ? new byte[0] : table;
    }

    public static TextRangeIndex buildTables(LinkedHashMap documentStructureList, HWPFDocument doc) {
        // Each subdocument type maps to its text stream length from the file information block.
        Map piecesCounts = new EnumMap<>(SubdocumentType.class);
        for (SubdocumentType sd : SubdocumentType.values()) {
            piecesCounts.put(sd, Integer.valueOf(doc.getFileInformationBlock().getSubdocumentTextStreamLength(sd)));
        }
        String documentText = doc.getDocumentText();
        Range range = doc.getRange();
        range.sanityCheck();
        // Character span of the whole range; only spans of 1 to 100,000 characters go on, and
        // anything else returns null.
        int textEnd = range.getEndOffset() - range.getStartOffset();
        if (textEnd >= 1 && textEnd <= 100_000) {
            try {
                long totalLength = 0L;
                for (SubdocumentType sd : SubdocumentType.values()) {
                    Integer pieces = (Integer) piecesCounts.get(sd);
                    // A missing or negative length means the counts are unusable, so no index is
                    // built.
                    if (pieces == null || pieces.intValue() < 0) {
                        return null;
                    }
                    // The lengths are summed as a long so that large values cannot overflow int.
                    totalLength += (long) pieces.intValue();
                }
                int mainLength = (Integer) piecesCounts.get(SubdocumentType.MAIN);
                int footnoteLength = (Integer) piecesCounts.get(SubdocumentType.FOOTNOTE);
                int headerLength = (Integer) piecesCounts.get(SubdocumentType.HEADER);
                int annotationLength = (Integer) piecesCounts.get(SubdocumentType.ANNOTATION);
                int endnoteLength = (Integer) piecesCounts.get(SubdocumentType.ENDNOTE);
                // Requires non-empty main text, lengths whose sum plus one equals the text length
                // (10 main plus 3 footnote needs 14 characters), a sum of at most 64 MiB, and no
                // macro, textbox or header-textbox text.
                if (mainLength >= 1 && totalLength + 1L == documentText.length() && totalLength <= 67_108_864L
                        && ((Integer) piecesCounts.get(SubdocumentType.MACRO)).intValue() == 0
                        && ((Integer) piecesCounts.get(SubdocumentType.TEXTBOX)).intValue() == 0
                        && ((Integer) piecesCounts.get(SubdocumentType.HEADER_TEXTBOX)).intValue() == 0) {
                    // Every table must be present, bounded in size and, when non-empty, of a known type
                    for (Map.Entry entry : (Set<Map.Entry>) documentStructureList.entrySet()) {
                        // 33,554,432 bytes is 32 MiB; an empty array passes whatever its key, so
                        // an unknown key passes with length 0 but returns null with length 4.
                        if (entry.getValue() != null && ((byte[]) entry.getValue()).length <= 33_554_432
                                && (((byte[]) entry.getValue()).length <= 0 || SAFE_TYPE_CODES.contains(entry.getKey())
                                || LINKED_TYPE_CODES.contains(entry.getKey()))) {
                            continue;
                        }
                        return null;
                    }
                    // The reader receives all tables, the text and each subdocument length, and
                    // the reads below depend on this order.
                    RecordTableReader pieceTable = new RecordTableReader(documentStructureList, documentText, mainLength, footnoteLength, headerLength, annotationLength, endnoteLength);
                    // Reference counts are read first because the matching readLineOffsets calls
                    // take them: footnote, annotation and endnote counts pair with those lengths.
                    int footnoteRefs = pieceTable.readCharEntries(2, 2, 2);
                    int annotationRefs = pieceTable.readCharEntries(4, 30, 5);
                    int endnoteRefs = pieceTable.readCharEntries(46, 2, 2);
                    pieceTable.readLineOffsets(3, footnoteLength, footnoteRefs);
                    pieceTable.readLineOffsets(5, annotationLength, annotationRefs);
                    pieceTable.readLineOffsets(47, endnoteLength, endnoteRefs);
                    pieceTable.readCharOffsets(40, mainLength, true);
                    pieceTable.readCharOffsets(41, headerLength, false);
                    // The section count from the document's section table is passed with the
                    // header length.
                    pieceTable.readIndexTable(headerLength, doc.getSectionTable().getSections().size());
                    pieceTable.readNames();
                    pieceTable.readBoundaries();
                    pieceTable.readLayoutRecords();
                    // readUniqueIds runs first, and its result goes to readStringTable together
                    // with the annotation reference count.
                    pieceTable.readStringTable(annotationRefs, pieceTable.readUniqueIds());
                    return pieceTable.buildResult();
                }
            } catch (DocumentMemoryGuardException var17) {
                // Memory-guard failures reach the caller unchanged, while an UnsafeRangeException
                // only yields null.
                throw var17;
            } catch (UnsafeRangeException var18) {
                return null;
            }
        }
        return null;
    }

    /**
     * Narrows a little-endian unsigned 32-bit value; a value above 2,147,483,647 goes to
     * Failures.intOverflow and yields 0 if that call returns.
     */
    public static int readIntField(int offset, byte[] bytes) {
        long value = readUnsignedInt(offset, bytes);
        if (value > 2_147_483_647L) {
            Failures.intOverflow();
            return 0;
        } else {
            return (int)value;
        }
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234, which is 4660; both bytes must exist.
     */
    public static int readUnsignedShort(byte[] bytes, int offset) {
        return Byte.toUnsignedInt(bytes[offset]) | Byte.toUnsignedInt(bytes[offset + 1]) << 8;
    }

    /**
     * Little-endian unsigned read into a long, so bytes FF FF FF FF give 4,294,967,295 rather than
     * -1.
     */
    public static long readUnsignedInt(int offset, byte[] bytes) {
        return Byte.toUnsignedLong(bytes[offset]) | Byte.toUnsignedLong(bytes[offset + 1]) << 8 | Byte.toUnsignedLong(bytes[offset + 2]) << 16 | Byte.toUnsignedLong(bytes[offset + 3]) << 24;
    }

    /**
     * Checks count UTF-16LE code units from offset for well-formed surrogate pairs; bytes must
     * hold offset + 2 * count bytes, and a count of zero gives true.
     */
    public static boolean isValidUtf16(int offset, int count, byte[] bytes) {
        int index;
        for(index = 0; index < count; ++index) {
            int position = index << 1;
            int lowByte = Byte.toUnsignedInt(bytes[offset + position]);
            char c = (char)(lowByte | Byte.toUnsignedInt(bytes[offset + position + 1]) << 8);
            if (!Character.isHighSurrogate(c)) {
                // A low surrogate not preceded by a high one is malformed.
                if (Character.isLowSurrogate(c)) {
                    return false;
                }
            } else {
                int next = index + 1;
                // A high surrogate in the last unit has no partner, so the text is rejected.
                if (next >= count) {
                    return false;
                }

                position = next << 1;
                lowByte = Byte.toUnsignedInt(bytes[offset + position]);
                char low = (char)(lowByte | Byte.toUnsignedInt(bytes[offset + position + 1]) << 8);
                if (!Character.isLowSurrogate(low)) {
                    return false;
                }

                // Skips the low surrogate that was just checked.
                ++index;
            }
        }

        return true;
    }
}
