/*
 * Rebuilds a legacy .xls (BIFF8) workbook from a small, tightly constrained OLE2 compound file,
 * and returns null when the input does not fit that shape. repairWorkbook drives the steps in
 * order. extractWorkbookStream checks the container and follows its single-FAT sector chain to get
 * the raw Workbook stream. parseRecoveredData turns that stream into a RecoveredWorkbook of sheet
 * names, a shared string table, and per-sheet string cells with their window and pane records.
 * buildWorkbookStream splices these into the record stream of a fresh Apache POI workbook, and
 * verifyWorkbook reloads the written file through POI and compares it field by field with the
 * parsed data.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.hssf.model.InternalSheet;
import org.apache.poi.hssf.record.PaneRecord;
import org.apache.poi.hssf.record.StandardRecord;
import org.apache.poi.hssf.record.WindowTwoRecord;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.PaneInformation;

/**
 * Holds only static members and is abstract, so it is never instantiated; all state passes between
 * steps as locals or in the RecoveredWorkbook.
 */
public abstract class XlsRecoveryUtil {

    /**
     * Sector size in bytes; the header must declare sector shift 9 at offset 30, which is 2^9 =
     * 512, so the fixed size matches.
     */
    private static final int OLE2_SECTOR_SIZE = 512;

    /**
     * Upper bound on the container size; it also caps the stream length at two thirds of this (32
     * MiB), though the 4096-byte limit on stream size is tighter.
     */
    private static final int MAX_DOCUMENT_SIZE = 48 * 1024 * 1024;

    /**
     * 512 / 4 = 128 four-byte FAT entries fit in one sector; since exactly one FAT sector is
     * allowed, no more than 128 sectors after the header can be addressed.
     */
    private static final int OLE2_FAT_ENTRIES = OLE2_SECTOR_SIZE / 4;

