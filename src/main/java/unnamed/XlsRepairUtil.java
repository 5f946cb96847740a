package unnamed;

import android.content.Context;
import android.content.Intent;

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
import java.util.Locale;

import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.hssf.model.InternalSheet;
import org.apache.poi.hssf.record.PaneRecord;
import org.apache.poi.hssf.record.Record;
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
 * Rebuilds simple xls files: reads the "Workbook" stream of a small compound file, rewrites it around freshly
 * generated globals and verifies the result by parsing it back with poi.
 */
public abstract class XlsRepairUtil {

    // Checks if the value is included as one of the set
    public static boolean isAnyOf(long value, long ... set) {
        for (long s: set) {
            if (value == s) return true;
        }
        return false;
    }

    public static int readUShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    public static long readUInt(byte[] bytes, int offset) {
        long output = bytes[offset] & 0xFFL;
        output |= (bytes[offset + 1] & 0xFFL) << 8;
        output |= (bytes[offset + 2] & 0xFFL) << 16;
        output |= (bytes[offset + 3] & 0xFFL) << 24;
        return output;
    }

    public static void writeIntLE(int destOffset, int data, byte[] destination) {
        for (int i = 0; i < 4; i++) {
            destination[destOffset + i] = (byte) (data >>> (i << 3));
        }
    }

    public static boolean isZeroRange(int fromIncl, int toExcl, byte[] data) {
        for (int i = fromIncl; i < toExcl; i++) {
            if (data[i] != 0) return false;
        }
        return true;
    }

    public static boolean checkRecordHeader(int startOffset, int sid, byte[] data) {
        return startOffset >= 0
            && (data.length - startOffset) >= 16
                && readUShort(data, startOffset) == 2057
                && readUShort(data, startOffset + 2) == 16
                && readUShort(data, startOffset + 4) == 1536
                && readUShort(data, startOffset + 6) == sid;
    }

