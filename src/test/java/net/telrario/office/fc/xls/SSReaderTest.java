/*
 * Writes a one-row XLSX with a plain formula and a formula that carries only its cached result,
 * opens it in the office viewer and reads back the text the viewer formats for each cell. The test
 * does this twice: once with no value written for the plain formula, and once with a wrong cached
 * value plus the workbook's force-recalculation flag. It expects the same texts both times.
 */
package net.telrario.office.fc.xls;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formula results the viewer shows when the file's cached result is missing or stale. */
@RunWith(RobolectricTestRunner.class)
public class SSReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Sheet open(boolean recalculate) throws Exception {
        // The flag is part of the name, so the two calls in one test make two different files;
        // TemporaryFolder.newFile fails if the name already exists.
        File file = folder.newFile("book" + recalculate + ".xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Row row = book.createSheet("Sales").createRow(0);
            // A1 holds 3, so B1's A1*2 should show as 6.
            row.createCell(0).setCellValue(3);
            row.createCell(1).setCellFormula("A1*2");
            // a function POI doesn't evaluate, with the result its writer cached
            row.createCell(2).setCellFormula("ISPMT(0.1,1,3,A1)");
            row.getCell(2).setCellValue(42);
            if (recalculate) {
                // 99 is a stale result; even with it stored, the viewer is expected to show 6 once
                // the recalculation flag is set.
                row.getCell(1).setCellValue(99);
                book.setForceFormulaRecalculation(true);
            }
            book.write(out);
        }
        ViewOfficeActivity activity = ViewerTestSupport.openOffice(file, null);
        return activity.getSpreadsheet3().getSheetView().getCurrentSheet();
    }

    private static String text(Sheet sheet, int column) {
        return ModelUtil.instance().getFormatContents(sheet, sheet.getRow(0).getCellIfExists(column));
    }

    @Test
    public void aMissingOrStaleCachedResultIsWorkedOutAndAnUnevaluableFormulaKeepsItsCache() throws Exception {
        Sheet sheet = open(false);
        assertEquals("6", text(sheet, 1));
        assertEquals("42", text(sheet, 2));
        sheet = open(true);
        assertEquals("6", text(sheet, 1));
        assertEquals("42", text(sheet, 2));
    }
}
