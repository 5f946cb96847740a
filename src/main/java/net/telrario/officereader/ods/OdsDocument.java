/*
 * Loads an OpenDocument spreadsheet from a ZIP file into immutable sheets made of row groups and
 * cell runs, then answers cell lookups, text searches and extent queries on them. load opens the
 * archive and checks the optional mimetype entry byte for byte. It then parses the optional
 * manifest to reject non-manifests and encrypted files, and streams the content entry through
 * SpreadsheetContentHandler, which fills the sheet list. One TimeoutGuard, built from the caller's
 * cancel flag, is shared by the archive and both handlers. Each failure caught inside load is
 * reported through DocumentLimits.recordFailure and produces null instead of an exception.
 */
package net.telrario.officereader.ods;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import unnamed.CellRun;
import unnamed.ContentStream;
import unnamed.DocumentLimits;
import unnamed.RowGroup;
import unnamed.SheetData;
import unnamed.CentralDirectoryEntry;

public final class OdsDocument {

    /**
     * The mimetype entry must hold exactly these ASCII bytes and nothing more.
     */
    private static final String MIMETYPE = "application/vnd.oasis.opendocument.spreadsheet";
    /**
     * find returns no matches for search text longer than this many characters.
     */
    private static final int MAX_SEARCH_TEXT = 8192;
    public final List<Sheet> sheets;

    /**
     * Wraps the list in an unmodifiable view without copying it, so callers must not change loaded
     * afterwards.
     */
    public OdsDocument(ArrayList<Sheet> loaded) {
        sheets = Collections.unmodifiableList(loaded);
    }

    /**
     * Uses the full, non-preview limits; failures caught inside load come back as null with their
     * reason recorded.
     */
    public static OdsDocument read(File file, BooleanSupplier cancelling)
            throws IOException {
        return load(file, cancelling, false);
    }

    public static OdsDocument load(File file, BooleanSupplier cancelling, boolean limitedPreview) {
        // The preview limit is one fifth of the full one; the guard also consults cancelling.
        TimeoutGuard guard = new TimeoutGuard(cancelling, limitedPreview ? 2000000000L : 10000000000L);
        guard.checkLimit();
        // A null file is recorded as INVALID and never opened.
        if (file == null) {
            DocumentLimits.recordFailure(Failure.INVALID);
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            ZipArchive zip = new ZipArchive(f, guard);
            CentralDirectoryEntry manifest = zip.manifestEntry;
            CentralDirectoryEntry mimetype = zip.mimetypeEntry;
            // The mimetype entry is optional, but when present it must match exactly. A longer
            // value such as "...spreadsheet-template" fails at the trailing check because the next
            // byte is '-' and not end of stream.
            if (mimetype != null) {
                try (CheckedEntryStream in = zip.openEntry(mimetype, 128)) {
                    for (byte expected : MIMETYPE.getBytes(StandardCharsets.US_ASCII)) {
                        // Masking turns the signed byte into the 0..255 range that read() returns.
                        if (in.read() != (expected & 0xFF))
                            throw new ReadException(Failure.INVALID);
                    }
                    if (in.read() != -1)
                        throw new ReadException(Failure.INVALID);
                }
            }
            // The manifest is read with a 1 MiB cap. A document whose root is not a manifest fails
            // as INVALID before the encryption check is made.
            if (manifest != null) {
                ManifestHandler manifestHandler = new ManifestHandler(guard);
                try (CheckedEntryStream in = zip.openEntry(manifest, 1048576)) {
                    parseXml(in, manifestHandler);
                }
                if (!manifestHandler.inManifest)
                    throw new ReadException(Failure.INVALID);
                if (manifestHandler.encrypted) throw new ReadException(Failure.ENCRYPTED);
            }
            // The sheet list is taken before parsing; the handler appends to it during the parse.
            SpreadsheetContentHandler contentHandler = new SpreadsheetContentHandler(guard, limitedPreview);
            ArrayList<Sheet> sheets = contentHandler.sheets;
            CentralDirectoryEntry content = zip.contentEntry;
            // The content entry gets a 12 MiB cap in preview mode and 32 MiB otherwise.
            try (CheckedEntryStream in = zip.openEntry(content, limitedPreview ? 12582912 : 33554432)) {
                parseXml(in, contentHandler);
            }
            guard.checkLimit();
            // A content file with no spreadsheet element or no sheets is rejected, even if it
            // parsed cleanly.
            if (!contentHandler.spreadsheetSeen || sheets.isEmpty())
                throw new ReadException(Failure.INVALID);
            return new OdsDocument(sheets);
        } catch (ReadException e) {
            DocumentLimits.recordFailure(e.failure);
            return null;
        } catch (IOException | SAXException | ParserConfigurationException | SecurityException e) {
            for (Throwable current = e; current != null; current = current.getCause()) {
                if (current instanceof ReadException) {
                    DocumentLimits.recordFailure(((ReadException) current).failure);
                    return null;
                }
            }
            DocumentLimits.recordFailure(Failure.INVALID);
            return null;
        }
    }

