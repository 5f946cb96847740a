/*
 * Recognizes files whose opening bytes look like HTML, parses them under byte, node, depth,
 * attribute, cell and table budgets, and turns each table into a worksheet of an HSSF workbook.
 * Data flows from the isHtmlXlsFile prefix check through readHtml, a size-limited and cancellable
 * stream feeding HtmlParser with an HtmlBudget visitor, then populateWorkbook, which places cells
 * on a grid honoring row and column spans, and finally writeWorkbook. hasVerifiedHtmlTable is a
 * stricter read-only path with smaller limits: it parses the file and accepts it only when every
 * table has explicit sizes and fits the grid. Cancellation is polled throughout by checkCancelled,
 * and the class holds no state beyond constants.
 */
package net.telrario.office.system;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import net.telrario.office.fc.fs.storage.CfbHeaderInput;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.HtmlXlsImportException;
import net.telrario.office.util.LimitedInputStream;

import org.apache.poi.hssf.model.InternalSheet;
import org.apache.poi.hssf.record.aggregates.MergedCellsTable;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellBase;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellRangeAddressBase;

import unnamed.HtmlParser;
import unnamed.ErrorFactory;
import unnamed.ErrorLog;
import unnamed.Cancellation;
import unnamed.AppLogger;
import unnamed.Cancellation;
import unnamed.HtmlDocument;
import unnamed.Logger3;
import unnamed.LengthValue;
import unnamed.HtmlElement;
import unnamed.HtmlNode;
import unnamed.HtmlSelector;
import unnamed.HtmlVisitor;

/**
 * FileReaderHtmlXlsUtils indicate a readers for HTML/Excel Uitils.
 */
public final class FileReaderHtmlXlsUtils
{
	/**
	 * Byte cap for a real import; the proof path uses the smaller MAX_PROOF_INPUT_BYTES so that
	 * checking a file stays cheaper than importing it.
	 */
	static final long MAX_INPUT_BYTES = 12L * 1024 * 1024;
	static final long MAX_PROOF_INPUT_BYTES = 8L * 1024 * 1024;
	private static final int MAX_HTML_ATTRIBUTES = 256;
	static final int MAX_HTML_DEPTH = 256;
	static final int MAX_HTML_NODES = 400_000;
	static final int MAX_IMPORT_TABLES = 256;
	private static final int MAX_PROOF_TABLES = 64;
	/**
	 * Counts grid positions covered, so a cell with colspan 2 and rowspan 3 uses 6 of this budget
	 * in the grid walks.
	 */
	static final int MAX_CELLS = 100_000;
	/**
	 * Row and column caps match the worksheet grid of the .xls format, 65,536 rows by 256 columns.
	 */
	private static final int MAX_ROWS = 65_536;
	private static final int MAX_COLUMNS = 256;
	private static final int HTML_PREFIX_BYTES = 8192;
	/**
	 * Optional sign, digits with optional comma groups of exactly three, optional fraction:
	 * "1,234.5" matches, "1,23" and "1.2.3" do not.
	 */
	private static final Pattern NUMBER =
			Pattern.compile("[+-]?(?:[0-9]+(?:,[0-9]{3})*)(?:\\.[0-9]+)?");

	private FileReaderHtmlXlsUtils() {
	}

	/**
	 * Checks the thread's interrupt flag before the caller's flag and hands a positive result to
	 * Abort.abort; isInterrupted does not clear the flag, so later checks see it too.
	 */
	private static void checkCancelled(BooleanSupplier cancelled) {
		if (Thread.currentThread().isInterrupted() || cancelled.getAsBoolean()) {
			Cancellation.cancel("HTML-XLS import cancelled");
		}
	}

	public static HtmlDocument readHtml(InputStream input, String encoding, BooleanSupplier cancelled)
			throws IOException {
		// Public entry point that always uses the full import limits and no position tracking.
		return readHtml(input, encoding, cancelled, false, MAX_IMPORT_TABLES);
	}

