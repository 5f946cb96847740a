/*
 * Converts a comma-, tab- or space-separated text file into an XLSX workbook as a cancellable
 * background task. doInBackground chooses the delimiter from the file extension or MIME type.
 * convert then opens the source through XsvTextReader, wraps it in a ProgressReportingReader, and
 * passes it to an XsvToXlsxWriter whose output goes through AtomicConversionOutput. The static
 * helpers read one record at a time and write rows into a streaming sheet, keeping to the XLSX
 * limits on rows, columns and cell text. Failures are mapped to a FailureReason held in a volatile
 * field, and on cancellation any output file this task created is deleted.
 */
package net.telrario.officereader.tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.CharacterCodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;

import lombok.SneakyThrows;

import net.telrario.officereader.converters.AtomicConversionOutput;
import net.telrario.officereader.ui.listeners.OnCompleteCallback;
import net.telrario.officereader.utils.XsvTextReader;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.CancellableTask;
import unnamed.CodeUtils;
import unnamed.DataFormatException2;
import unnamed.DocumentLimits;
import unnamed.ErrorLogger;
import unnamed.ErrorReporter2;
import unnamed.FileExtensions;
import unnamed.FileExtensions2;
import unnamed.Logger2;
import unnamed.ProgressReportingReader;
import unnamed.StreamException;
import unnamed.StringUtils2;
import unnamed.UnsupportedFileException;
import unnamed.XsvToXlsxWriter;

public class ConvertXsv2XlsxTask extends CancellableTask<String, Void, Boolean> {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Outcome categories. NONE stays until doInBackground or onCancelled records a failure;
     * classifyFailure maps thrown exceptions onto the other values.
     */
    public enum FailureReason {
        NONE,
        ENCODING,
        UNSUPPORTED_FILE,
        INVALID_DATA,
        IO,
        CANCELLED
    }

    public final String sourcePath;
    public final String outputPath;
    public final String encoding;
    public final String mimeType;
    /**
     * True only when convert finished writing a file that did not exist beforehand, so
     * deleteOutputIfCreated never removes a file that was already at outputPath.
     */
    public volatile boolean outputCreated;
    /**
     * Written on the worker thread and read through getFailureReason, so it is volatile for
     * cross-thread visibility.
     */
    public volatile FailureReason failureReason = FailureReason.NONE;
    public final OnCompleteCallback callback;

