/*
 * Parses and edits comma- or tab-separated text on top of MarkdownEditorDocumentStore, which
 * supplies the bytes, charset and BOM handling, and saving. parse turns source text into rows of
 * cells with their raw source offsets, plus a span and line terminator for each row. It enforces
 * limits on size, rows, columns, cells and cell length, and rejects quote forms it cannot edit
 * without loss. The edit methods work on source strings: each one parses, splices text at the
 * recorded offsets and re-parses the result, so an edit that would yield an invalid document
 * throws instead of returning. read, decode and save wrap the Markdown store's operations, take
 * the delimiter from a .csv or .tsv extension, and convert its exceptions through
 * translateException.
 */
package net.telrario.officereader.services;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.RowSpan;

public final class XsvEditorDocumentStore {
    /**
     * This limit is compared with the source's char count in parse and validateText.
     */
    public static final int MAX_BYTES = 8 * 1024 * 1024;
    /**
     * Limits a quoted cell's decoded length, or an unquoted cell's raw length.
     */
    public static final int MAX_CELL_CHARS = 32_767;
    public static final int MAX_COLUMNS = 16_384;
    public static final int MAX_ROWS = 100_000;
    /**
     * Limits the number of cells across the whole document, not per row.
     */
    public static final int MAX_CELLS = 200_000;

    /**
     * start and end are source offsets of the raw cell text, including any quotes, while value is
     * decoded. For example, in "a""b",c the first cell spans 0 to 6 and has value a"b.
     */
    public static final class Cell {
        public final int start;
        public final int end;
        public final String value;
        public final boolean quoted;

        public Cell(int start, int end, String value, boolean quoted) {
            this.start = start;
            this.end = end;
            this.value = value;
            this.quoted = quoted;
        }

        public int getEnd() { return end; }
        public int getStart() { return start; }
        public String getValue() { return value; }
        public boolean isQuoted() { return quoted; }
    }

    /**
     * Rows may have different lengths; columnCount is the widest row.
     */
    public static final class Table {
        public final List<List<Cell>> rows;
        public final ArrayList<RowSpan> rowSpans;
        public final int columnCount;
        public final int cellCount;
        public final String lineEnding;

        public Table(ArrayList<List<Cell>> rows, ArrayList<RowSpan> rowSpans, int columnCount, int cellCount,
                     String lineEnding) {
            this.rows = Collections.unmodifiableList(rows);
            this.rowSpans = rowSpans;
            this.columnCount = columnCount;
            this.cellCount = cellCount;
            this.lineEnding = lineEnding;
        }

        public int getCellCount() { return cellCount; }
        public int getColumnCount() { return columnCount; }
        public String getLineEnding() { return lineEnding; }
        public int getRowCount() { return rows.size(); }
        public List<List<Cell>> getRows() { return rows; }
        /**
         * The row end excludes its terminator; the terminator is empty only for a final row with
         * no line break.
         */
        public int getRowEnd(int row) { return rowSpans.get(row).end; }
        public int getRowStart(int row) { return rowSpans.get(row).start; }
        public String getRowTerminator(int row) { return rowSpans.get(row).terminator; }
    }

    /**
     * Pairs a document loaded by the Markdown store with its delimiter and parsed table.
     */
    public static final class LoadedDocument {
        public final MarkdownEditorDocumentStore.LoadedDocument document;
        public final char delimiter;
        public final Table table;

        public LoadedDocument(MarkdownEditorDocumentStore.LoadedDocument document, char delimiter, Table table) {
            this.document = document;
            this.delimiter = delimiter;
            this.table = table;
        }

        public byte[] getBom() { return document.getBom(); }
        public int getByteCount() { return document.getByteCount(); }
        public Charset getCharset() { return document.getCharset(); }
        public String getCharsetName() { return document.getCharsetName(); }
        public char getDelimiter() { return delimiter; }
        public String getSource() { return document.getSource(); }
        public Table getTable() { return table; }
        public boolean hasBom() { return document.hasBom(); }
    }

    public static final class UnsupportedDocumentException extends IOException {
        public UnsupportedDocumentException() { super("Delimited document is not safely editable"); }
    }

    public static final class EncodingException extends IOException {
        public EncodingException() { super("Delimited document encoding is not safely editable"); }
    }

    public static final class SizeLimitException extends IOException {
        public SizeLimitException() { super("Delimited editor limit exceeded"); }
    }