    // Heavily restricted, minimal xls CFB reader. It will only:
    //   * successfully load known inputs that are likely valid
    //   * refuse to load unexpected/corrupt/malicious inputs and by default return null
    public static byte[] extractWorkbookStream(byte[] file) throws CorruptDocumentException {
        if (file.length < 2048 || file.length > 1024*1024*48 || file.length % 512 != 0) {
            return null;
        }

        byte[] signature = new byte[] { (byte) 0xD0, (byte) 0xCF, (byte) 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, (byte) 0x1A, (byte) 0xE1 };
        for (int i = 0; i < signature.length; i++) {
            if (file[i] != signature[i]) {
                return null;
            }
        }

        // recognize the header if it contains (or doesn't contain) certain known values
        if (!(readUShort(file, 24) == 0x003E
            && readUShort(file, 26) == 0x0003
            && readUShort(file, 28) == 0xFFFE
            && readUShort(file, 30) == 0x0009
            && readUShort(file, 32) == 6
            && isZeroRange(34, 40, file)
            && readUInt(file, 40) == 0
            && readUInt(file, 44) == 1
            && readUInt(file, 52) == 0
            && readUInt(file, 64) == 0
            && readUInt(file, 72) == 0
            && isAnyOf(readUInt(file, 56), 0, 4096)
            && isAnyOf(readUInt(file, 60), 0, 0xFFFFFFFEL)
            && isAnyOf(readUInt(file, 68), 0xFE, 0xFFFFFFFEL)
            && isZeroRange(8, 24, file))) {
            return null;
        }

        int sectorSize = 512;
        int sectorCount = file.length/sectorSize - 1;

        // directory and fat sectors must exist and can't be equal
        final int dirSector = toSectorIndex(sectorCount, readUInt(file, 48));
        final int fatSector = toSectorIndex(sectorCount, readUInt(file, 76));
        if (dirSector == fatSector) {
            return null;
        }

        // fat supports only one sector
        if (sectorCount > 128) {
            return null;
        }

        // remaining DIFAT entries must be 0 or -1
        for (int i = 80; i < 512; i += 4) {
            if (!isAnyOf(readUInt(file, i), 0, 0xFFFFFFFFL)) {
                return null;
            }
        }

        int directoryPosition = 512 + 512*dirSector;
        int fatPosition = 512 + 512*fatSector;
        // directory sector must contain a root and workbook directory entry
        if (!(checkDirectoryName("Root Entry", directoryPosition, file)
                && file[directoryPosition + 66] == 5
                && isAnyOf(file[directoryPosition + 67], 0, 1)
                && checkDirectoryName("Workbook", directoryPosition+128, file)
                && file[directoryPosition + 66 + 128] == 2
                && isAnyOf(file[directoryPosition + 67 + 128], 0, 1)
                && isZeroRange(directoryPosition + 80, directoryPosition + 116, file)
                && isZeroRange(directoryPosition + 208, directoryPosition + 244, file)
                && readUInt(file, directoryPosition + 120) == 0
                && readUInt(file, directoryPosition + 124) == 0
                && readUInt(file, directoryPosition + 252) == 0
                && isZeroRange(directoryPosition + 256, directoryPosition + 512, file))) {
            return null;
        }

        // the sibling/child links of both entries must follow one of the two accepted layouts
        boolean childLayout = readUInt(file, directoryPosition + 68) == 0xFFFFFFFFL
                && readUInt(file, directoryPosition + 72) == 0xFFFFFFFFL
                && readUInt(file, directoryPosition + 76) == 1
                && readUInt(file, directoryPosition + 196) == 0xFFFFFFFFL
                && readUInt(file, directoryPosition + 200) == 0xFFFFFFFFL
                && readUInt(file, directoryPosition + 204) == 0xFFFFFFFFL;
        boolean siblingLayout = readUInt(file, directoryPosition + 68) == 1
                && readUInt(file, directoryPosition + 72) == 0
                && readUInt(file, directoryPosition + 76) == 0
                && readUInt(file, directoryPosition + 196) == 0
                && readUInt(file, directoryPosition + 200) == 0
                && readUInt(file, directoryPosition + 204) == 0;
        if ((!childLayout && !siblingLayout)
                || !isAnyOf(readUInt(file, directoryPosition + 116), 0, dirSector, 0xFFFFFFFEL)) {
            return null;
        }

        // workbook stream must fit in the cfb and be of a supported size
        long workbookSize = readUInt(file, directoryPosition + 248);
        if (workbookSize < 32 || workbookSize >= 4096 || workbookSize > 1024*1024*32) {
            return null;
        }
        int workbookSectorCount = (int) ((workbookSize + sectorSize-1) / sectorSize);
        if (sectorCount != workbookSectorCount + 2) {
            return null;
        }

        // directory and fat sectors must be marked as such in the fat
        if (readUInt(file, fatPosition + 4*dirSector) != 0xFFFFFFFEL
                || readUInt(file, fatPosition + 4*fatSector) != 0xFFFFFFFDL) {
            return null;
        }

        // --- NOW, we read the "workbook" stream ---

        boolean[] usedSectors = new boolean[sectorCount];
        usedSectors[fatSector] = true;
        usedSectors[dirSector] = true;

        // read the sector chain for the workbook content
        new DocumentReadMemoryGuard().checkAllocation(12L * workbookSize);
        byte[] output = new byte[(int) workbookSize];
        long currentSector = readUInt(file, directoryPosition + 244);
        int writeOffset = 0;
        for (int i = 0; i < workbookSectorCount; i++) {
            int currentSectorI = toSectorIndex(sectorCount, currentSector);
            if (usedSectors[currentSectorI]) {
                throw new CorruptDocumentException();
            }
            usedSectors[currentSectorI] = true;
            int disposition = Math.min(512, output.length - writeOffset);
            int srcOffs = sectorSize + sectorSize * currentSectorI;
            System.arraycopy(file, srcOffs, output, writeOffset, disposition);
            writeOffset += disposition;
            if (disposition < 512 && !isZeroRange(srcOffs + disposition, srcOffs + sectorSize, file)) {
                throw new CorruptDocumentException();
            }
            currentSector = readUInt(file, fatPosition + currentSectorI * 4);
        }

        // the chain must end here and every sector must be in use
        if (currentSector != 0xFFFFFFFEL) {
            return null;
        }
        for (int i = 0; i < usedSectors.length; i++) {
            if (!usedSectors[i]) {
                return null;
            }
        }

        // the rest of the fat up to 128 entries must be free or end-of-chain
        for (int i = sectorCount; i < 128; i++) {
            if (!isAnyOf(readUInt(file, fatPosition + i * 4), 0xFFFFFFFFL, 0xFFFFFFFEL)) {
                return null;
            }
        }

        return output;
    }