    /**
     * Parses a positive decimal count of at most {@code max}; a missing value counts as 1.
     */
    public static int parseCount(int max, String value) {
        // An absent value means 1, which is only allowed when max permits it.
        if (value == null) {
            if (max >= 1) return 1;
            DocumentLimits.recordFailure(Failure.LIMIT);
            return 0;
        }
        String trimmed = value.trim();
        int length = trimmed.length();
        int index = trimmed.startsWith("+") ? 1 : 0;
        if (length <= index) {
            DocumentLimits.recordFailure(Failure.INVALID);
            return 0;
        }
        // More than ten digits is a LIMIT failure. This cap also keeps the long accumulator far
        // from overflow, since 9999999999 fits easily.
        if (length - index > 10) {
            DocumentLimits.recordFailure(Failure.LIMIT);
            return 0;
        }
        long result = 0L;
        for (; index < length; index++) {
            char ch = trimmed.charAt(index);
            if (ch < '0' || ch > '9') {
                DocumentLimits.recordFailure(Failure.INVALID);
                return 0;
            }
            // Subtracting 48, the code of '0', gives the digit value.
            result = result * 10L + ch - 48L;
        }
        // Zero (including "000") is INVALID because counts must be positive.
        if (result == 0L) {
            DocumentLimits.recordFailure(Failure.INVALID);
            return 0;
        }
        if (result > max) {
            DocumentLimits.recordFailure(Failure.LIMIT);
            return 0;
        }
        return (int) result;
    }

    /**
     * Callers must keep offset + length within data; only the length is checked against expected.
     */
    public static boolean regionEquals(byte[] data, byte[] expected, int offset, int length) {
        if (length != expected.length) return false;
        for (int i = 0; i < length; i++) {
            if (data[offset + i] != expected[i]) return false;
        }
        return true;
    }