    public static final class ConflictException extends IOException {
        public ConflictException() { super("Delimited document changed outside the editor"); }
    }

    /**
     * Delimiters other than comma and tab are rejected; empty source gives a table with no rows
     * and zero columns.
     */
    public static Table parse(String source, char delimiter) throws IOException {
        if (delimiter != ',' && delimiter != '\t') throw new UnsupportedDocumentException();
        if (source == null) throw new UnsupportedDocumentException();
        if (source.length() > MAX_BYTES) throw new SizeLimitException();
        validateText(source);
        ArrayList<List<Cell>> rows = new ArrayList<>();
        ArrayList<RowSpan> rowSpans = new ArrayList<>();
        int columnCount = 0;
        int cellCount = 0;
        int index = 0;
        String lineEnding = null;
        // Each pass of the outer loop reads one row; the label lets the cell loop move to the next
        // row once it has consumed a row terminator.
        nextRow:
        while (index < source.length()) {
            if (rows.size() >= MAX_ROWS) throw new SizeLimitException();
            ArrayList<Cell> row = new ArrayList<>();
            int rowStart = index;
            // The loop only ends through its condition when the column or cell budget runs out
            // before the row ends, and that leads to the throw below.
            while (row.size() < MAX_COLUMNS && cellCount < MAX_CELLS) {
                int cellStart = index;
                // After a trailing delimiter, index can equal the length, which yields a final
                // empty unquoted cell; "a," gives cells "a" and "".
                boolean quoted = index < source.length() && source.charAt(index) == '"';
                String value;
                if (quoted) {
                    StringBuilder decoded = new StringBuilder();
                    boolean closed = false;
                    // Steps past the opening quote.
                    index++;
                    while (index < source.length()) {
                        char next = source.charAt(index++);
                        if (next != '"') {
                            decoded.append(next);
                        } else if (index < source.length() && source.charAt(index) == '"') {
                            decoded.append('"');
                            index++;
                        } else {
                            closed = true;
                            break;
                        }
                        if (decoded.length() > MAX_CELL_CHARS) throw new SizeLimitException();
                    }
                    // A quote that is never closed makes the document uneditable.
                    if (!closed) throw new UnsupportedDocumentException();
                    // After the closing quote only a delimiter, a line break or the end may
                    // follow; "a"b is rejected.
                    if (index < source.length() && source.charAt(index) != delimiter
                            && source.charAt(index) != '\r' && source.charAt(index) != '\n') {
                        throw new UnsupportedDocumentException();
                    }
                    value = decoded.toString();
                } else {
                    while (index < source.length()) {
                        char next = source.charAt(index);
                        if (next == delimiter || next == '\r' || next == '\n') break;
                        // A bare quote inside an unquoted cell is rejected, so every cell's text
                        // has only one reading.
                        if (next == '"') throw new UnsupportedDocumentException();
                        index++;
                        if (index - cellStart > MAX_CELL_CHARS) throw new SizeLimitException();
                    }
                    value = source.substring(cellStart, index);
                }
                row.add(new Cell(cellStart, index, value, quoted));
                cellCount++;
                // The delimiter is consumed and the next cell begins in the same row.
                if (index < source.length() && source.charAt(index) == delimiter) {
                    index++;
                    continue;
                }
                // The row ends before its terminator; the terminator itself is kept separately.
                String terminator = "";
                int rowEnd = index;
                if (index < source.length()) {
                    char terminatorStart = source.charAt(index);
                    // CRLF counts as one terminator; a lone CR or a lone LF is also accepted.
                    if (terminatorStart == '\r' && index + 1 < source.length()
                            && source.charAt(index + 1) == '\n') {
                        index += 2;
                        terminator = "\r\n";
                    } else {
                        index++;
                        terminator = terminatorStart == '\r' ? "\r" : "\n";
                    }
                    // The first terminator found becomes the document's line ending; each row
                    // keeps its own terminator in its span.
                    if (lineEnding == null) lineEnding = terminator;
                }
                rows.add(Collections.unmodifiableList(row));
                rowSpans.add(new RowSpan(rowStart, rowEnd, terminator));
                columnCount = Math.max(columnCount, row.size());
                continue nextRow;
            }
            // Reached only when a row already holds MAX_COLUMNS cells or the document holds
            // MAX_CELLS, and another cell is due.
            throw new SizeLimitException();
        }
        // A document with no line break defaults to CRLF for rows added later.
        if (lineEnding == null) lineEnding = "\r\n";
        return new Table(rows, rowSpans, columnCount, cellCount, lineEnding);
    }

