/*
 * Converts an XML Spreadsheet 2003 document into a temporary .xlsx file. hasVerifiedWorkbook
 * sniffs the first 4 KB for an XML declaration, the SpreadsheetML namespace and a Workbook tag.
 * convert loads the whole XML, builds an XSSF workbook one Worksheet, Row and Cell at a time, and
 * writes it to a temp file in cacheDir; that file is deleted if anything fails. Rows and cells
 * take an explicit ss:Index or follow the previous one, merges are taken from MergeAcross and
 * MergeDown, and cancellation is checked before each row.
 */
package net.telrario.office.fc.xls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import net.telrario.office.fc.dom4j.Element;
import net.telrario.office.fc.dom4j.io.SAXReader;
import net.telrario.office.system.AbortReaderError;

/** Converts an XML Spreadsheet 2003 file (SpreadsheetML) into an .xlsx copy that the readers open. */
final class SpreadsheetMLImport {
    private static final String NAMESPACE = "urn:schemas-microsoft-com:office:spreadsheet";

    private SpreadsheetMLImport() {
    }

    /** Whether the import on this thread should stop. */
    static boolean isInterrupted() {
        // Reads the thread's interrupt flag without clearing it.
        return Thread.currentThread().isInterrupted();
    }

    /** True when the file starts as XML and declares a SpreadsheetML workbook. */
    static boolean hasVerifiedWorkbook(File file, boolean primaryViewer) throws IOException {
        // Only the first 4096 bytes are inspected, so a file whose Workbook tag or namespace first
        // appears later is rejected.
        byte[] head = new byte[4096];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.readNBytes(head, 0, head.length);
        }
        // readNBytes returns 0 at end of file, never -1. The bytes are decoded as UTF-8 whatever
        // encoding is declared, and the BOM and surrounding whitespace are removed first, so
        // "<?xml" must open the text.
        String text = new String(head, 0, Math.max(0, n), StandardCharsets.UTF_8).replace("\uFEFF", "").trim();
        return text.startsWith("<?xml") && text.contains(NAMESPACE) && text.contains("<Workbook");
    }

    static File convert(File original, File cacheDir, BooleanSupplier cancelled, boolean primaryViewer) throws Exception {
        Element root;
        try (SAXReader reader = new SAXReader()) {
            // The whole document is parsed into memory before any output is written.
            root = reader.read(original).getRootElement();
        }
        // After a successful return the caller owns this file and must delete it.
        File out = File.createTempFile("spreadsheetml", ".xlsx", cacheDir);
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream stream = new FileOutputStream(out)) {
            for (Element worksheet : root.elements("Worksheet")) {
                String name = worksheet.attributeValue("Name");
                // A missing or empty name becomes "Sheet" plus the count after this one, so a
                // third unnamed worksheet is "Sheet3". A name POI rejects makes the whole
                // conversion fail.
                XSSFSheet sheet = workbook.createSheet(name == null || name.isEmpty() ? "Sheet" + (workbook.getNumberOfSheets() + 1) : name);
                Element table = worksheet.element("Table");
                // A worksheet with no Table element still gets an empty sheet.
                if (table == null) continue;
                int r = -1;
                for (Element row : table.elements("Row")) {
                    // Cancellation is checked before each row; a null supplier means the import
                    // cannot be cancelled.
                    if (cancelled != null && cancelled.getAsBoolean()) throw new AbortReaderError("import cancelled");
                    r = index(row, r);
                    XSSFRow sheetRow = sheet.createRow(r);
                    int c = -1;
                    for (Element cell : row.elements("Cell")) {
                        c = index(cell, c);
                        fill(sheetRow.createCell(c), cell, r, c);
                        int across = number(cell.attributeValue("MergeAcross")), down = number(cell.attributeValue("MergeDown"));
                        // A merge spans from this cell: MergeAcross 2 at row 0, column 1 covers
                        // columns 1 to 3 of row 0. Skipping ahead afterwards puts the next
                        // unindexed cell at column 4.
                        if (across > 0 || down > 0) sheet.addMergedRegion(new CellRangeAddress(r, r + down, c, c + across));
                        c += across;
                    }
                }
            }
            // Ensures the written workbook always has at least one sheet.
            if (workbook.getNumberOfSheets() == 0) workbook.createSheet("Sheet1");
            workbook.write(stream);
        } catch (Throwable t) {
            out.delete();
            throw t;
        }
        return out;
    }

    /** The 1-based ss:Index when given, else the one after the previous. */
    private static int index(Element element, int previous) {
        // Index "5" gives 4. A missing, zero, negative or unreadable index gives previous + 1, so
        // the first element, with previous -1, lands at 0.
        int given = number(element.attributeValue("Index"));
        return given > 0 ? given - 1 : previous + 1;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A formula starting with "=" is converted for this row and column; if that fails, the formula
     * text is stored as a string. The Data element then supplies a number, a boolean ("1" or
     * "true") or text.
     */
    private static void fill(XSSFCell target, Element cell, int row, int column) {
        Element data = cell.element("Data");
        String formula = cell.attributeValue("Formula");
        if (formula != null && formula.startsWith("=")) {
            try {
                target.setCellFormula(SpreadsheetMLFormula.toA1(formula, row, column));
            } catch (IOException | RuntimeException e) {
                target.setCellValue(formula);
            }
        }
        if (data == null) return;
        String type = data.attributeValue("Type");
        String text = data.getStringValue();
        if ("Number".equals(type)) {
            try {
                target.setCellValue(Double.parseDouble(text.trim()));
                return;
            } catch (NumberFormatException ignored) {
            }
        } else if ("Boolean".equals(type)) {
            target.setCellValue("1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim()));
            return;
        }
        // A cell that holds a formula keeps it; text data is written only to cells without one.
        if (target.getCellType() != org.apache.poi.ss.usermodel.CellType.FORMULA) target.setCellValue(text);
    }
}