    // Checks that the directory entry at the given offset carries the given name
    public static boolean checkDirectoryName(String name, int offset, byte[] file) {
        byte[] bytes = (name + "\u0000").getBytes(StandardCharsets.UTF_16LE);
        if (readUShort(file, offset + 64) != bytes.length) return false;
        for (int i = 0; i < bytes.length; i++) if (file[offset + i] != bytes[i]) return false;
        return isZeroRange(offset + bytes.length, offset + 64, file);
    }

    // Parses a workbook stream into its parts; returns null for anything outside the expected layout.
    public static SheetBundle parseBundle(byte[] document) throws CorruptDocumentException {
        if (!checkRecordHeader(0, 5, document)) return null;
        SheetBundle output = new SheetBundle((byte) 18);
        ArrayList<SheetEntry> sheets = (ArrayList<SheetEntry>) output.sheets;

        output.prefix = Arrays.copyOfRange(document, 4, 16);

        HashSet<String> sheetNames = new HashSet<>();
        int cursor = 16;
        while (cursor + 10 <= document.length && readUShort(document, cursor) == 0x85) {
            int nameLen = document[cursor + 9] & 0xFF;
            int boundsecLen = readUShort(document, cursor + 2);
            int offsetCursor = cursor + 4;
            if (nameLen < 1 || nameLen > 31 || boundsecLen != nameLen + 7) {
                return null;
            }
            int newCursor = cursor + 10 + nameLen;
            if (newCursor > document.length) {
                return null;
            }
            cursor += 8;
            if (document[cursor] != 0) {
                return null;
            }
            byte[] nameBytes = Arrays.copyOfRange(document, cursor + 2, cursor + 2 + nameLen);
            for (byte b : nameBytes) {
                if ((b & 0xFF) < 32 || (b & 0xFF) > 126) {
                    return null;
                }
            }
            String name = new String(nameBytes, StandardCharsets.ISO_8859_1);
            if (!sheetNames.add(name.toLowerCase(Locale.ROOT)) || name.matches(".*[\\\\/?*\\[\\]:].*")) {
                return null;
            }
            SheetEntry sheetEntry = new SheetEntry();
            sheetEntry.name = nameBytes;
            sheetEntry.offset = (int) readUInt(document, offsetCursor);
            sheets.add(sheetEntry);
            if (sheets.size() > 100_000) {
                return null;
            }
            cursor = newCursor;
        }

        if (sheets.isEmpty()) {
            return null;
        }

        if (cursor + 12 > document.length || !(document[cursor] == (byte) 0xFC && document[cursor+1] == 0)) {
            return null;
        }
        int length = readUShort(document, cursor+2);
        if (length < 8 || length > (document.length-cursor-4)) {
            return null;
        }
        cursor += 4;
        byte[] sharedStringsRaw = Arrays.copyOfRange(document, cursor, cursor + length);
        output.globals = sharedStringsRaw;
        // vv  check shared strings table vv
        long count = readUInt(sharedStringsRaw, 0);
        long unique = readUInt(sharedStringsRaw, 4);
        if (unique < 1 || unique > count || count > Integer.MAX_VALUE || unique > 100_000) {
            throw new CorruptDocumentException();
        }
        ArrayList<String> strings = new ArrayList<>();
        long totalTextLength = 0;
        int position = 8;
        for (int i = 0; i < unique; i++) {
            if (sharedStringsRaw.length - position < 3) {
                throw new CorruptDocumentException();
            }
            int charCount = readUShort(sharedStringsRaw, position);
            int flags = sharedStringsRaw[position+2] & 0xFF;
            position += 3;
            if (charCount > 0x7FFF || flags > 1 || ((long) charCount) * (flags + 1) > sharedStringsRaw.length - position) {
                throw new CorruptDocumentException();
            }
            String decodedString;
            try {
                decodedString = (flags == 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16LE).newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(sharedStringsRaw, position, charCount * (flags+1)))
                        .toString();
                position += charCount * (flags+1);
            } catch (CharacterCodingException e) {
                throw new CorruptDocumentException();
            }
            for (int j = 0; j < decodedString.length(); j++) {
                char c = decodedString.charAt(j);
                if (c == 0 || (c < 32 && c != 9 && c != 10 && c != 13)) {
                    throw new CorruptDocumentException();
                }
                // DO NOT allow unpaired surrogates
                if (Character.isHighSurrogate(c)) {
                    j++;
                    if (j >= decodedString.length() || !Character.isLowSurrogate(decodedString.charAt(j))) {
                        throw new CorruptDocumentException();
                    }
                } else if (Character.isLowSurrogate(c)) {
                    throw new CorruptDocumentException();
                }
            }
            totalTextLength += decodedString.length();
            if (totalTextLength > 64*1024*1024) {
                throw new CorruptDocumentException();
            }
            strings.add(decodedString);
        }
        if (position != sharedStringsRaw.length) {
            throw new CorruptDocumentException();
        }
        output.strings = strings;
        cursor += length;
        // ^^  check shared strings table ^^
        if (!checkRecordAt(cursor, 0xA, document, 0)) {
            return null;
        }
        cursor += 4;
        // counted over all sheets
        int cellCount = 0;
        for (SheetEntry sheetEntry : sheets) {
            int sheetOffset = sheetEntry.offset;
            ArrayList<byte[]> cells = sheetEntry.cells;
            if (sheetOffset != cursor || !checkRecordHeader(cursor, 16, document)) {
                return null;
            }
            sheetEntry.header = Arrays.copyOfRange(document, cursor + 4, cursor + 16);
            cursor += 16;
            if (!checkRecordAt(cursor, 0x23E, document, 18)) {
                return null;
            }
            sheetEntry.props = Arrays.copyOfRange(document, cursor + 4, cursor + 18 + 4);
            cursor += 18 + 4;
            if (!checkRecordAt(cursor, 0x41, document, 10)) {
                return null;
            }
            sheetEntry.view = Arrays.copyOfRange(document, cursor + 4, cursor + 10 + 4);
            cursor += 10 + 4;
            if (
                    (readUShort(sheetEntry.props, 0) & 0x8) == 0
                    || readUShort(sheetEntry.props, 4) > 255
                    || readUShort(sheetEntry.view, 0) > 255
                    || readUShort(sheetEntry.view, 6) > 255
                    || readUShort(sheetEntry.view, 8) > 3
            ) {
                return null;
            }
            HashSet<Integer> cellPositions = new HashSet<>();
            while (checkRecordAt(cursor, 0xFD, document, 10)) {
                byte[] cell = Arrays.copyOfRange(document, cursor + 4, cursor + 10 + 4);
                int row = readUShort(cell, 0);
                int col = readUShort(cell, 2);
                long sharedStringIndex = readUInt(cell, 6);
                if (col > 255 || readUShort(cell, 4) != 0 || sharedStringIndex >= strings.size() || !cellPositions.add((row << 8) + col)) {
                    return null;
                }
                cells.add(cell);
                cursor += 10 + 4;
                if (++cellCount > 100_000) {
                    return null;
                }
            }
            if (cells.isEmpty() || !checkRecordAt(cursor, 0xA, document, 0)) {
                return null;
            }
            cursor += 4;
        }
        if (cursor != document.length) {
            return null;
        }
        return output;
    }

    public static void writeRecord(int sid, ByteArrayOutputStream output, byte[] data) {
        output.write(sid & 0xFF);
        output.write((sid >>> 8) & 0xFF);
        output.write(data.length & 0xFF);
        output.write((data.length >>> 8) & 0xFF);
        output.write(data, 0, data.length);
    }

    // Renders a SheetBundle into a xls stream suitable for the "Workbook" stream.
    public static byte[] serialize(SheetBundle bundler) throws CorruptDocumentException, IOException {
        String keyBackup = Biff8EncryptionKey.getCurrentUserPassword();
        byte[] workbook;
        ArrayList<SheetEntry> sheets;
        // the globals are generated without a password; the previous one is restored afterwards
        try (HSSFWorkbook globalsWorkbook = new HSSFWorkbook()) {
            Biff8EncryptionKey.setCurrentUserPassword(null);
            sheets = (ArrayList<SheetEntry>) bundler.sheets;
            for (SheetEntry sheetNamer : sheets) {
                String name = new String(sheetNamer.name, StandardCharsets.ISO_8859_1);
                globalsWorkbook.a0(name);
            }
            workbook = globalsWorkbook.b0();
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(keyBackup);
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        ArrayList<Integer> boundsheetOffsetFixups = new ArrayList<>();

        // Rewrite globals, patch in the saved records
        {
            int readPos = 0;
            boolean globalsPlaced = false;
            int boundsheetsPlaced = 0;
            while (readPos + 4 <= workbook.length) {
                int sid = readUShort(workbook, readPos);
                int size = readUShort(workbook, readPos + 2);
                if (size > workbook.length - readPos - 4) {
                    throw new CorruptDocumentException();
                }
                if (sid == 0x809) {
                    // saved BOF fields, followed by four zero bytes
                    byte[] prefix = (byte[]) bundler.prefix;
                    byte[] bof = new byte[prefix.length + 4];
                    System.arraycopy(prefix, 0, bof, 0, prefix.length);
                    writeRecord(0x809, output, bof);
                    readPos += 4 + size;
                    continue;
                }
                if (sid == 0x85) {
                    if (boundsheetsPlaced >= sheets.size()) {
                        throw new CorruptDocumentException();
                    }
                    SheetEntry sheet = sheets.get(boundsheetsPlaced);
                    // we will fix this place later
                    boundsheetOffsetFixups.add(output.size() + 4);
                    byte[] bs = sheet.name;
                    byte[] boundsheetHeader = new byte[8 + bs.length];
                    boundsheetHeader[6] = ((byte) bs.length);
                    System.arraycopy(bs, 0, boundsheetHeader, 8, bs.length);
                    writeRecord(0x85, output, boundsheetHeader);
                    boundsheetsPlaced++;
                    readPos += 4 + size;
                    continue;
                }
                if (sid == 0xFC) {
                    writeRecord(0xFC, output, (byte[]) bundler.globals);
                    globalsPlaced = true;
                    readPos += 4 + size;
                    continue;
                }

                if (sid == 0xA) {
                    if (!globalsPlaced) {
                        writeRecord(0xFC, output, (byte[]) bundler.globals);
                    }
                    writeRecord(0xA, output, new byte[0]);
                    break;
                }

                if (sid != 0xFF) { // 0xFF records are dropped
                    output.write(workbook, readPos, size + 4);
                }
                readPos += 4 + size;
            }
            if (boundsheetsPlaced != sheets.size()) {
                throw new CorruptDocumentException();
            }
        }

        int[] sheetOffsets = new int[sheets.size()];
        for (int sheetIndex = 0; sheetIndex < sheets.size(); sheetIndex++) {
            SheetEntry sheet = sheets.get(sheetIndex);
            // remember where the sheet starts for the boundsheet fixup
            sheetOffsets[sheetIndex] = output.size();
            byte[] header = sheet.header;
            ArrayList<byte[]> cells = sheet.cells;
            {
                byte[] output2 = new byte[header.length + 4];
                byte[] size = new byte[4];
                System.arraycopy(size, 0, output2, header.length, 4);
                System.arraycopy(header, 0, output2, 0, header.length);
                header = output2;
            }
            writeRecord(2057, output, header);
            int min_row = 1<<16;
            int max_row = -1;
            int min_col = 1<<8;
            int max_col = -1;
            for (byte[] cell : cells) {
                int row = readUShort(cell, 0);
                int col = readUShort(cell, 2);
                min_row = Math.min(min_row, row);
                max_row = Math.max(max_row, row);
                min_col = Math.min(min_col, col);
                max_col = Math.max(max_col, col);
            }
            byte[] dims = new byte[14];
            writeIntLE(0, min_row, dims);
            writeIntLE(4, max_row+1, dims);
            dims[8] = (byte) min_col;
            dims[9] = (byte) (min_col>>>8);
            dims[10] = (byte) (max_col+1);
            dims[11] = (byte) (max_col+1>>>8);
            writeRecord(0x200, output, dims);
            for (byte[] cell : cells) {
                writeRecord(253, output, cell);
            }
            writeRecord(0x23E, output, sheet.props);
            writeRecord(0x41, output, sheet.view);
            writeRecord(0xA, output, new byte[0]);
        }


        byte[] result = output.toByteArray();

        for (int e = 0; e < sheets.size(); e++) {
            writeIntLE(boundsheetOffsetFixups.get(e), sheetOffsets[e], result);
        }

        return result;
    }

    /**
     * Rebuilds an xls file from the records this class understands and verifies the result with poi.
     *
     * @param file - an input excel file
     * @return the rebuilt excel file, or null if the input was not recognised or the result failed verification.
     */
    public static byte[] repairWorkbook(byte[] file) throws IOException {
        try {

            byte[] workbook = extractWorkbookStream(file);
            if (workbook == null) return null;

            SheetBundle bundle = parseBundle(workbook);
            if (bundle == null) return null;

            byte[] cleanWorkbook = serialize(bundle);

            byte[] cleanFile;
            try (POIFSFileSystem fs = new POIFSFileSystem()) {
                fs.j(new ByteArrayInputStream(cleanWorkbook), "Workbook");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                fs.p(output);
                cleanFile = output.toByteArray();

                CfbStructureVerifier.validate(cleanFile);
                verifyWorkbook(cleanFile, bundle);
            }

            return cleanFile;

        } catch (DocumentMemoryGuardException exception) {
            throw exception;
        } catch (CorruptDocumentException | RuntimeException exception) {
            return null;
        }
    }

    // check that poi parsers recover the same values, and that the chunks we recognize are clean
    public static void verifyWorkbook(byte[] document, SheetBundle bundler) throws CorruptDocumentException, IOException {
        try (POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(document));
             HSSFWorkbook workbook = new HSSFWorkbook(fs.n(), true)
        ) {
            ArrayList<SheetEntry> sheets = (ArrayList<SheetEntry>) bundler.sheets;
            ArrayList<String> strings = (ArrayList<String>) bundler.strings;

            // check #1, if we lost any sheet mappings
            if (workbook.g.size() != sheets.size()) throw new CorruptDocumentException();

            int performedCellChecks = 0;

            for (int i = 0; i < sheets.size(); i++) {

                // check #2, if the sheet name deviates
                SheetEntry row = sheets.get(i);
                HSSFSheet sheet = workbook.d0(i);
                String name = sheet.getSheetName();
                InternalSheet internalSheet = sheet.a;
                if (!name.equals(new String(row.name, StandardCharsets.ISO_8859_1))) {
                    throw new CorruptDocumentException();
                }
                // check #3, every saved cell must come back as a string cell with the default style and the same text
                ArrayList<byte[]> cells = row.cells;
                for (byte[] cell : cells) {
                    HSSFRow poiRow = sheet.e(readUShort(cell, 0));
                    HSSFCell poiCell = poiRow == null ? null : poiRow.getCell(readUShort(cell, 2));
                    if (poiCell == null || poiCell.c != CellType.STRING || poiCell.getCellStyle().b != 0
                            || !poiCell.getStringCellValue().equals(strings.get((int) readUInt(cell, 6)))) {
                        throw new CorruptDocumentException();
                    }
                }
                // check #4, count every cell poi sees, compared against the saved cells below
                Iterator<Row> poiRowIterator = sheet.k1();
                while (poiRowIterator.hasNext()) {
                    for (Cell ignored : poiRowIterator.next()) performedCellChecks++;
                }
                // check #5, the WINDOW2 record must match the saved one
                StandardRecord formatRecord = internalSheet.f;
                byte[] rawProps = new byte[formatRecord.a()];
                formatRecord.h(0, rawProps);
                if (!Arrays.equals(row.props, Arrays.copyOfRange(rawProps, 4, rawProps.length))) throw new CorruptDocumentException();

                // check #6, the pane must be frozen and match the saved one
                int paneIndex = internalSheet.d((short) 0x41);
                PaneRecord paneRecord = (PaneRecord) (paneIndex < 0 ? null : (Record) internalSheet.a.get(paneIndex));
                PaneInformation paneInfo;
                if (paneRecord == null) {
                    paneInfo = null;
                } else {
                    short x = paneRecord.a;
                    short y = paneRecord.b;
                    short topRow = paneRecord.c;
                    short leftColumn = paneRecord.d;
                    byte activePane = (byte) paneRecord.e;
                    WindowTwoRecord windowTwo = internalSheet.f;
                    boolean frozen = WindowTwoRecord.k.b(windowTwo.a);
                    paneInfo = new PaneInformation(x, y, topRow, leftColumn, activePane, frozen);
                }
                if (paneInfo == null || !paneInfo.f
                        || paneInfo.a != readUShort(row.view, 0)
                        || paneInfo.b != readUShort(row.view, 2)
                        || paneInfo.c != readUShort(row.view, 4)
                        || paneInfo.d != readUShort(row.view, 6)
                        || paneInfo.e != readUShort(row.view, 8)
                ) {
                    throw new CorruptDocumentException();
                }
            }
            // check #7 count the raw cells against what the library observed
            {
                int rawCellCount = 0;
                for (SheetEntry row : sheets) {
                    rawCellCount += row.cells.size();
                }
                if (performedCellChecks != rawCellCount) {
                    throw new CorruptDocumentException();
                }
            }
            for (int i = 0; i < strings.size(); i++) {
                // check #8, the shared strings must be unchanged
                 if (!workbook.f.D(i).c.equals(strings.get(i))) {
                    throw new CorruptDocumentException();
                }
            }
        }
    }

    public static boolean checkRecordAt(int atLocation, int sid, byte[] document, int size) {
        return atLocation >= 0
                && (document.length - atLocation) >= size + 4
                && readUShort(document,atLocation) == sid
                && readUShort(document,atLocation+2) == size;
    }

    public static int toSectorIndex(int sectorCount, long pointer) throws CorruptDocumentException {
        if (pointer < 0 || pointer >= sectorCount) {
            throw new CorruptDocumentException();
        }
        return ((int) pointer);
    }

    public static FileConverterController sharedSession;

    // Returns the shared session, creating and registering it on first use.
    public static synchronized SessionHandle obtainSession(Context context, Intent intent) {
        FileConverterController session = sharedSession;
        if (session == null) {
            session = new FileConverterController(context.getApplicationContext(), intent);
            session.host.sessions.add(session);
            sharedSession = session;
        }
        return session;
    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