    public static String addColumn(String source, char delimiter) throws IOException {
        // Passes the last column's index; for an empty table this is -1, which the overload
        // accepts.
        return addColumn(source, parse(source, delimiter).getColumnCount() - 1, delimiter);
    }

    public static String addColumn(String source, int index, char delimiter) throws IOException {
        Table table = parse(source, delimiter);
        int columnCount = table.getColumnCount();
        // Only appending after the current last column is supported; an empty table also accepts
        // index 0.
        if (index != columnCount - 1 && !(columnCount == 0 && index == 0)) {
            throw new UnsupportedDocumentException();
        }
        if (columnCount >= MAX_COLUMNS) throw new SizeLimitException();
        // An empty document becomes a single delimiter, which parses as one row of two empty
        // cells.
        if (table.getRowCount() == 0) return String.valueOf(delimiter);
        if ((long) table.getRowCount() * (columnCount + 1) > MAX_CELLS) throw new SizeLimitException();
        StringBuilder source_ = new StringBuilder(source.length());
        int sourceOffset = 0;
        for (int row = 0; row < table.getRows().size(); row++) {
            // Pads every row to columnCount + 1 cells; with 3 columns, "a,b" gets two delimiters
            // and becomes "a,b,,", which has 4 cells.
            int missingCells = columnCount - table.getRows().get(row).size() + 1;
            // This holds the row's end offset, so new delimiters go in before the row's line
            // break.
            int terminator = table.getRowEnd(row);
            // Long arithmetic checks the size limit before appending, without overflow.
            if ((long) source_.length() + terminator - sourceOffset + missingCells > MAX_BYTES) {
                throw new SizeLimitException();
            }
            source_.append(source, sourceOffset, terminator);
            sourceOffset = terminator;
            source_.append(repeat(delimiter, missingCells));
        }
        if ((long) source_.length() + source.length() - sourceOffset > MAX_BYTES) {
            throw new SizeLimitException();
        }
        // Copies whatever follows the last row's end, including its terminator.
        source_.append(source, sourceOffset, source.length());
        String updated = source_.toString();
        // Re-parsing validates the result; any parse exception propagates instead of returning.
        parse(updated, delimiter);
        return updated;
    }

    /**
     * Index -1 inserts at the top; any other index inserts after that row. The new row has as many
     * empty cells as the widest row.
     */
    public static String addRow(String source, int index, char delimiter) throws IOException {
        Table table = parse(source, delimiter);
        // On an empty table only -1 and 0 are accepted.
        if (index < -1 || index >= Math.max(1, table.getRowCount())) throw new UnsupportedDocumentException();
        if (table.getRowCount() >= MAX_ROWS) throw new SizeLimitException();
        int columns = Math.max(0, table.getColumnCount() - 1);
        String row = repeat(delimiter, columns);
        String lineEnding = table.getLineEnding();
        if (table.getRowCount() == 0) {
            // An empty document becomes a single line ending, which parses as one row with one
            // empty cell.
            return lineEnding;
        }
        if (index == -1) {
            String updated = row + lineEnding + source;
            parse(updated, delimiter);
            return updated;
        }
        String terminator = table.getRowTerminator(index);
        if (!terminator.isEmpty()) {
            // Inserts after the row's terminator and reuses that terminator for the new row.
            int insertAt = table.getRowEnd(index) + terminator.length();
            String updated = source.substring(0, insertAt) + row + terminator + source.substring(insertAt);
            parse(updated, delimiter);
            return updated;
        }
        // An empty new last row needs its own line ending, or it would not parse as a row.
        String updated = source + lineEnding + row + (row.isEmpty() ? lineEnding : "");
        parse(updated, delimiter);
        return updated;
    }

