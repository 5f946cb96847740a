package unnamed;

import java.io.File;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

// Whether the spreadsheet editor can take a file: it must open as a workbook (not encrypted,
// not damaged) with at least one sheet.
public final class SpreadsheetEditSupport {
    public static boolean canEdit(File file) {
        if (file == null || !file.isFile() || !file.canRead()) {
            return false;
        }
        try (Workbook workbook = WorkbookFactory.create(file, null, true)) {
            return workbook.getNumberOfSheets() > 0;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }
}