    /**
     * Eight-byte OLE2 compound file signature, compared byte by byte at offset 0.
     */
    private static final byte[] OLE2_SIGNATURE = {
            (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0,
            (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1
    };

    /**
     * 512 / 4 = 128 is the size of one directory entry, so the single directory sector holds four
     * entries: Root Entry, Workbook and two that must be all zero.
     */
    private static final int OLE2_DIRECTORY_SIZE = OLE2_SECTOR_SIZE / 4;

    /**
     * Returns the bytes of a newly written compound file, or null when any check fails; the
     * returned file has been reparsed by POI and matched against the recovered data.
     */
    public static byte[] repairWorkbook(byte[] legacyDocStm) throws IOException {
        try {
            byte[] recoveredWorkbookStm = extractWorkbookStream(legacyDocStm);
            if (recoveredWorkbookStm == null) return null;
            RecoveredWorkbook recoveredWorkbook = parseRecoveredData(recoveredWorkbookStm);
            if (recoveredWorkbook == null) return null;
            byte[] fixedWorkbookStm = buildWorkbookStream(recoveredWorkbook);
            // The output container holds only one stream named "Workbook", built from the
            // recovered records, regardless of what else the input had.
            try (POIFSFileSystem compoundFileWriter = new POIFSFileSystem()) {
                compoundFileWriter.createDocument(new ByteArrayInputStream(fixedWorkbookStm), "Workbook");
                ByteArrayOutputStream recoveredFileStream = new ByteArrayOutputStream();
                compoundFileWriter.writeFilesystem(recoveredFileStream);
                byte[] recoveredFile = recoveredFileStream.toByteArray();
                // Both checks run on the final bytes; a MalformedDataException or runtime
                // exception from either one ends in the null result below.
                CompoundFileSanitizer.validate(recoveredFile);
                verifyWorkbook(recoveredFile, recoveredWorkbook);
                return recoveredFile;
            }
        } catch (DocumentMemoryGuardException e) {
            // Memory-guard failures are rethrown before the generic catch so that they reach the
            // caller instead of being turned into a null result.
            throw e;
        } catch (MalformedDataException | RuntimeException e) {
            // not a recoverable workbook
        }
        return null;
    }

    public static byte[] extractWorkbookStream(byte[] compoundFileContainer) throws MalformedDataException {
        // The 2048-byte minimum is the header plus three sectors: one FAT, one directory and at
        // least one stream sector.
        if (compoundFileContainer.length < OLE2_SECTOR_SIZE * 4
                || compoundFileContainer.length > MAX_DOCUMENT_SIZE
                || compoundFileContainer.length % OLE2_SECTOR_SIZE != 0)
            return null;
        for (int i = 0; i < 8; i++)
            if (compoundFileContainer[i] != OLE2_SIGNATURE[i]) return null;
        // Checks the fixed header fields: minor version 0x3E, major version 3, byte order 0xFFFE,
        // sector shift 9, mini sector shift 6, zero reserved bytes, zero directory sectors,
        // exactly one FAT sector, zero transaction signature, no mini FAT and no DIFAT sectors,
        // and a zero CLSID at offsets 8 to 24.
        if (readUnsignedShort(compoundFileContainer, 24) != 0x3E
                || readUnsignedShort(compoundFileContainer, 26) != 0x03
                || readUnsignedShort(compoundFileContainer, 28) != 0xFFFE
                || readUnsignedShort(compoundFileContainer, 30) != 0x09
                || readUnsignedShort(compoundFileContainer, 32) != 0x06
                || !isZeroFilled(34, 40, compoundFileContainer)
                || readUnsignedInt(40, compoundFileContainer) != 0
                || readUnsignedInt(44, compoundFileContainer) != 1
                || readUnsignedInt(52, compoundFileContainer) != 0
                || readUnsignedInt(64, compoundFileContainer) != 0
                || readUnsignedInt(72, compoundFileContainer) != 0
                || !isOneOf(readUnsignedInt(56, compoundFileContainer), 0, 4096)
                || !isOneOf(readUnsignedInt(60, compoundFileContainer), 0, 0xFFFFFFFEL)
                || !isOneOf(readUnsignedInt(68, compoundFileContainer), 0xFE, 0xFFFFFFFEL)
                || !isZeroFilled(8, 24, compoundFileContainer))
            return null;
        // Sector count excludes the header; a 4096-byte file gives 4096 / 512 - 1 = 7 sectors,
        // numbered 0 to 6.
        int numSectors = compoundFileContainer.length / OLE2_SECTOR_SIZE - 1;
        // toSectorIndex throws when the start sector is outside 0..numSectors-1, which aborts the
        // whole extraction rather than returning null.
        int firstDirectorySector = toSectorIndex(numSectors, readUnsignedInt(48, compoundFileContainer));
        int firstFatSector = toSectorIndex(numSectors, readUnsignedInt(76, compoundFileContainer));
        // The FAT and directory must occupy different sectors, and every sector must be covered by
        // the single 128-entry FAT.
        if (firstFatSector == firstDirectorySector
                || numSectors > OLE2_FAT_ENTRIES)
            return null;
        // The header's DIFAT array after its first entry, offsets 80 to 511, must hold only 0 or
        // free (0xFFFFFFFF) entries.
        for (int i = 80; i < OLE2_SECTOR_SIZE; i += 4)
            if (!isOneOf(readUnsignedInt(i, compoundFileContainer), 0, 0xFFFFFFFFL))
                return null;
        // Sector n starts at 512 * (n + 1) because the header fills the first 512 bytes.
        int directoryOffset = OLE2_SECTOR_SIZE * (1 + firstDirectorySector);
        int fatOffset = OLE2_SECTOR_SIZE * (1 + firstFatSector);
        // Entry 0 must be "Root Entry" of type 5 and entry 1 "Workbook" of type 2, each with color
        // 0 or 1 and zero CLSID, state and time fields. The root's size must be zero, the Workbook
        // size must fit in 32 bits, and entries 2 and 3 must be all zero. The sibling and child
        // links must match one of two fixed patterns, and the root start sector must be 0, the
        // directory sector or end-of-chain.
        if (!matchesDirectoryName("Root Entry", directoryOffset, compoundFileContainer)
                || compoundFileContainer[directoryOffset + 66] != 5
                || !isOneOf(compoundFileContainer[directoryOffset + 67], 0, 1)
                || !matchesDirectoryName("Workbook", directoryOffset + OLE2_DIRECTORY_SIZE, compoundFileContainer)
                || compoundFileContainer[directoryOffset + OLE2_DIRECTORY_SIZE + 66] != 2
                || !isOneOf(compoundFileContainer[directoryOffset + OLE2_DIRECTORY_SIZE + 67], 0, 1)
                || !isZeroFilled(directoryOffset + 80, directoryOffset + 116, compoundFileContainer)
                || !isZeroFilled(directoryOffset + 208, directoryOffset + 244, compoundFileContainer)
                || readUnsignedInt(directoryOffset + 120, compoundFileContainer) != 0
                || readUnsignedInt(directoryOffset + 124, compoundFileContainer) != 0
                || readUnsignedInt(directoryOffset + 252, compoundFileContainer) != 0
                || !isZeroFilled(directoryOffset + 256, directoryOffset + 512, compoundFileContainer)
                || !(readUnsignedInt(directoryOffset + 68, compoundFileContainer) == 0xFFFFFFFFL
                && readUnsignedInt(directoryOffset + 72, compoundFileContainer) == 0xFFFFFFFFL
                && readUnsignedInt(directoryOffset + 76, compoundFileContainer) == 1
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 68, compoundFileContainer) == 0xFFFFFFFFL
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 72, compoundFileContainer) == 0xFFFFFFFFL
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 76, compoundFileContainer) == 0xFFFFFFFFL
                || readUnsignedInt(directoryOffset + 68, compoundFileContainer) == 1
                && readUnsignedInt(directoryOffset + 72, compoundFileContainer) == 0
                && readUnsignedInt(directoryOffset + 76, compoundFileContainer) == 0
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 68, compoundFileContainer) == 0
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 72, compoundFileContainer) == 0
                && readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 76, compoundFileContainer) == 0)
                || !isOneOf(readUnsignedInt(directoryOffset + 116, compoundFileContainer), 0, firstDirectorySector, 0xFFFFFFFEL))
            return null;
        // Workbook stream length, taken from the low 32 bits of its size field; the high half was
        // required to be zero above.
        long recoveredLength = readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 120, compoundFileContainer);
        if (recoveredLength < 32
                || recoveredLength >= 4096
                || recoveredLength > MAX_DOCUMENT_SIZE / 3L * 2L)
            return null;
        // Rounds up to whole sectors; a 1000-byte stream needs (1000 + 511) / 512 = 2 sectors.
        int numStreamSectors = (int) ((recoveredLength + OLE2_SECTOR_SIZE - 1) / OLE2_SECTOR_SIZE);
        // besides the stream, only the FAT and the directory sector are allowed
        if (numSectors != numStreamSectors + 2
                || readUnsignedInt(fatOffset + firstDirectorySector * 4, compoundFileContainer) != 0xFFFFFFFEL
                || readUnsignedInt(fatOffset + firstFatSector * 4, compoundFileContainer) != 0xFFFFFFFDL)
            return null;
        // Tracks visited sectors so that a chain that loops, revisits a sector or runs into the
        // FAT or directory sector is rejected, and so that unused sectors can be found afterwards.
        boolean[] usedSectors = new boolean[numSectors];
        usedSectors[firstFatSector] = true;
        usedSectors[firstDirectorySector] = true;
        // The memory guard is consulted for 12 times the stream length before the stream buffer is
        // allocated.
        new DocumentReadMemoryGuard().checkAllocation(recoveredLength * 3 * 4);
        byte[] recoveredWorkbookStm = new byte[(int) recoveredLength];
        long sector = readUnsignedInt(directoryOffset + OLE2_DIRECTORY_SIZE + 116, compoundFileContainer);
        int numStreamBytes = 0;
        // Walks exactly numStreamSectors links of the FAT chain, starting at the Workbook entry's
        // start sector, copying each sector's bytes into the stream buffer in chain order.
        for (int i = 0; i < numStreamSectors; i++) {
            sector = toSectorIndex(numSectors, sector);
            if (usedSectors[(int) sector]) throw new MalformedDataException();
            usedSectors[(int) sector] = true;
            // Only the last sector can be partial; with a 1000-byte stream the second sector
            // contributes 488 bytes, and its remaining 24 bytes must be zero.
            int numSectorStreamBytes = Math.min(OLE2_SECTOR_SIZE, recoveredWorkbookStm.length - numStreamBytes);
            int nextSectorStart = OLE2_SECTOR_SIZE * (1 + (int) sector);
            System.arraycopy(compoundFileContainer, nextSectorStart, recoveredWorkbookStm, numStreamBytes,
                    numSectorStreamBytes);
            numStreamBytes += numSectorStreamBytes;
            if (numSectorStreamBytes < OLE2_SECTOR_SIZE
                    && !isZeroFilled(nextSectorStart + numSectorStreamBytes, nextSectorStart + OLE2_SECTOR_SIZE,
                    compoundFileContainer))
                throw new MalformedDataException();
            // Reads the FAT entry of the sector just copied; after the final sector this must be
            // end-of-chain, which is checked once the loop ends.
            sector = readUnsignedInt(fatOffset + ((int) sector) * 4, compoundFileContainer);
        }
        // A chain that continues past the expected sector count does not end in end-of-chain here
        // and is rejected.
        if (sector != 0xFFFFFFFEL) return null;
        // Together with the sector count check, this requires that the file contains nothing but
        // the FAT, the directory and the stream.
        for (int s = 0; s < numSectors; s++)
            if (!usedSectors[s]) return null;
        // FAT entries for sector numbers beyond the file must be free or end-of-chain.
        for (int s = numSectors; s < OLE2_FAT_ENTRIES; s++) {
            long fatEntry = readUnsignedInt(fatOffset + s * 4, compoundFileContainer);
            if (!isOneOf(fatEntry, 0xFFFFFFFFL, 0xFFFFFFFEL)) return null;
        }
        return recoveredWorkbookStm;
    }

    /**
     * Accepts only one record layout: workbook BOF, BoundSheet records, one SST, EOF, then for
     * each sheet a BOF, WINDOW2, PANE, one or more LabelSst records and EOF, with nothing after.
     * Returns null or throws on any other layout.
     */
    public static RecoveredWorkbook parseRecoveredData(byte[] recoveredWorkbookStm) throws MalformedDataException {
        // The stream must begin with a BOF whose type is 5, the workbook globals.
        if (!isStreamHeaderAt(0, 5, recoveredWorkbookStm)) return null;
        RecoveredWorkbook out = new RecoveredWorkbook((byte) 18);
        List<SheetEntry> sheets = (ArrayList<SheetEntry>) out.sheets;
        // The 12 bytes after the BOF header are kept as the workbook header; parsing resumes at
        // offset 16.
        out.header = Arrays.copyOfRange(recoveredWorkbookStm, 4, 16);
        HashSet<String> seenLoweredCaseSheetNames = new HashSet<>();
        int pos = 16;
        // Ten bytes cover the record header, the four-byte BOF offset and the two bytes before the
        // name.
        while (pos + 10 <= recoveredWorkbookStm.length) {
            // BoundSheet records
            if (readUnsignedShort(recoveredWorkbookStm, pos) != 0x85) break;
            int nameLength = recoveredWorkbookStm[pos + 9] & 0xFF;
            int recordLength = readUnsignedShort(recoveredWorkbookStm, pos + 2);
            // Names are 1 to 31 bytes, and the record length must be 7 plus the name length, e.g.
            // 12 for a 5-byte name.
            if (nameLength < 1 || nameLength > 31 || recordLength != 6 + 1 + nameLength) return null;
            int nameStart = pos + 10;
            int nameEnd = nameStart + nameLength;
            // The byte before the name length must be zero, and the name must lie inside the
            // stream.
            if (nameEnd > recoveredWorkbookStm.length || recoveredWorkbookStm[pos + 8] != 0) return null;
            byte[] name = Arrays.copyOfRange(recoveredWorkbookStm, nameStart, nameEnd);
            for (byte ch : name) if (ch < ' ' || ch > '~') return null; // IllegalChar or NonAsciiChar
            String nameString = new String(name, StandardCharsets.ISO_8859_1);
            // Names are compared in lower case, so "Data" and "DATA" count as a clash.
            if (!seenLoweredCaseSheetNames.add(nameString.toLowerCase(Locale.ROOT))
                    || nameString.matches(".*[\\\\/?*\\[\\]:].*")) return null; // NameClash or IllegalName
            SheetEntry sheet = new SheetEntry();
            sheet.name = name;
            // The stored offset is cast to int, so values of 2^31 or more become negative; they
            // are rejected later because they cannot equal the cursor.
            sheet.bofOffset = (int) readUnsignedInt(pos + 4, recoveredWorkbookStm);
            sheets.add(sheet);
            if (sheets.size() > 100_000) return null;
            pos = nameEnd;
        }
        // SST record
        if (sheets.isEmpty() || pos + 12 > recoveredWorkbookStm.length
                || readUnsignedShort(recoveredWorkbookStm, pos) != 0xFC) return null;
        // The SST body must be at least 8 bytes, for its two counts, and must end inside the
        // stream.
        int recordLength2 = readUnsignedShort(recoveredWorkbookStm, pos + 2);
        if (recordLength2 < 8
                || recordLength2 > recoveredWorkbookStm.length - 4 - pos) return null;
        int sstStart = pos + 4;
        int sstEnd = sstStart + recordLength2;
        byte[] sstRecord = Arrays.copyOfRange(recoveredWorkbookStm, sstStart, sstEnd);
        out.sstRecord = sstRecord;
        // Offset 0 holds the total string count and offset 4 the number of strings actually stored
        // in the record.
        long numStringsInData = readUnsignedInt(4, sstRecord);
        long numStrings = readUnsignedInt(0, sstRecord);
        // Between 1 and 100,000 stored strings, never more than the total, with the total below
        // 2^31.
        if (numStringsInData < 1 || numStringsInData > numStrings || numStrings > Integer.MAX_VALUE
                || numStringsInData > 100_000)
            throw new MalformedDataException();
        List<String> strings = new ArrayList<>();
        long totalChars = 0;
        int sstPos = 8;
        for (int i = 0; i < numStringsInData; i++) {
            // Each entry needs at least three bytes: a two-byte character count and a one-byte
            // flags field.
            if (sstRecord.length - sstPos < 3) throw new MalformedDataException();
            int numChars = readUnsignedShort(sstRecord, sstPos);
            int flags = sstRecord[sstPos + 2] & 0xFF;
            sstPos += 3;
            // Flags 0 means one byte per character and flags 1 means two, so 10 characters with
            // flags 1 need 20 bytes; any other flag value, including rich-text or extended
            // strings, is rejected.
            if (numChars > Short.MAX_VALUE || flags > 1
                    || numChars * (long)(1 + flags) > sstRecord.length - sstPos)
                throw new MalformedDataException();
            String string;
            try {
                // Decoders set to REPORT throw on bytes that do not decode, which is mapped to
                // MalformedDataException instead of inserting replacement characters.
                string = (flags == 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE)
                        .newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(sstRecord, sstPos, numChars * (1 + flags)))
                        .toString();
            } catch (CharacterCodingException e) {
                throw new MalformedDataException();
            }
            sstPos += numChars * (1 + flags);
            // Only tab, newline and carriage return are allowed below 0x20; surrogates must come
            // as a high-low pair, with the index stepping over the low half.
            for (int j = 0; j < string.length(); j++) {
                char ch = string.charAt(j);
                if (ch == 0x00 || (ch < 0x20 && ch != '\t' && ch != '\n' && ch != '\r'))
                    throw new MalformedDataException();
                if (Character.isHighSurrogate(ch) && (++j >= string.length()
                        || !Character.isLowSurrogate(string.charAt(j))))
                    throw new MalformedDataException();
                if (Character.isLowSurrogate(ch)) throw new MalformedDataException();
            }
            totalChars += string.length();
            // The limit is 4194304 * 16 = 67,108,864 characters across all strings.
            if (totalChars > 4194304 * 16) throw new MalformedDataException(); // TextTooLong
            strings.add(string);
        }
        // The declared strings must use up the SST body exactly, with no trailing bytes.
        if (sstPos != sstRecord.length) throw new MalformedDataException();
        out.strings = strings;
        pos = sstEnd;
        // The globals substream must end with an EOF record of length zero.
        if (!isRecordAt(pos, 0x0A, recoveredWorkbookStm, 0)) return null;
        pos += 4;
        int numCells = 0;
        for (SheetEntry si : sheets) {
            int pos1 = si.bofOffset, pos2 = pos;
            List<byte[]> sheetCells = si.cells;
            // Each sheet's BOF must sit exactly at the offset its BoundSheet record names, so
            // sheets must follow one another in the same order with no gaps. The BOF type must be
            // 16.
            if (pos1 != pos2
                    || !isStreamHeaderAt(pos, 1 + 11 + 4, recoveredWorkbookStm))
                return null;
            // Java evaluates arguments left to right, so pos + 4 uses the old cursor while the
            // compound assignment both ends the slice and advances past the 16-byte BOF; the same
            // pattern is used for the following records.
            si.bof = Arrays.copyOfRange(recoveredWorkbookStm, pos + 4, pos += 4 + 6 + 6);
            if (!isRecordAt(pos, 0x23E, recoveredWorkbookStm, 2 + 8 + 6 + 2))
                return null;
            si.windowInfo = Arrays.copyOfRange(recoveredWorkbookStm, pos + 4, pos += 4 + 2 + 8 + 6 + 2);
            // WINDOW2 must have bit 3 of its option flags set, the frozen-panes bit, and its left
            // column at offset 4 must be at most 255.
            if ((readUnsignedShort(si.windowInfo, 0) & 8) == 0
                    || readUnsignedShort(si.windowInfo, 4) > 255)
                return null;
            if (!isRecordAt(pos, 0x41, recoveredWorkbookStm, 2 + 2 + 2 + 2 + 2))
                return null;
            si.paneInfo = Arrays.copyOfRange(recoveredWorkbookStm, pos + 4, pos += 4 + 2 + 2 + 2 + 2 + 2);
            // PANE split column and left column must be at most 255 and the active pane 0 to 3.
            if (readUnsignedShort(si.paneInfo, 0) > 255
                    || readUnsignedShort(si.paneInfo, 6) > 255
                    || readUnsignedShort(si.paneInfo, 8) > 3)
                return null;
            // Cell keys are 256 * row + column, unique because columns are limited to 255; a
            // second cell at the same position rejects the file.
            HashSet<Integer> usedCellRefs = new HashSet<>();
            for (;;) {
                // LabelSST records
                if (!isRecordAt(pos, 0xFD, recoveredWorkbookStm, 2 + 2 + 2 + 4))
                    break;
                // Each LabelSst body holds row, column, format index and a four-byte string index.
                byte[] cell = Arrays.copyOfRange(recoveredWorkbookStm, pos + 4, pos += 4 + 2 + 2 + 2 + 4);
                int row = readUnsignedShort(cell, 0), col = readUnsignedShort(cell, 2);
                long stringIndex = readUnsignedInt(6, cell);
                // Format index must be 0 and the string index must address a decoded SST string.
                if (col > 255 || readUnsignedShort(cell, 4) != 0
                        || stringIndex >= ((ArrayList<String>) out.strings).size()
                        || !usedCellRefs.add(256 * row + col))
                    return null;
                sheetCells.add(cell);
                // The 100,000-cell limit counts cells across all sheets.
                if (++numCells > 100_000) return null;
            }
            // A sheet with no cells is rejected, and its substream must end with an empty EOF.
            if (sheetCells.isEmpty() || !isRecordAt(pos, 0x0A, recoveredWorkbookStm, 0))
                return null;
            pos += 4;
        }
        // Any bytes after the last sheet's EOF reject the stream.
        return (pos == recoveredWorkbookStm.length) ? out : null;
    }

    /**
     * Produces a BIFF8 Workbook stream whose globals come from a POI-generated template with
     * matching sheet names. The recovered header, BoundSheet names and SST replace the template's
     * own records. One rebuilt substream per sheet is appended, and the BoundSheet offsets are
     * patched once all positions are known.
     */
    public static byte[] buildWorkbookStream(RecoveredWorkbook input) throws MalformedDataException, IOException {
        List<SheetEntry> sheets = (ArrayList<SheetEntry>) input.sheets;
        byte[] templateWorkbookData;
        // The current BIFF8 user password is saved, cleared while the template is serialized, and
        // restored in finally, so a caller's password setting is left as found.
        String previousEncryptionKey = Biff8EncryptionKey.getCurrentUserPassword();
        try (HSSFWorkbook templateWorkbook = new HSSFWorkbook()) {
            // the template is written without a password
            Biff8EncryptionKey.setCurrentUserPassword(null);
            for (SheetEntry si : sheets) {
                templateWorkbook.createSheet(new String(si.name, StandardCharsets.ISO_8859_1));
            }
            // Only the template's globals records are used below; its sheet substreams are dropped
            // when the walk stops at the first EOF.
            templateWorkbookData = templateWorkbook.getBytes();
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(previousEncryptionKey);
        }
        ByteArrayOutputStream workbookStream = new ByteArrayOutputStream();
        List<Integer> placeholderPositions = new ArrayList<>(); // int32 stream offsets of BOF placeholders
        int nextSheetIndex = 0;
        boolean writtenSSTData = false;
        // Walks the template's records by their four-byte headers, copying or replacing each in
        // order.
        for (int pos = 0; pos + 4 <= templateWorkbookData.length;) {
            int sid = readUnsignedShort(templateWorkbookData, pos);
            int size = readUnsignedShort(templateWorkbookData, pos + 2);
            // A record length that runs past the template's end throws instead of reading out of
            // bounds.
            if (size > templateWorkbookData.length - pos - 4) throw new MalformedDataException();
            // The template BOF is replaced by the recovered 12-byte header padded with four zero
            // bytes to a 16-byte body.
            if (sid == 0x0809) {
                byte[] header = (byte[]) input.header;
                byte[] bofData = Arrays.copyOf(header, header.length + 4);
                writeRecord(sid, workbookStream, bofData);
            } else if (sid == 0x85) {
                if (nextSheetIndex >= sheets.size()) throw new MalformedDataException();
                SheetEntry si = sheets.get(nextSheetIndex);
                // Records where the four-byte offset field of this BoundSheet will sit, just after
                // the record header, so it can be patched later.
                placeholderPositions.add(workbookStream.size() + 4);
                // Body layout: four-byte offset left as zero, two zero bytes, name length, a zero
                // flags byte for one-byte characters, then the name.
                byte[] boundSheetData = new byte[6+1+1+si.name.length];
                boundSheetData[6] = (byte) si.name.length;
                System.arraycopy(si.name, 0, boundSheetData, 6+2, si.name.length);
                writeRecord(sid, workbookStream, boundSheetData);
                ++nextSheetIndex;
            } else if (sid == 0xFC) {
                writeRecord(sid, workbookStream, (byte[]) input.sstRecord);
                writtenSSTData = true;
            } else if (sid == 0x0A) {
                // If the template had no SST before its EOF, the recovered SST is inserted just
                // before it.
                if (!writtenSSTData) writeRecord(0xFC, workbookStream, (byte[]) input.sstRecord);
                writeRecord(sid, workbookStream, new byte[0]);
                // Stops at the first EOF, the end of the globals substream.
                break;
            } else if (sid != 0xFF) {
                // All other template records are copied unchanged; EXTSST (0xFF) is left out,
                // since its offsets would describe the template's SST rather than the copied one.
                workbookStream.write(templateWorkbookData, pos, 4+size);
            }
            pos += 4+size;
        }
        // The template must have produced exactly one BoundSheet per recovered sheet.
        if (nextSheetIndex != sheets.size()) throw new MalformedDataException();
        int[] bofPositions = new int[sheets.size()];
        for (int ss = 0; ss < sheets.size(); ++ss) {
            SheetEntry si = sheets.get(ss);
            bofPositions[ss] = workbookStream.size();
            byte[] bofData = Arrays.copyOf(si.bof, si.bof.length + 4);
            writeRecord(0x0809, workbookStream, bofData);
            List<byte[]> sheetCells = si.cells;

            // Start values outside the valid range; each sheet has at least one cell, so the loop
            // always replaces them.
            int firstRow = 65536;
            int firstColumn = 256;
            int lastRow = -1;
            int lastColumn = -1;
            for (byte[] cell : sheetCells) {
                firstRow = Math.min(firstRow, readUnsignedShort(cell, 0));
                lastRow = Math.max(lastRow, readUnsignedShort(cell, 0));
                firstColumn = Math.min(firstColumn, readUnsignedShort(cell, 2));
                lastColumn = Math.max(lastColumn, readUnsignedShort(cell, 2));
            }
            // Cells at (2,1) and (5,3) give first row 2, row bound 6, first column 1, column bound
            // 4; the last two bytes stay zero.
            byte[] dimensionsData = new byte[14];
            writeIntLittleEndian(0, firstRow, dimensionsData); // FirstRow inclusive
            writeIntLittleEndian(4, ++lastRow, dimensionsData); // LastRow exclusive
            dimensionsData[8] = (byte) firstColumn; // FirstColumn inclusive
            dimensionsData[9] = (byte) (firstColumn >>> 8);
            dimensionsData[10] = (byte) ++lastColumn; // LastColumn exclusive
            dimensionsData[11] = (byte) (lastColumn >>> 8);
            writeRecord(0x200, workbookStream, dimensionsData);

            // Cells are written in the order they were parsed, before the window and pane records.
            for (byte[] cell : sheetCells)
                writeRecord(0xFD, workbookStream, cell);

            writeRecord(0x23E, workbookStream, si.windowInfo);
            writeRecord(0x41, workbookStream, si.paneInfo);

            writeRecord(0x0A, workbookStream, new byte[0]);
        }
        byte[] writeWorkbookData = workbookStream.toByteArray();
        // Writes each sheet's BOF position into the offset field of its BoundSheet record, which
        // is known only after all sheets are written.
        for (int ss = 0; ss < sheets.size(); ++ss) {
            writeIntLittleEndian(placeholderPositions.get(ss), bofPositions[ss], writeWorkbookData);
        }
        return writeWorkbookData;
    }

    /**
     * Throws MalformedDataException unless POI reads back the same sheet count and names, every
     * recovered cell with the same string and style index 0, no extra cells, identical WINDOW2
     * bodies, matching frozen panes and the same shared strings.
     */
    public static void verifyWorkbook(byte[] recoveredFile, RecoveredWorkbook recoveredWorkbook)
            throws MalformedDataException, IOException {
        // POIFSFileSystem nodes are kept by the true argument while the workbook is read from the
        // root directory.
        try (POIFSFileSystem recoveredCompoundFile = new POIFSFileSystem(new ByteArrayInputStream(recoveredFile));
             HSSFWorkbook recoveredWorkbookObject = new HSSFWorkbook(recoveredCompoundFile.getRoot(), true)) {
            List<SheetEntry> sheets = (ArrayList<SheetEntry>) recoveredWorkbook.sheets;
            if (recoveredWorkbookObject.getNumberOfSheets() != sheets.size())
                throw new MalformedDataException();
            int numCells = 0, expectedNumCells = 0;
            for (int ss = 0; ss < sheets.size(); ++ss) {
                SheetEntry si = sheets.get(ss);
                HSSFSheet sheet = recoveredWorkbookObject.getSheetAt(ss);
                if (!sheet.getSheetName().equals(new String(si.name, StandardCharsets.ISO_8859_1))) {
                    throw new MalformedDataException();
                }
                // Each recovered cell must exist as a string cell with style index 0 holding the
                // SST string its index names.
                for (byte[] ci : si.cells) {
                    HSSFRow row = sheet.getRow(readUnsignedShort(ci, 0));
                    HSSFCell cell = row == null ? null : row.getCell(readUnsignedShort(ci, 2));
                    if (cell == null || cell.getCellType() != CellType.STRING
                            || cell.getCellStyle().getIndex() != 0
                            || !cell.getStringCellValue().equals(
                            ((ArrayList<String>) recoveredWorkbook.strings).get((int) readUnsignedInt(6, ci))))
                        throw new MalformedDataException();
                }
                // Counts every cell POI returns, so cells POI created beyond the recovered ones
                // make the totals differ below.
                for (Iterator<Row> rowIter = sheet.rowIterator(); rowIter.hasNext(); ) {
                    Row row = rowIter.next();
                    for (Cell cell : row) ++numCells;
                }
                InternalSheet internalSheet = sheet.getSheet();
                StandardRecord windowInfoRecord = internalSheet.getWindowTwo();
                // serialize writes the four-byte header as well, which is why the comparison
                // starts at offset 4.
                byte[] recordData = new byte[windowInfoRecord.getRecordSize()];
                windowInfoRecord.serialize(0, recordData);
                if (!Arrays.equals(si.windowInfo, Arrays.copyOfRange(recordData, 4, recordData.length)))
                    throw new MalformedDataException();
                PaneInformation paneInformation;
                // A sheet without a PANE record gets no pane information and fails the check
                // below.
                int paneIndex = internalSheet.findFirstRecordLocBySid((short) 0x41);
                PaneRecord paneRecord = paneIndex < 0 ? null : (PaneRecord) internalSheet.getRecords().get(paneIndex);
                if (paneRecord == null) {
                    paneInformation = null;
                } else {
                    short topRow = paneRecord.getX();
                    short leftColumn = paneRecord.getY();
                    short bottomRow = paneRecord.getTopRow();
                    short rightColumn = paneRecord.getLeftColumn();
                    byte activePane = (byte) paneRecord.getActivePane();
                    paneInformation = new PaneInformation(topRow, leftColumn, bottomRow, rightColumn, activePane,
                            internalSheet.getWindowTwo().getFreezePanes());
                }
                // The five PANE fields read back must equal the original body at offsets 0, 2, 4,
                // 6 and 8, and the pane must be frozen.
                if (paneInformation == null || !paneInformation.isFreezePane()
                        || paneInformation.getVerticalSplitPosition() != readUnsignedShort(si.paneInfo, 0)
                        || paneInformation.getHorizontalSplitPosition() != readUnsignedShort(si.paneInfo, 2)
                        || paneInformation.getHorizontalSplitTopRow() != readUnsignedShort(si.paneInfo, 4)
                        || paneInformation.getVerticalSplitLeftColumn() != readUnsignedShort(si.paneInfo, 6)
                        || paneInformation.getActivePane() != readUnsignedShort(si.paneInfo, 8))
                    throw new MalformedDataException();
            }
            for (SheetEntry si : sheets) {
                expectedNumCells += si.cells.size();
            }
            if (numCells != expectedNumCells)
                throw new MalformedDataException();
            // Compares each SST string by index, in the same order as the parsed list.
            for (int ss = 0; ss < ((ArrayList<String>) recoveredWorkbook.strings).size(); ++ss) {
                if (!recoveredWorkbookObject.getWorkbook().getSSTString(ss).getString().equals(((ArrayList<String>) recoveredWorkbook.strings).get(ss)))
                    throw new MalformedDataException();
            }
        }
    }

    /**
     * Requires at least 16 bytes from position and a BOF record with length 16, BIFF8 version
     * 0x0600 and the given type (5 for workbook globals, 16 for a sheet).
     */
    public static boolean isStreamHeaderAt(int position, int versionNumber, byte[] recoveredWorkbookStm) {
        return position >= 0
                && recoveredWorkbookStm.length - position >= 16
                && readUnsignedShort(recoveredWorkbookStm, position) == 0x0809
                && readUnsignedShort(recoveredWorkbookStm, position + 2) == 16
                && readUnsignedShort(recoveredWorkbookStm, position + 4) == 0x0600
                && readUnsignedShort(recoveredWorkbookStm, position + 6) == versionNumber;
    }

    /**
     * Matches a record whose header has the given sid and exactly dataSize as its length, with the
     * whole body inside the array.
     */
    public static boolean isRecordAt(int position, int sid, byte[] recoveredWorkbookStm, int dataSize) {
        return position >= 0 && recoveredWorkbookStm.length - position >= 4+dataSize
                && readUnsignedShort(recoveredWorkbookStm, position) == sid
                && readUnsignedShort(recoveredWorkbookStm, position + 2) == dataSize;
    }

    /**
     * "Root Entry" plus a NUL is 11 UTF-16LE characters, so the length field at offset 64 must be
     * 22 and bytes 22 to 63 must be zero.
     */
    public static boolean matchesDirectoryName(String expectedName, int directoryOffset,
                                               byte[] compoundFileContainer) {
        // directory entry names are stored NUL-terminated in UTF-16LE
        byte[] encodedName = expectedName.concat("\0").getBytes(StandardCharsets.UTF_16LE);
        int directoryNameSizeOffset = directoryOffset + 64;
        if (readUnsignedShort(compoundFileContainer, directoryNameSizeOffset) != encodedName.length)
            return false;
        for (int i = 0; i < encodedName.length; i++)
            if (compoundFileContainer[directoryOffset + i] != encodedName[i]) return false;
        return isZeroFilled(directoryOffset + encodedName.length, directoryNameSizeOffset,
                compoundFileContainer);
    }

    /**
     * The parameter is the upper bound; callers pass the number of sectors after the header, and
     * anything outside 0 to bound-1 throws.
     */
    public static int toSectorIndex(int numStreamSectors, long sectorIndex) throws MalformedDataException {
        if (sectorIndex < 0 || sectorIndex >= numStreamSectors)
            throw new MalformedDataException();
        return (int) sectorIndex;
    }

    /**
     * Byte arguments are sign-extended when widened to long, so a byte 0x80 becomes -128 and
     * matches neither 0 nor 1.
     */
    public static boolean isOneOf(long n, long... values) {
        for (long otherN : values) if (n == otherN) return true;
        return false;
    }

    /**
     * Writes the sid and body length little-endian; ByteArrayOutputStream.write(int) keeps only
     * the low 8 bits, so just the low 16 bits of each value are written.
     */
    public static void writeRecord(int sid, ByteArrayOutputStream workbookStream, byte[] data) throws IOException {
        workbookStream.write(sid);
        workbookStream.write(sid >>> 8);
        workbookStream.write(data.length);
        workbookStream.write(data.length >>> 8);
        workbookStream.write(data);
    }

    /**
     * Overwrites four bytes at pos with x in little-endian order, lowest byte first.
     */
    public static void writeIntLittleEndian(int pos, int x, byte[] recoveredWorkbookStm) {
        for (int i = 0; i < 4; ++i) recoveredWorkbookStm[pos+i] = (byte) (x >>> 8*i);
    }

    /**
     * Combines two bytes little-endian into a value from 0 to 65535; masking with 0xFF stops sign
     * extension of the stored bytes.
     */
    public static int readUnsignedShort(byte[] recoveredWorkbookStm, int offset) {
        int result = 0;
        result |= recoveredWorkbookStm[offset] & 0xFF;
        result |= (recoveredWorkbookStm[offset + 1] & 0xFF) << 8;
        return result;
    }

    /**
     * Returns a long so that values such as 0xFFFFFFFE stay positive (4294967294) and can be
     * compared with the long constants used above.
     */
    public static long readUnsignedInt(int pos, byte[] recoveredWorkbookStm) {
        long n = 0;
        for (int i = 0, j = pos; i < 4; i++, j++)
            n |= (recoveredWorkbookStm[j] & 0xFFL) << 8 * i;
        return n;
    }

    /**
     * The second parameter is an exclusive end offset, not a length; isZeroFilled(34, 40, b)
     * checks six bytes.
     */
    public static boolean isZeroFilled(int offset, int len, byte[] recoveredWorkbookStm) {
        while (offset < len)
            if (recoveredWorkbookStm[offset++] != 0)
                return false;
        return true;
    }

    /**
     * A trailing Throwable argument is passed to Log.d as well. The format string is applied only
     * when there is an argument besides a lone Throwable, so a single Throwable leaves it
     * unformatted. isLoggable sees the tag before the "cn_" prefix is added.
     */
    public static void logDebug(String tag, String format, final Object... args) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Throwable t = (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) ? null : (Throwable) args[args.length - 1];
            if (t == null && args.length > 0 || args.length > 1)
                format = String.format(Locale.US, format, args);
            tag = "cn_" + tag;
            if (t != null) Log.d(tag, format, t);
            else Log.d(tag, format);
        }
    }

    /**
     * Same argument handling as logDebug, logging at verbose level through Log.v.
     */
    public static void logVerbose(String tag, String format, final Object... args) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Throwable t = (args.length == 0 || !(args[args.length - 1] instanceof Throwable)) ? null : (Throwable) args[args.length - 1];
            if (t == null && args.length > 0 || args.length > 1)
                format = String.format(Locale.US, format, args);
            tag = "cn_" + tag;
            if (t != null) Log.v(tag, format, t);
            else Log.v(tag, format);
        }
    }
}