    /**
     * The column may lie beyond the row's current width; on an empty table only row 0 is accepted.
     */
    public static String replaceCellSource(String source, int row, int column, String value,
                                           char delimiter) throws IOException {
        Table table = parse(source, delimiter);
        if (value == null || row < 0 || column < 0 || column >= MAX_COLUMNS
                || row >= Math.max(1, table.getRowCount())) {
            throw new UnsupportedDocumentException();
        }
        validateText(value);
        if (table.getRowCount() == 0) {
            if (row != 0) throw new UnsupportedDocumentException();
            // Builds row 0 from scratch; column 2 with value x gives ",,x".
            String source_ = repeat(delimiter, column) + encodeCell(value, delimiter, false);
            parse(source_, delimiter);
            return source_;
        }
        List<Cell> cells = table.getRows().get(row);
        if (column < cells.size()) {
            Cell cell = cells.get(column);
            // An unchanged value returns the source untouched, which keeps its original quoting.
            if (cell.value.equals(value)) return source;
            // A lone empty cell on an unterminated last row is quoted so the row is not lost.
            boolean encodedNewline = (cells.size() == 1 && value.isEmpty()
                    && table.getRowTerminator(row).isEmpty());
            // A cell that was quoted stays quoted even when its new value does not need quotes.
            String encoded = encodeCell(value, delimiter, cell.quoted || encodedNewline);
            String source_ = source.substring(0, cell.start) + encoded + source.substring(cell.end);
            parse(source_, delimiter);
            return source_;
        }
        // Pads the row at its end; row "a" with column 3 and value x becomes "a,,,x", which puts x
        // at index 3.
        int rowEnd = table.getRowEnd(row);
        String source_ = source.substring(0, rowEnd)
                + repeat(delimiter, column - cells.size() + 1)
                + encodeCell(value, delimiter, false)
                + source.substring(rowEnd);
        parse(source_, delimiter);
        return source_;
    }

    public static LoadedDocument decode(byte[] bytes) throws IOException {
        return decode(bytes, ',');
    }

    public static LoadedDocument decode(byte[] bytes, char delimiter) throws IOException {
        if (delimiter != ',' && delimiter != '\t') throw new UnsupportedDocumentException();
        try {
            MarkdownEditorDocumentStore.LoadedDocument loaded = MarkdownEditorDocumentStore.decode(bytes);
            // The delimiter is supplied by the caller here rather than taken from a file name.
            return new LoadedDocument(loaded, delimiter, parse(loaded.getSource(), delimiter));
        } catch (IOException e) {
            throw translateException(e);
        }
    }

    public static byte[] encode(LoadedDocument previous, String source) throws IOException {
        if (previous == null) throw new UnsupportedDocumentException();
        // Rejects text that does not parse under the loaded document's delimiter before it is
        // encoded.
        parse(source, previous.delimiter);
        try {
            return MarkdownEditorDocumentStore.encode(previous.document, source);
        } catch (IOException e) {
            throw translateException(e);
        }
    }

    /**
     * Quotes a value when forced or when it contains the delimiter, a quote, CR or LF, and doubles
     * inner quotes: say "hi" becomes "say ""hi""".
     */
    public static String encodeCell(String value, char delimiter, boolean forceQuoted) throws IOException {
        if (delimiter != ',' && delimiter != '\t') throw new UnsupportedDocumentException();
        if (value == null) throw new UnsupportedDocumentException();
        // The limit applies to the value before quoting, which matches parse's check on decoded
        // length.
        if (value.length() > MAX_CELL_CHARS) throw new SizeLimitException();
        validateText(value);
        boolean needsQuotes = forceQuoted || value.indexOf(delimiter) >= 0
                || value.indexOf('"') >= 0 || value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0;
        if (!needsQuotes) return value;
        return '"' + value.replace("\"", "\"\"") + '"';
    }

    public static byte[] encodeDraft(LoadedDocument previous, String source) throws IOException {
        return encode(previous, source);
    }

    public static LoadedDocument read(File file) throws IOException {
        return read(file, null);
    }

    /**
     * A null or empty charsetName skips the charset check; otherwise the detected charset must
     * match it.
     */
    public static LoadedDocument read(File file, String charsetName) throws IOException {
        if (file == null) throw new UnsupportedDocumentException();
        char delimiter = delimiterForPath(file.getName());
        try {
            MarkdownEditorDocumentStore.LoadedDocument loaded = MarkdownEditorDocumentStore.read(file);
            checkCharset(loaded, charsetName);
            return new LoadedDocument(loaded, delimiter, parse(loaded.getSource(), delimiter));
        } catch (IOException e) {
            throw translateException(e);
        }
    }