    /**
     * Parses namespace-aware SAX with external entities and external DTD loading switched off
     * where the parser supports each feature; an unsupported feature is ignored and does not stop
     * the parse. The handler is registered in every role, so it must serve as lexical, entity,
     * DTD, content and error handler.
     */
    public static void parseXml(CheckedEntryStream in, AbstractOdsHandler handler)
            throws IOException, SAXException, ParserConfigurationException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException ignored) {
        }
        try {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
        try {
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ignored) {
        }
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        reader.setEntityResolver(handler);
        reader.setDTDHandler(handler);
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
        reader.parse(new InputSource(new ContentStream(in, (byte) 1)));
        // After the parser stops, the rest of the entry is read to its end, so every byte passes
        // through the checked stream.
        byte[] discard = new byte[4096];
        while (in.read(discard) != -1) {
        }
    }

    /**
     * A repeat count attribute: absent means 1, a count past max is cut to max, anything but a
     * positive number is invalid.
     */
    public static int parseLimitedInt(int max, String value) {
        if (value == null) return Math.min(1, max);
        if (!value.matches("[0-9]{1,10}") || Long.parseLong(value) < 1) {
            DocumentLimits.fail(Failure.INVALID);
            return 0;
        }
        return (int) Math.min(max, Long.parseLong(value));
    }

    /**
     * Little-endian. The result is built as a long so the top bit stays positive: bytes 01 00 00
     * 80 give 0x80000001, which is 2147483649.
     */
    public static long readUInt32(byte[] bytes, int offset) {
        return readUInt16(bytes, offset)
                | ((long) readUInt16(bytes, offset + 2) << 16);
    }

    /**
     * Little-endian: bytes 0x34 0x12 give 0x1234.
     */
    public static int readUInt16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8);
    }

    public enum Failure {INVALID, LIMIT, CANCELLED, ENCRYPTED}

    /**
     * A zero-based cell position produced by find.
     */
    public static final class Match {
        public final int row, column;

        public Match(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * All four bounds are inclusive, so firstColumn 2 and lastColumn 4 give columnCount 3.
     */
    public static final class UsedRange {
        public final int firstRow, lastRow, firstColumn, lastColumn;

        public UsedRange(int firstRow, int lastRow, int firstColumn, int lastColumn) {
            this.firstRow = firstRow;
            this.lastRow = lastRow;
            this.firstColumn = firstColumn;
            this.lastColumn = lastColumn;
        }

        public int columnCount() {
            return lastColumn - firstColumn + 1;
        }

        public int rowCount() {
            return lastRow - firstRow + 1;
        }
    }

    /**
     * One parsed sheet. Row groups are searched by binary search, which requires them to be sorted
     * by startRow and non-overlapping with an exclusive endRow; each group's runs must likewise be
     * sorted by startColumn with an exclusive endColumn.
     */
    public static final class Sheet {
        public final String name;
        public final int rowCount;
        public final int columnCount;

        public final RowGroup[] rows;

        public Sheet(SheetData data) {
            name = data.name;
            rowCount = data.rowCount;
            // The width is the larger of the declared column count and the widest column the
            // handler saw.
            columnCount = Math.max(data.columnCount, data.maxColumn);
            rows = data.groups.toArray(new RowGroup[0]);
        }

        /**
         * Finds the group whose [startRow, endRow) holds row, then the run whose [startColumn,
         * endColumn) holds column. For a group covering rows 3..5 with a run on columns 0..2,
         * cellAt(4, 1) returns that run's text; gaps and out-of-range cells return "".
         */
        public String cellAt(int row, int column) {
            if (row < 0 || row >= rowCount || column < 0 || column >= columnCount)
                return "";
            int low = 0, high = rows.length;
            while (low < high) {
                int middle = (low + high) >>> 1;
                RowGroup group = rows[middle];
                if (row < group.startRow) high = middle;
                else if (row >= group.endRow) low = middle + 1;
                else {
                    for (int i = 0, j = group.cells.length; i < j; ) {
                        int m = (i + j) >>> 1;
                        CellRun run = group.cells[m];
                        if (column < run.startColumn) j = m;
                        else if (column < run.endColumn) return run.text;
                        else i = m + 1;
                    }
                    return "";
                }
            }
            return "";
        }

        /**
         * Matching is a case-insensitive substring test in the root locale, and the limit is
         * capped at 1000. A matching run yields one Match for every row of its group and every
         * column it spans, so one run over 3 rows and 2 columns gives 6 matches. Results come row
         * by row with columns ascending.
         */
        public List<Match> find(String text, int limit) {
            if (text == null || text.isEmpty() || text.length() > MAX_SEARCH_TEXT || limit <= 0)
                return Collections.emptyList();
            limit = Math.min(limit, 1000);
            String lowerText = text.toLowerCase(Locale.ROOT);
            ArrayList<Match> matches = new ArrayList<>(Math.min(limit, 32));
            ArrayList<CellRun> rowRuns = new ArrayList<>();
            for (RowGroup group : rows) {
                // An interrupted thread ends the scan early and gets the matches found so far.
                if (Thread.currentThread().isInterrupted()) break;
                rowRuns.clear();
                for (CellRun run : group.cells)
                    if (run.text.toLowerCase(Locale.ROOT).contains(lowerText))
                        rowRuns.add(run);
                if (rowRuns.isEmpty()) continue;
                for (int row = group.startRow; row < group.endRow; row++)
                    for (CellRun run : rowRuns)
                        for (int column = run.startColumn; column < run.endColumn; column++) {
                            matches.add(new Match(row, column));
                            if (matches.size() == limit)
                                return Collections.unmodifiableList(matches);
                        }
            }
            return Collections.unmodifiableList(matches);
        }

        /**
         * Returns null for a sheet with no groups. Row bounds come from the first and last groups,
         * relying on their order. Column bounds take the smallest first-run start and the largest
         * last-run end across groups, which requires each group to hold at least one run.
         */
        public UsedRange usedRange() {
            if (rows.length == 0) return null;
            int first = columnCount, last = -1;
            for (RowGroup group : rows) {
                first = Math.min(first, group.cells[0].startColumn);
                last = Math.max(last, group.cells[group.cells.length - 1].endColumn - 1);
            }
            return new UsedRange(
                    rows[0].startRow, rows[rows.length - 1].endRow - 1, first, last);
        }
    }

    /**
     * An IOException that carries its Failure kind, so load can report the exact reason even when
     * a parser has wrapped the exception.
     */
    public static final class ReadException extends IOException {
        public final Failure failure;

        public ReadException(Failure failure) {
            super(messageFor(failure));
            this.failure = failure;
        }

        private static String messageFor(Failure failure) {
            switch (failure) {
                case INVALID:
                    return "Invalid OpenDocument spreadsheet";
                case LIMIT:
                    return "OpenDocument spreadsheet exceeds the reading limit";
                case CANCELLED:
                    return "OpenDocument spreadsheet reading cancelled";
                case ENCRYPTED:
                    return "OpenDocument spreadsheet is encrypted";
                default:
                    throw new AssertionError();
            }
        }
    }

}