	/**
	 * Reads up to HTML_PREFIX_BYTES bytes; any IOException, including a missing file, yields false
	 * rather than an error.
	 */
	public static boolean isHtmlXlsFile(final String input) {
		try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(input))) {
			final byte[] buffer = new byte[HTML_PREFIX_BYTES];
			int count = CfbHeaderInput.readFully(stream, buffer);
			return matchesHtmlPrefix(buffer, count);
		} catch (IOException source) {
			return false;
		}
	}

	/**
	 * Returns true only when the file is non-empty, at most 8 MiB, starts like HTML, parses within
	 * the proof budgets, stayed unchanged while it was read, and holds a table that
	 * provesSupportedTable accepts. Parser rejections give false, but a read failure of the file
	 * itself is rethrown.
	 */
	public static boolean hasVerifiedHtmlTable(final File input) throws IOException {
		try {
			checkCancelled(() -> false);
			// The modification time is taken before opening so that a change during parsing can be
			// detected at the end.
			final long initialModified = input.lastModified();
			try (FileInputStream fileInput = new FileInputStream(input)) {
				final long initialSize = fileInput.getChannel().size();
				if (initialSize == 0 || initialSize > MAX_PROOF_INPUT_BYTES) return false;
				// ProofSource keeps the last IOException raised by the file, which separates
				// genuine read failures from parser rejections in the catch below.
				final ProofSource source = new ProofSource(fileInput);
				try (BufferedInputStream stream = new BufferedInputStream(source)) {
					// The mark limit equals the prefix size, so after reading at most that many
					// bytes, reset returns to byte zero and the parser sees the whole file.
					stream.mark(HTML_PREFIX_BYTES);
					byte[] prefix = new byte[HTML_PREFIX_BYTES];
					int length = 0;
					while (length < prefix.length) {
						checkCancelled(() -> false);
						int read = stream.read(prefix, length, prefix.length - length);
						if (read < 0) break;
						// A zero-byte read falls back to a single-byte read so the loop always
						// makes progress or reaches end of stream.
						if (read == 0) {
							read = stream.read();
							if (read < 0) break;
							prefix[length++] = (byte) read;
						} else {
							length += read;
						}
					}
					if (!matchesHtmlPrefix(prefix, length)) return false;
					stream.reset();
					HtmlDocument document;
					try {
						// Empty encoding, position tracking on, and MAX_PROOF_TABLES:
						// trackPosition also selects the 8 MiB limit and the default limit
						// exception in readHtml.
						document = readHtml(stream, "", () -> false, true, MAX_PROOF_TABLES);
					} catch (IOException parserFailure) {
						// only a failure of the underlying file is reported; parser rejections mean "not proven"
						IOException source_failure = source.failure;
						if (source_failure != null) throw source_failure;
						return false;
					}
					checkCancelled(() -> false);
					// If the size or time changed, the parsed content may not match the file on
					// disk, so the table is treated as unproven.
					if (input.length() != initialSize || input.lastModified() != initialModified) {
						return false;
					}
					return provesSupportedTable(document);
				}
			}
		} catch (AbortReaderError cancellation) {
			Cancellation.log("Office HTML table proof cancelled");
			return false;
		}
	}

	/**
	 * The charset comes from a byte-order mark (FF FE little-endian, FE FF big-endian), else
	 * UTF-8. After leading whitespace, comments and one XML declaration are skipped, and the text
	 * must then open with an html, table or doctype token.
	 */
	private static boolean matchesHtmlPrefix(byte[] buffer, int length) {
		if (length <= 0) return false;
		Charset charset = StandardCharsets.UTF_8;
		if (length >= 2 && (buffer[0] & 0xff) == 0xff && (buffer[1] & 0xff) == 0xfe) {
			charset = StandardCharsets.UTF_16LE;
		} else if (length >= 2 && (buffer[0] & 0xff) == 0xfe && (buffer[1] & 0xff) == 0xff) {
			charset = StandardCharsets.UTF_16BE;
		}
		String text = new String(buffer, 0, length, charset).toLowerCase(Locale.ROOT);
		int index = 0;
		// In all three charsets a BOM decodes to U+FEFF, which is skipped here.
		if (text.startsWith("\uFEFF")) index = 1;
		boolean xmlDeclarationSeen = false;
		while (true) {
			while (index < text.length() && isHtmlSpace(text.charAt(index))) index++;
			if (text.startsWith("<!--", index)) {
				index += "<!--".length();
				index = text.indexOf("-->", index);
				// A comment left open within the prefix means no tag can be checked, so the file
				// is not recognized.
				if (index < 0) return false;
				index += "-->".length();
				continue;
			}
			// Only one declaration is skipped, and "<?xml" must be followed by whitespace.
			// Example: "<?xml version='1.0'?>\n<html>" moves past "?>", skips the newline and then
			// matches "<html".
			if (!xmlDeclarationSeen && text.startsWith("<?xml", index)
					&& index + "<?xml".length() < text.length()
					&& isHtmlSpace(text.charAt(index + "<?xml".length()))) {
				xmlDeclarationSeen = true;
				index += "<?xml ".length();
				index = text.indexOf("?>", index);
				if (index < 0) return false;
				index += "?>".length();
				continue;
			}
			break;
		}
		return htmlToken(text, index, "<html") || htmlToken(text, index, "<table")
				|| htmlToken(text, index, "<!doctype html");
	}

	private static boolean isHtmlSpace(char value) {
		return value == ' ' || value == '\t' || value == '\r' || value == '\n' || value == '\f';
	}

	/**
	 * The token must be followed by whitespace, '>' or '/' inside the text: "<table>" matches,
	 * "<tablex" does not, and "<html" at the very end of the prefix does not.
	 */
	private static boolean htmlToken(String text, int index, String token) {
		int end = index + token.length();
		return text.startsWith(token, index) && end < text.length()
				&& (isHtmlSpace(text.charAt(end)) || text.charAt(end) == '>'
						|| text.charAt(end) == '/');
	}

	/**
	 * Passes calls through unchanged but records any IOException before rethrowing it, so
	 * hasVerifiedHtmlTable can tell whether a parser failure started in the file.
	 */
	private static final class ProofSource extends FilterInputStream {
		IOException failure;

		public ProofSource(InputStream source) {
			super(source);
		}

		@Override
		public int read() throws IOException {
			try {
				return in.read();
			} catch (IOException source) {
				failure = source;
				throw source;
			}
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			try {
				return in.read(buffer, offset, count);
			} catch (IOException source) {
				failure = source;
				throw source;
			}
		}

		@Override
		public long skip(long count) throws IOException {
			try {
				return in.skip(count);
			} catch (IOException source) {
				failure = source;
				throw source;
			}
		}

		@Override
		public void close() throws IOException {
			try {
				in.close();
			} catch (IOException source) {
				failure = source;
				throw source;
			}
		}
	}

	/**
	 * Wraps the input in a LimitedInputStream that also polls cancellation on every read, then
	 * parses with an HtmlBudget visitor. Budget violations raised as UncheckedIOException inside
	 * the parser are unwrapped so callers receive the checked IOException.
	 */
	private static HtmlDocument readHtml(InputStream input, String encoding,
			BooleanSupplier cancelled, boolean trackPosition, int tableLimit) throws IOException {
		checkCancelled(cancelled);
		long limit = trackPosition ? MAX_PROOF_INPUT_BYTES : MAX_INPUT_BYTES;
		try (LimitedInputStream limited = new LimitedInputStream(input, limit, "HTML-XLS") {
			@Override
			public DocumentReadLimitException limitExceeded(long actual) {
				// The import path reports an HTML_XLS_INPUT_BYTES limit with the 12 MiB maximum;
				// the proof path keeps the stream's default exception.
				return trackPosition ? super.limitExceeded(actual) : oversizedImport(actual);
			}

			@Override
			public int read() throws IOException {
				checkCancelled(cancelled);
				return super.read();
			}

			@Override
			public int read(byte[] buffer, int offset, int count) throws IOException {
				checkCancelled(cancelled);
				return super.read(buffer, offset, count);
			}
		}) {
			HtmlDocument document = HtmlParser.parse(limited, encoding,
					new HtmlBudget(cancelled, tableLimit), trackPosition, false);
			checkCancelled(cancelled);
			return document;
		} catch (UncheckedIOException exception) {
			// When suppressed exceptions are attached, the close failure is logged before the
			// cause is thrown.
			if (exception.getSuppressed().length != 0) {
				ErrorLog.log("HTML-XLS input failed to close", exception);
				throw exception.getCause();
			}
			throw exception.getCause();
		}
	}

	private static DocumentReadLimitException oversizedImport(long length) {
		return new DocumentReadLimitException(DocumentReadLimitException.Kind.HTML_XLS_INPUT_BYTES,
				length, MAX_INPUT_BYTES);
	}

	/**
	 * At the import limit a typed DocumentReadLimitException is returned; any other limit gives a
	 * plain IOException, which hasVerifiedHtmlTable counts as "not proven".
	 */
	private static IOException tooManyTables(int requested, int limit) {
		if (limit == MAX_IMPORT_TABLES) {
			return new DocumentReadLimitException(DocumentReadLimitException.Kind.HTML_XLS_TABLE_COUNT,
					requested, limit);
		}
		return new IOException("Too many HTML-XLS tables");
	}

	/**
	 * Visitor that enforces node, depth, attribute, cell and table budgets while parsing. Counters
	 * reset when the document node is visited, so one instance can serve a fresh parse.
	 */
	private static final class HtmlBudget implements HtmlVisitor
	{
		private int tables;
		private int cells;
		private int nodes;
		private final BooleanSupplier cancelled;
		private final int tableLimit;

		HtmlBudget(BooleanSupplier cancelled, int tableLimit) {
			this.cancelled = cancelled;
			this.tableLimit = tableLimit;
		}

		@Override
		public void head(HtmlNode node, int depth) {
			checkCancelled(cancelled);
			if (node instanceof HtmlDocument) {
				tables = 0;
				cells = 0;
				nodes = 0;
			}
			// Pre-increment counts the current node, so the 400,001st node is the first one
			// rejected.
			if (++nodes > MAX_HTML_NODES) reject("Too many HTML-XLS nodes");
			if (depth > MAX_HTML_DEPTH) reject("HTML-XLS nesting too deep");
			if (node.attributeCount() > MAX_HTML_ATTRIBUTES) {
				reject("Too many HTML-XLS attributes");
			}
			if (node instanceof HtmlElement) {
				String name = ((HtmlElement) node).tag.qualifiedName;
				if ("td".equals(name) || "th".equals(name)) {
					// Counts td and th elements only; span areas are charged separately by the
					// grid walks.
					if (++cells > MAX_CELLS) reject("Too many HTML-XLS cells");
				}
				if ("table".equals(name) && ++tables > tableLimit) {
					throw new UncheckedIOException(tooManyTables(tables, tableLimit));
				}
			}
		}

		@Override
		public void tail(HtmlNode node, int depth) {
		}

		private void reject(String message) {
			throw new UncheckedIOException(new IOException(message));
		}
	}

	/**
	 * Rejects any document with form or embedded-content elements. Every table needs an explicit
	 * width and height, every direct row an explicit width and every cell an explicit width, and
	 * the same span placement as populateWorkbook must fit. True needs at least one placed cell.
	 */
	private static boolean provesSupportedTable(HtmlDocument document) {
		if (!HtmlSelector.select(document,
				"form,input,button,select,textarea,iframe,frame,frameset,object,embed")
				.isEmpty()) return false;
		int cells = 0;
		boolean explicitTable = false;
		for (HtmlElement table : HtmlSelector.select(document, "table")) {
			checkCancelled(() -> false);
			if (!explicit(LengthValue.width(table)) || !explicit(LengthValue.height(table))) {
				return false;
			}
			// rowSpanEnd[c] is the first row at which column c is free again: a rowspan-3 cell at
			// row 0, column 1 sets it to 3, so rows 1 and 2 skip column 1.
			int[] rowSpanEnd = new int[MAX_COLUMNS];
			int row = 0;
			for (HtmlElement tableRow : HtmlSelector.select(table, "tr")) {
				// Rows of nested tables are skipped here because each nested table is visited as
				// its own table.
				if (nearestParent(tableRow, "table") != table) continue;
				if (!explicit(LengthValue.width(tableRow)) || row >= MAX_ROWS) {
					return false;
				}
				int column = 0;
				for (HtmlElement cell : tableRow.children()) {
					checkCancelled(() -> false);
					String name = cell.tag.qualifiedName;
					if (!"td".equals(name) && !"th".equals(name)) continue;
					if (!explicit(LengthValue.width(cell))) return false;
					while (column < MAX_COLUMNS && rowSpanEnd[column] > row) column++;
					int columnSpan;
					int rowSpan;
					try {
						columnSpan = span(cell, "colspan", MAX_COLUMNS);
						rowSpan = span(cell, "rowspan", MAX_ROWS);
						// The long cast keeps the row sum from overflowing. Example: column 250
						// with colspan 10 gives 260 > 256 and rejects.
						if (column + columnSpan > MAX_COLUMNS
								|| row + (long) rowSpan > MAX_ROWS) return false;
					} catch (IOException unsupported) {
						return false;
					}
					long cellCount = (long) columnSpan * rowSpan;
					// Subtracting from MAX_CELLS avoids overflowing the running total; 32767 is
					// the per-cell text limit of the .xls format.
					if (cellCount > MAX_CELLS - cells
							|| cell.text().trim().length() > 32767) {
						return false;
					}
					cells += (int) cellCount;
					for (int column_ = column; column_ < column + columnSpan; column_++) {
						// A column still held by an earlier rowspan means the spans overlap, which
						// is rejected.
						if (rowSpanEnd[column_] > row) return false;
						rowSpanEnd[column_] = row + rowSpan;
					}
					explicitTable = true;
					column += columnSpan;
				}
				row++;
			}
		}
		return explicitTable;
	}

	/**
	 * True only for a length that is specified and whose value differs from its default.
	 */
	private static boolean explicit(LengthValue length) {
		return length.isSpecified() && (!length.isSpecified() || length.value != length.defaultValue);
	}

	/**
	 * populateWorkbook takes a Document to read,
	 * and populate a HSSFWorkbook
	 * @param doc Document
	 * @param workbook HSSFWorkbook
	 * @param cancelled BooleanSupplier
	 * @throws IOException  If an error occurs IO
	 */
	public static void populateWorkbook(HtmlDocument doc, HSSFWorkbook workbook, BooleanSupplier cancelled)
			throws IOException
	{
		populateWorkbook(doc, workbook, cancelled, MAX_IMPORT_TABLES);
	}

	/**
	 * Each table becomes a sheet named "Sheet1", "Sheet2" and so on. Row, span, cell-count or
	 * text-length overruns are logged and stop the whole import, leaving earlier sheets and cells
	 * in place. A document without tables raises HtmlXlsImportException.
	 */
	private static void populateWorkbook(HtmlDocument doc, HSSFWorkbook workbook,
			BooleanSupplier cancelled, int tableLimit)
			throws IOException
	{
		checkCancelled(cancelled);
		int tableCount = 0;
		int cells = 0;
		for (HtmlElement table : HtmlSelector.select(doc, "table")) {
			checkCancelled(cancelled);
			if (++tableCount > tableLimit) throw tooManyTables(tableCount, tableLimit);
			HSSFSheet sheet = workbook
					.createSheet("Sheet" + tableCount);
			InternalSheet model = sheet.getSheet();
			model.setDefaultColumnWidth(18);
			int[] rowSpanEnd = new int[MAX_COLUMNS];
			int row = 0;
			for (HtmlElement tableRow : HtmlSelector.select(table, "tr")) {
				// Rows belonging to nested tables are left to the nested table's own sheet.
				if (nearestParent(tableRow, "table") != table) continue;
				checkCancelled(cancelled);
				// This return ends the import for all remaining tables, not just this one.
				if (row >= MAX_ROWS) {
					Logger3.error("Too many HTML-XLS rows");
					return;
				}

				HSSFRow poiRow = sheet.createRow(row);
				int column = 0;
				for (HtmlElement cell : tableRow.children()) {
					checkCancelled(cancelled);
					String name = cell.tag.localName;
					if ("td".equals(name) || "th".equals(name)) {
						while (column < MAX_COLUMNS && rowSpanEnd[column] > row) column++;
						int columnSpan = span(cell, "colspan", MAX_COLUMNS);
						int rowSpan = span(cell, "rowspan", MAX_ROWS);
						if (column + columnSpan > MAX_COLUMNS
								|| row + (long) rowSpan > MAX_ROWS) {
							Logger3.error("HTML-XLS span exceeds worksheet bounds");
							return;
						}
						long cellCount = (long) columnSpan * rowSpan;
						if (cellCount > MAX_CELLS - cells) {
							Logger3.error("Too many HTML-XLS cells");
							return;
						}
						cells += cellCount;
						for (int column_ = column; column_ < column + columnSpan; column_++) {
							if (rowSpanEnd[column_] > row) {
								Logger3.error("Overlapping HTML-XLS spans");
								return;
							}
							rowSpanEnd[column_] = row + rowSpan;
						}
						CellBase poiCell = poiRow.createCell(column,
								CellType.BLANK);
						String value = cell.text().trim();
						if (value.length() > 32767) {
							Logger3.error("HTML-XLS cell text too long");
							return;
						}
						// Commas are dropped before parsing. "1,234.50" becomes 1234.5; "007"
						// stays text because of the leading-zero check, while "0.5" is numeric.
						// Values over 15 characters stay text, since a double cannot keep all
						// their digits.
						String grouped = value.replace(",", "");
						if (grouped.length() <= 15 && NUMBER.matcher(value).matches()
								&& !grouped.matches("[+-]?0[0-9]+.*")) {
							poiCell.setCellValue(Double.parseDouble(grouped));
						} else {
							poiCell.setCellValue(value);
						}
						// A merged region is recorded only when the cell covers more than one grid
						// position.
						if (columnSpan > 1 || rowSpan > 1) {
							CellRangeAddress range = new CellRangeAddress(row,
									row + rowSpan - 1,
									column, column + columnSpan - 1);
							if (range.getNumberOfCells() < 2) {
								ErrorLog.error(range.formatAsString(), "Merged region ",
										" must contain 2 or more cells");
								return;
							}
							range.validate(org.apache.poi.ss.SpreadsheetVersion.EXCEL97);
							int firstRow = range.getFirstRow();
							int firstColumn = range.getFirstColumn();
							int lastRow = range.getLastRow();
							int lastColumn = range.getLastColumn();
							if (lastRow < firstRow) {
								AppLogger.error(
										ErrorFactory.message("The 'to' row (", lastRow,
										") must not be less than the 'from' row (", firstRow, ")"));
								return;
							}
							if (lastColumn < firstColumn) {
								AppLogger.error(
										ErrorFactory.message("The 'to' col (", lastColumn,
										") must not be less than the 'from' col (", firstColumn, ")"));
								return;
							}
							model.addMergedRegion(firstRow, firstColumn, lastRow, lastColumn);
						}
						// Skipping the spanned columns keeps the next cell to the right of this
						// one's area.
						column += columnSpan;
					}
				}
				row++;
			}
		}
		// Reached only after all tables were handled without an early return.
		if (tableCount == 0) throw new HtmlXlsImportException(tableCount);
	}

	/**
	 * A convenient method to convert an HTML-XLS file to temporary XLS file
	 * @param input File data source
	 * @param outputDir File target directory
	 * @param cancelled BooleanSupplier
	 * @return File temporary XLS
	 * @throws IOException  If an error occurs IO
	 */
	public static File convertToTemporaryXls(File input, File outputDir, BooleanSupplier cancelled)
			throws IOException {
		// Defaults to the import table limit; the four-argument form with false uses the proof
		// limit.
		return convertToTemporaryXls(input, outputDir, cancelled, true);
	}

	public static File convertToTemporaryXls(File input, File outputDir) throws IOException {
		return convertToTemporaryXls(input, outputDir, () -> false);
	}

	/**
	 * Returns the temporary .xls file, or logs and returns null when the prefix is not HTML-like.
	 * The length check up front rejects large files before reading, and the limited stream still
	 * enforces the cap if the file grows.
	 */
	public static File convertToTemporaryXls(File input, File outputDir,
			BooleanSupplier cancelled, boolean treatedAsXls)
			throws IOException {
		checkCancelled(cancelled);
		int tableLimit = treatedAsXls ? MAX_IMPORT_TABLES : MAX_PROOF_TABLES;
		long inputLength = input.length();
		if (inputLength > MAX_INPUT_BYTES) throw oversizedImport(inputLength);
		if (isHtmlXlsFile(input.getPath())) {
			HtmlDocument document;
			try (InputStream source = new FileInputStream(input)) {
				document = readHtml(source, "", cancelled, false, tableLimit);
			}
			File output = null;
			try {
				try (HSSFWorkbook workbook = new HSSFWorkbook()) {
					populateWorkbook(document, workbook, cancelled, tableLimit);
					checkCancelled(cancelled);
					// The temporary file is created only after the workbook is filled, so parse or
					// population failures never leave a file behind.
					output = File.createTempFile("office-html-", ".xls", outputDir);
					try (OutputStream out = new FileOutputStream(output)) {
						writeWorkbook(workbook, out, cancelled);
					}
				}
				checkCancelled(cancelled);
				return output;
			} catch (IOException | RuntimeException | Error exception) {
				// a partially written temporary file is removed before the failure propagates
				if (output != null) {
					try {
						Files.deleteIfExists(output.toPath());
					} catch (IOException cleanup) {
						exception.addSuppressed(cleanup);
					}
				}
				throw exception;
			}
		}

		Logger3.error("Not an HTML-XLS document");

		return null;
	}

	/**
	 * Splits large writes into 8192-byte chunks so cancellation is polled between them: 20000
	 * bytes go out as 8192, 8192 and 3616. The caller keeps ownership of output, which is not
	 * closed here.
	 */
	public static void writeWorkbook(HSSFWorkbook workbook, OutputStream output,
			BooleanSupplier cancelled) throws IOException {
		checkCancelled(cancelled);
		workbook.write(new OutputStream() {
			@Override
			public void write(byte[] buffer, int offset, int length) throws IOException {
				int written = offset;
				int remaining = length;
				while (remaining > 0) {
					checkCancelled(cancelled);
					int chunk = Math.min(remaining, 8192);
					output.write(buffer, written, chunk);
					written += chunk;
					remaining -= chunk;
				}
			}

			@Override
			public void write(int value) throws IOException {
				checkCancelled(cancelled);
				output.write(value);
			}
		});
		checkCancelled(cancelled);
	}

	/**
	 * An empty attribute value means a span of 1; a non-numeric value or one outside 1..maximum,
	 * such as "0" or "300" for colspan, is logged and rejected with an IOException.
	 */
	private static int span(HtmlElement cell, String name, int maximum)
			throws IOException {
		String raw = cell.attribute(name);
		if (raw.isEmpty()) return 1;
		try {
			int result = Integer.parseInt(raw);
			if (result < 1 || result > maximum) {
				throw new NumberFormatException();
			}
			return result;
		} catch (NumberFormatException invalid) {
			ErrorLog.log("Invalid HTML-XLS " + name, invalid);
			throw new IOException("Invalid HTML-XLS " + name, invalid);
		}
	}

	/**
	 * The search starts at the parent, so an element never matches itself; null means no matching
	 * ancestor exists.
	 */
	private static HtmlElement nearestParent(HtmlElement node, String name) {
		while ((node = node.parent) != null) {
			if (name.equals(node.tag.localName)) return node;
		}
		return null;
	}

}