    /**
     * The delimiter comes from a separate path rather than from the file's name, and no charset
     * check is made.
     */
    public static LoadedDocument readDraft(File file, String path) throws IOException {
        char delimiter = delimiterForPath(path);
        try {
            MarkdownEditorDocumentStore.LoadedDocument loaded = MarkdownEditorDocumentStore.read(file);
            return new LoadedDocument(loaded, delimiter, parse(loaded.getSource(), delimiter));
        } catch (IOException e) {
            throw translateException(e);
        }
    }

    public static LoadedDocument save(File file, LoadedDocument expected, String source)
            throws IOException {
        // Refuses to save when the file's extension implies a different delimiter from the loaded
        // one.
        if (file == null || expected == null || delimiterForPath(file.getName()) != expected.delimiter) {
            throw new UnsupportedDocumentException();
        }
        char delimiter = expected.delimiter;
        // Validates the text before anything is written, so text that does not parse never reaches
        // the Markdown store.
        parse(source, delimiter);
        try {
            MarkdownEditorDocumentStore.LoadedDocument saved =
                    MarkdownEditorDocumentStore.save(file, expected.document, source);
            return new LoadedDocument(saved, delimiter, parse(saved.getSource(), delimiter));
        } catch (IOException e) {
            throw translateException(e);
        }
    }

    public static boolean supportsPath(String path) {
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.ROOT);
        // The check ignores case, so "DATA.CSV" is supported.
        return lower.endsWith(".csv") || lower.endsWith(".tsv");
    }

    public static char delimiterForPath(String path) throws IOException {
        if (!supportsPath(path)) throw new UnsupportedDocumentException();
        // Any supported path that does not end in .tsv uses a comma.
        return path.toLowerCase(Locale.ROOT).endsWith(".tsv") ? '\t' : ',';
    }

    public static void checkCharset(MarkdownEditorDocumentStore.LoadedDocument loaded, String charsetName)
            throws IOException {
        if (charsetName == null || charsetName.isEmpty()) return;
        try {
            Charset charset = Charset.forName(charsetName);
            // A UTF-16 request also matches a document detected as UTF-16LE or UTF-16BE from its
            // BOM.
            if (charset.equals(loaded.getCharset())
                    || (charset.equals(StandardCharsets.UTF_16) && loaded.hasBom()
                    && (loaded.getCharset().equals(StandardCharsets.UTF_16LE)
                    || loaded.getCharset().equals(StandardCharsets.UTF_16BE)))) {
                return;
            }
        } catch (IllegalArgumentException ignored) {}
        throw new EncodingException();
    }

    public static String repeat(char value, int count) throws IOException {
        // A negative count indicates a malformed row or column request, so it is rejected rather
        // than producing an empty string.
        if (count < 0 || count > MAX_COLUMNS) throw new UnsupportedDocumentException();
        StringBuilder builder = new StringBuilder(count);
        for (int index = 0; index < count; index++) builder.append(value);
        return builder.toString();
    }

    public static void validateText(String source) throws IOException {
        if (source.length() > MAX_BYTES) throw new SizeLimitException();
        for (int index = 0; index < source.length(); index++) {
            char value = source.charAt(index);
            if ((value < 0x20 && value != '\t' && value != '\r' && value != '\n') || value == 0x7f
                    || Character.isLowSurrogate(value)) {
                throw new EncodingException();
            }
            if (Character.isHighSurrogate(value)) {
                // A high surrogate must be followed by a low surrogate, and the index then skips
                // the whole pair.
                if (++index >= source.length() || !Character.isLowSurrogate(source.charAt(index))) {
                    throw new EncodingException();
                }
            }
        }
    }

    // Maps storage errors to this store's exceptions; its own exceptions pass through unchanged.
    public static IOException translateException(IOException e) {
        if (e instanceof UnsupportedDocumentException || e instanceof ConflictException
                || e instanceof SizeLimitException || e instanceof EncodingException) {
            return e;
        }
        if (e instanceof MarkdownEditorDocumentStore.ConflictException) return new ConflictException();
        if (e instanceof MarkdownEditorDocumentStore.SizeLimitException) return new SizeLimitException();
        if (e instanceof MarkdownEditorDocumentStore.EncodingException) return new EncodingException();
        // Any other failure becomes a generic IOException, and the original exception is not
        // attached.
        return new IOException("Delimited storage operation failed");
    }
}
