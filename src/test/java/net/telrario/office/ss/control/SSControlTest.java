/*
 * For each of XLSX and XLS, builds a two-sheet workbook, writes it to a temporary file and starts
 * ViewOfficeActivity on it. It then pumps the main looper until the activity reports the document
 * loaded. It checks the first sheet's text, a formula's result and a merged range, then clicks the
 * sheet-bar button for the second sheet and checks that sheet. The recursive find walks the view
 * tree to reach that button.
 */
package net.telrario.office.ss.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.sheetbar.SheetButton;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** XLSX and XLS open in the office viewer: values, a formula's result, a merged range and the sheet bar. */
@RunWith(RobolectricTestRunner.class)
public class SSControlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void workbooksShowCellsAndSwitchSheets() throws Exception {
        // Gives Robolectric an external storage folder before any activity is started.
        ShadowEnvironment.addExternalDir("sdcard");
        for (Workbook book : new Workbook[]{new XSSFWorkbook(), new HSSFWorkbook()}) {
            org.apache.poi.ss.usermodel.Sheet sales = book.createSheet("Sales");
            Row row = sales.createRow(0);
            row.createCell(0).setCellValue("Apples");
            row.createCell(1).setCellValue(3);
            // B1 holds 3, so B1*1.5 gives the 4.5 checked below.
            row.createCell(2).setCellFormula("B1*1.5");
            sales.createRow(1).createCell(0).setCellValue("Merged note");
            // This is the sheet's only merged region, so any cell inside row 1, columns 0 to 2,
            // such as (1, 2), reports merge index 0.
            sales.addMergedRegion(new CellRangeAddress(1, 1, 0, 2));
            // Stores every formula's result in the workbook before it is written, so the file
            // carries cached values.
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();
            book.createSheet("Notes").createRow(0).createCell(0).setCellValue("Second sheet");
            // Each workbook type gets its own name, so newFile does not clash on the second pass.
            File file = folder.newFile(book instanceof HSSFWorkbook ? "book.xls" : "book.xlsx");
            try (FileOutputStream out = new FileOutputStream(file)) {
                book.write(out);
            }
            ViewOfficeActivity activity = ViewerTestSupport.start(ViewOfficeActivity.class, file, null);
            // Loading finishes off the main thread, so this loop advances the looper clock and
            // sleeps 20 ms per round, giving up after 1500 rounds, about 30 seconds.
            for (int i = 0; i < 1500 && !activity.documentLoaded; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            // The cast fails fast if the first child of the content area is not the spreadsheet
            // view.
            ExcelView excel = (ExcelView) activity.binding.officeContent.getChildAt(0);
            Sheet sheet = excel.getSpreadsheet().getSheetView().getCurrentSheet();
            assertEquals("Sales", sheet.getSheetName());
            assertEquals("Apples", text(sheet, 0, 0));
            assertEquals("4.5", text(sheet, 0, 2));
            assertEquals(0, sheet.getMergeRangeIndex(1, 2));
            // Sheet index 1 is Notes; idling the looper runs the work the click posts before the
            // current sheet is read again.
            find(excel, 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            sheet = excel.getSpreadsheet().getSheetView().getCurrentSheet();
            assertEquals("Notes", sheet.getSheetName());
            assertEquals("Second sheet", text(sheet, 0, 0));
            // Finishing the activity lets the next pass start a fresh one.
            activity.finish();
        }
    }

    private static String text(Sheet sheet, int row, int column) {
        return ModelUtil.instance().getFormatContents(sheet, sheet.getRow(row).getCellIfExists(column));
    }

    /**
     * Depth-first search in child order: returns the first SheetButton with the given index, or
     * null when the tree has none.
     */
    private static SheetButton find(View view, int index) {
        if (view instanceof SheetButton && ((SheetButton) view).getSheetIndex() == index) return (SheetButton) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SheetButton found = find(((ViewGroup) view).getChildAt(i), index);
                if (found != null) return found;
            }
        }
        return null;
    }
}
