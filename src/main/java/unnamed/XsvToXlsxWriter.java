/*
 * Streams delimited text into a single-sheet .xlsx workbook. The sheet is named after the source
 * file, and one record at a time is read from the Reader. Each record goes to
 * ConvertXsv2XlsxTask.writeRow with the shared wrap style and running widths list, and column
 * widths are set only after all rows are written. readRecord is a small state machine over single
 * characters and needs a Reader that supports mark(1) and reset. The workbook's temporary files
 * are released in finally, whether writing succeeds, fails or is cancelled.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.File;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;

import net.telrario.officereader.tasks.ConvertXsv2XlsxTask;
import net.telrario.officereader.converters.AtomicConversionOutput;

/**
 * Writes delimited text as one worksheet of an .xlsx, every field a wrapped text cell: fields split
 * at the delimiter, and quoted fields may hold delimiters, line breaks and doubled quotes.
 */
public final class XsvToXlsxWriter implements AtomicConversionOutput.BinaryAction {
    private final ConvertXsv2XlsxTask task;
    private final String sourcePath;
    private final char delimiter;
    private final Reader reader;

    public XsvToXlsxWriter(ConvertXsv2XlsxTask task, String sourcePath, char delimiter, Reader reader) {
        this.task = task;
        this.sourcePath = sourcePath;
        this.delimiter = delimiter;
        this.reader = reader;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // A streaming workbook keeps only the last 200 rows in memory and flushes older ones to
        // temporary files, which is why dispose runs in finally.
        SXSSFWorkbook workbook = new SXSSFWorkbook(200);
        try {
            // Characters Excel forbids in sheet names become underscores. The source
            // "data/a:b.csv" gives the name "a_b.csv".
            String name = new File(sourcePath).getName().replaceAll("[\\\\/?*\\[\\]:]", "_");
            // Sheet names are capped at 31 characters, and an empty file name falls back to
            // "Sheet1".
            SXSSFSheet sheet = workbook.createSheet(name.isEmpty() ? "Sheet1" : name.substring(0, Math.min(31, name.length())));
            XSSFCellStyle style = workbook.getXSSFWorkbook().createCellStyle();
            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.TOP);
            ArrayList<Integer> widths = new ArrayList<>();
            ArrayList<String> fields = new ArrayList<>();
            int rowIndex = 0;
            while (readRecord(fields)) {
                // Cancellation is checked on rows 0, 256, 512 and so on, keeping the check off
                // every row.
                if ((rowIndex & 255) == 0) task.throwIfCancelled();
                ConvertXsv2XlsxTask.writeRow(sheet, style, widths, rowIndex++, fields);
            }
            // Column widths follow the longest text, in characters, within the format's 255 limit.
            for (int c = 0; c < widths.size(); c++) sheet.setColumnWidth(c, Math.min(255, Math.max(8, widths.get(c) + 2)) * 256);
            workbook.write(out);
        } finally {
            // dispose deletes the streaming temp files; close alone would leave them behind.
            workbook.dispose();
            workbook.close();
        }
    }

    /** Reads one record into fields; false at the end of the text. */
    private boolean readRecord(ArrayList<String> fields) throws IOException {
        fields.clear();
        StringBuilder field = new StringBuilder();
        // quoted means inside quotes, and any means this call read at least one character.
        // wasQuoted stops a second opening quote in the same field.
        boolean quoted = false, any = false, wasQuoted = false;
        int c;
        while ((c = reader.read()) != -1) {
            any = true;
            char ch = (char) c;
            if (quoted) {
                if (ch == '"') {
                    // mark(1) lets the character after a quote be pushed back. On "a""b" the
                    // doubled quote gives a"b, and on "a", the comma is reset and read again as
                    // the delimiter.
                    reader.mark(1);
                    int next = reader.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        quoted = false;
                        // At the end of the stream there is nothing to push back, so the loop just
                        // ends.
                        if (next != -1) reader.reset();
                    }
                } else {
                    field.append(ch);
                }
            } else if (ch == '"' && field.length() == 0 && !wasQuoted) {
                quoted = wasQuoted = true;
            } else if (ch == delimiter) {
                ConvertXsv2XlsxTask.endField(fields, field);
                wasQuoted = false;
            } else if (ch == '\n' || ch == '\r') {
                // CRLF is consumed as one break, and a lone CR also ends the record.
                if (ch == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n') reader.reset();
                }
                ConvertXsv2XlsxTask.endField(fields, field);
                return true;
            } else {
                field.append(ch);
            }
        }
        // An unclosed quote fails the whole conversion rather than taking the rest of the file as
        // one field.
        if (quoted) throw new DataFormatException2("A quoted field is not closed");
        // This handles a last record with no trailing newline. Text ending right after a newline
        // leaves any false, so no empty record is added.
        if (any) ConvertXsv2XlsxTask.endField(fields, field);
        return any;
    }
}