    /**
     * encoding and mimeType may be null. With a null mimeType, only extension-based delimiter
     * detection can succeed.
     */
    public ConvertXsv2XlsxTask(String sourcePath, String outputPath, String encoding, String mimeType, OnCompleteCallback onCompleteCallback) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.callback = onCompleteCallback;
    }

    public ConvertXsv2XlsxTask(String sourcePath, String outputPath, String encoding, OnCompleteCallback onCompleteCallback) {
        this(sourcePath, outputPath, encoding, null, onCompleteCallback);
    }

    public ConvertXsv2XlsxTask(String sourcePath, String outputPath, OnCompleteCallback onCompleteCallback) {
        this(sourcePath, outputPath, null, onCompleteCallback);
    }

    /**
     * These wrappers skip delimiter detection. They return true whenever convert does not throw,
     * including when convert returns early on an empty path.
     */
    public boolean csv2xlsx(String sourcePath, String outputPath) throws Exception {
        convert(sourcePath, outputPath, ',');
        return true;
    }

    public boolean tsv2xlsx(String sourcePath, String outputPath) throws Exception {
        convert(sourcePath, outputPath, '\t');
        return true;
    }

    public boolean ssv2xlsx(String sourcePath, String outputPath) throws Exception {
        convert(sourcePath, outputPath, ' ');
        return true;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Reset so a task that runs again does not report an earlier failure.
        failureReason = FailureReason.NONE;
        try {
            throwIfCancelled();
            convert(sourcePath, outputPath, detectDelimiter(sourcePath));
            return true;
        } catch (Exception e) {
            failureReason = classifyFailure(e);
            // Cancellation is an expected outcome and is not logged as an error.
            if (failureReason != FailureReason.CANCELLED) {
                ErrorLogger.log(e);
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory is reported as invalid data and the task returns false instead
            // of letting the error escape.
            failureReason = FailureReason.INVALID_DATA;
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean isSuccess) {
        if (callback != null) { callback.onComplete(isSuccess); }
    }

    @Override
    public void onCancelled(Boolean isSuccessful) {
        // Marks the task cancelled and removes any partially written output before the base class
        // handles cancellation.
        failureReason = FailureReason.CANCELLED;
        deleteOutputIfCreated();
        super.onCancelled(isSuccessful);
    }

    public final void throwIfCancelled() {
        // Checks both the task flag and the thread interrupt. The unchecked CancellationException
        // unwinds convert, and classifyFailure maps it to CANCELLED.
        if (isCancelled() || Thread.currentThread().isInterrupted()) { throw new CancellationException(); }
    }

    private FailureReason classifyFailure(Throwable throwable) {
        // Task state wins over exception type, so an IOException thrown by an interrupted read is
        // still reported as CANCELLED.
        if (isCancelled() || Thread.currentThread().isInterrupted()) {
            return FailureReason.CANCELLED;
        }

        Throwable current = throwable;
        int depth = 0;
        // Walks the cause chain for at most 16 levels and returns on the first match. For example,
        // a RuntimeException wrapping a CharacterCodingException yields ENCODING, and anything
        // unrecognised falls through to IO.
        while (current != null && depth < 16) {
            if (current instanceof CancellationException) {
                return FailureReason.CANCELLED;
            } else if (current instanceof XsvTextReader.BinaryInputException
                    || current instanceof UnsupportedFileException) {
                return FailureReason.UNSUPPORTED_FILE;
            } else if (current instanceof XsvTextReader.EncodingException
                    || current instanceof CharacterCodingException) {
                return FailureReason.ENCODING;
            } else if (current instanceof StreamException
                    || current instanceof DataFormatException2
                    || current instanceof IllegalArgumentException) {
                return FailureReason.INVALID_DATA;
            }
            current = current.getCause();
            depth++;
        }
        return FailureReason.IO;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }

    @SneakyThrows
    public final void convert(String sourcePath, String outputPath, char delimiter) {
        // Empty paths are logged and the method returns without throwing, so callers see this as a
        // normal completion.
        if (StringUtils2.isAnyEmpty(sourcePath, outputPath)) {
            Logger2.error("Missing document path");
            return;
        }

        // Canonical forms make different spellings of one file compare equal, for example
        // "dir/../a.csv" and "a.csv". This stops the source from being overwritten while it is
        // being read.
        File documentFile = new File(sourcePath).getCanonicalFile();
        File outputFile = new File(outputPath).getCanonicalFile();

        if (documentFile.equals(outputFile)) {
            Logger2.error("Source and output must differ");
            throw new IOException("Source and output must differ");
        }

        throwIfCancelled();
        // Captured before writing so that afterwards the task knows whether the output file is
        // new.
        boolean preexistingOutput = outputFile.exists();
        BufferedReader rawReader = XsvTextReader.open(documentFile, encoding);
        try (ProgressReportingReader localReader = new ProgressReportingReader(this, rawReader)) {
            // throwIfCancelled is passed as a check the output step can call, and the writer
            // receives this task along with the delimiter and the progress-reporting reader.
            AtomicConversionOutput.writeBinary(
                    outputFile,
                    this::throwIfCancelled,
                    new XsvToXlsxWriter(this, sourcePath, delimiter, localReader));
            // Set only after writeBinary returns normally.
            outputCreated = !preexistingOutput;
            // Catches a cancellation that arrives after writing finished, deleting the new file so
            // a cancelled task leaves no output behind.
            try {
                throwIfCancelled();
            } catch (CancellationException cancelled) {
                deleteOutputIfCreated();
                throw cancelled;
            }
        }
    }

    @SneakyThrows
    public final char detectDelimiter(String sourcePath) {
        // Check file extension first
        if (FileExtensions.hasExtension(sourcePath, "csv")) return ',';
        if (FileExtensions.hasExtension(sourcePath, "tsv")) return '\t';
        if (FileExtensions.hasExtension(sourcePath, "ssv")) return ' ';
        // Office, open-document and PDF files are rejected by extension before the MIME type is
        // consulted, so a .pdf labelled text/csv still fails.
        if (FileExtensions.isOfficeFile(sourcePath)
                || FileExtensions.hasExtensionIn(sourcePath, FileExtensions.openFormats)
                || FileExtensions.hasExtensionIn(sourcePath, FileExtensions.pdfFormats)) {
            throw new UnsupportedFileException();
        }

        // Then check MIME type
        String normalizedMimeType = mimeType == null
                ? ""
                : mimeType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
        // Parameters after ';' are dropped and the type is lower-cased, so "Text/CSV;
        // charset=utf-8" becomes "text/csv" and gives ','. A null MIME type becomes "" and reaches
        // the default branch.
        switch (normalizedMimeType) {
            case "text/csv":
            case "text/comma-separated-values":
            case "application/csv": return ',';
            case "text/tsv":
            case "text/tab-separated-values": return '\t';
            case "text/ssv": return ' ';
            default: throw new UnsupportedFileException();
        }
    }

    /**
     * Safe to call repeatedly: the flag is cleared even when deletion fails, and that failure is
     * only logged.
     */
    public final void deleteOutputIfCreated() {
        if (!outputCreated) { return; }
        try {
            Files.deleteIfExists(new File(outputPath).toPath());
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        outputCreated = false;
    }

    @SneakyThrows
    public static void writeRow(SXSSFSheet sheet, XSSFCellStyle style, ArrayList<Integer> widths, int rowNum, ArrayList<String> rowStr) {
        // 1048576 rows and 16384 columns are the XLSX grid limits. Exceeding either aborts the
        // whole conversion with a StreamException, which classifyFailure reports as INVALID_DATA.
        if (rowNum >= 1048576 || rowStr.size() > 16384) {
            throw new StreamException("Document exceeds spreadsheet dimensions");
        }
        if (rowNum < 0 || rowNum > 1048575) {
            ErrorReporter2.report(
                    CodeUtils.concatIntStrings(rowNum, "Invalid row number (", ") outside allowable range (0..1048575)"));
            return;
        }

        // Rows must arrive in strictly ascending order. A row at or below the last written row is
        // reported and skipped; createRow flushes rows beyond the sheet's window to disk.
        if (sheet.getPhysicalNumberOfRows() > 0 && rowNum <= sheet.getLastRowNum()) {
            DocumentLimits.reportWrittenRow(
                    AppUtils.newMessageBuilder(rowNum, "Attempting to write a row[", "] in the range [0,"),
                    "] that is already written to disk.", sheet.getLastRowNum());
            return;
        }

        SXSSFRow newRow = sheet.createRow(rowNum);

        // Row height in points, starting at 16 points for a single line.
        float maxHeight = 16f;
        for (int i = 0; i < rowStr.size(); ++i) {
            String s = rowStr.get(i);

            if (s.length() > 32767) {
                throw new StreamException("Cell text is too long");
            }

            SXSSFCell newCell = newRow.createCell(i, CellType.STRING);
            newCell.setCellValue(s);
            newCell.setCellStyle(style);

            // widths holds the longest text seen per column across all rows. It grows by one entry
            // each time a row is wider than any row before it, and the caller owns the list across
            // calls.
            if (widths.size() <= i) {
                widths.add(s.length());
            } else {
                widths.set(i, Math.max(widths.get(i), s.length()));
            }

            // Line count is the larger of explicit line breaks and an estimate of 48 characters
            // per wrapped line. For example, a 100-character line gives 100/48+1 = 3 lines, or 48
            // points. The result is capped at 409.5 points.
            int newLines = s.split("\\R", -1).length;
            int wrappedLines = s.length() / 48 + 1;
            maxHeight = Math.max(maxHeight, Math.min(409.5f, Math.max(newLines, wrappedLines) * 16f));
        }

        if (maxHeight == -1f) {
            newRow.setHeight((short) -1);
        } else {
            // Row height is set in twentieths of a point, so 48 points becomes 960.
            newRow.setHeight((short) (int) (maxHeight * 20));
        }
    }

    @SneakyThrows
    public static void endField(ArrayList<String> row, StringBuilder stringBuilder) {
        // Checked before adding, so a row never holds more than 16384 fields.
        if (row.size() >= 16384) {
            throw new StreamException("Too many columns");
        }
        row.add(stringBuilder.toString());
        // Clears the builder so the same instance can collect the next field.
        stringBuilder.setLength(0);
    }

    @SneakyThrows
    public static void appendChar(StringBuilder stringBuilder, char c) {
        // Keeps each cell's text within 32767 characters; checking before appending makes 32767
        // the largest accepted length.
        if (stringBuilder.length() >= 32767) {
            throw new StreamException("Cell text is too long");
        }
        stringBuilder.append(c);
    }

    @SneakyThrows
    public static ArrayList<String> readDelimitedRecord(ProgressReportingReader reader, char delimiter) {
        // Reads one record; returns null at the end of the input
        ArrayList<String> row = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        boolean quoted = false;
        boolean sawField = false;
        int c;
        while ((c = reader.read()) != -1) {
            sawField = true;
            char cc = (char)c;
            // A quote opens quoting only at the start of a field, so ab"c stays literal. After a
            // closing quote, further characters are appended unquoted, so "ab"cd reads as abcd.
            if (cc == '"') {
                if (quoted) {
                    // One character of lookahead is marked so it can be undone. Inside quotes, a
                    // doubled quote "" becomes one literal quote.
                    reader.mark(1);
                    int c2 = reader.read();
                    if (c2 == 34) {
                        appendChar(stringBuilder, '"');
                        continue;
                    }
                    if (c2 != -1) { reader.reset(); }
                    quoted = false;
                } else if (stringBuilder.length() == 0) {
                    quoted = true;
                } else {
                    appendChar(stringBuilder, cc);
                }
            } else if (cc == delimiter && !quoted) {
                endField(row, stringBuilder);
            } else if ((cc == '\n' || cc == '\r') && !quoted) {
                if (cc == '\r') {
                    reader.mark(1);
                    int c2 = reader.read();
                    // CRLF is consumed as one break, and a lone CR also ends the record.
                    if (c2 != 10 && c2 != -1) { reader.reset(); }
                }
                endField(row, stringBuilder);
                return row;
            } else {
                appendChar(stringBuilder, cc);
            }
        }

        if (quoted) { throw new StreamException("Unclosed quoted field"); }
        // null only when nothing at all was read. A last line without a trailing newline still
        // returns its row, and a trailing newline does not produce an extra empty row.
        if (!sawField && stringBuilder.length() == 0 && row.isEmpty()) { return null; }
        endField(row, stringBuilder);
        return row;
    }

    @SneakyThrows
    public static ArrayList<String> readWhitespaceRecord(ProgressReportingReader reader) {
        // Runs of unquoted whitespace separate fields; blank lines are skipped and
        // null is returned at the end of the input.
        ArrayList<String> row = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        boolean quoted = false;
        boolean wroteChars = false;
        int c;
        while ((c = reader.read()) != -1) {
            char cc = (char) c;
            if (cc == '"') {
                if (quoted) {
                    reader.mark(1);
                    int c2 = reader.read();
                    if (c2 == 34) {
                        appendChar(stringBuilder, '"');
                        continue;
                    }
                    if (c2 != -1) { reader.reset(); }
                    quoted = false;
                } else if (!wroteChars) {
                    quoted = true;
                    wroteChars = true;
                } else {
                    appendChar(stringBuilder, cc);
                }
            } else if ((cc == '\n' || cc == '\r') && !quoted) {
                if (cc == '\r') {
                    reader.mark(1);
                    int c2 = reader.read();
                    if (c2 != 10 && c2 != -1) { reader.reset(); }
                }
                if (wroteChars) {
                    endField(row, stringBuilder);
                }
                // A line with no fields is skipped and reading continues on the next line.
                if (!row.isEmpty()) { return row; }
                wroteChars = false;
            } else if (!Character.isWhitespace(cc) || quoted) {
                appendChar(stringBuilder, cc);
                wroteChars = true;
            } else if (wroteChars) {
                endField(row, stringBuilder);
                wroteChars = false;
            }
        }

        if (quoted) { throw new StreamException("Unclosed quoted field"); }
        if (wroteChars) {
            endField(row, stringBuilder);
        }
        return row.isEmpty() ? null : row;
    }

    /**
     * Builds a sheet name from the file's base name by cutting it to 31 characters and replacing
     * forbidden characters with spaces. For example, "a:b?" becomes "a b ". A null or empty base
     * name yields the literal names "null" or "empty".
     */
    public static String sanitizeFileName(String documentPath) {

        // Replace characters that are not allowed in sheet names
        String name = FileExtensions2.getBaseName(new File(documentPath).getName());
        if (name == null) {
            return "null";
        } else if (name.length() < 1) {
            return "empty";
        }

        int end = Math.min(31, name.length());
        // Sheet names are limited to 31 characters
        name = name.substring(0, end);

        StringBuilder sb = new StringBuilder(name);

        for (int i = 0; i < end; ++i) {
            char c = sb.charAt(i);
            switch (c) {
                case 0: case 3:
                case '/': case '\\':
                case '?': case '*':
                case ':': case '[': case ']':
                    sb.setCharAt(i, ' ');
                    break;
                case '\'':
                    // An apostrophe is replaced only at the first or last position; inside the
                    // name it is kept.
                    if (i == 0 || i == end - 1) {
                        sb.setCharAt(i, ' ');
                    }
                    break;
            }
        }

        return sb.toString();
    }
}
