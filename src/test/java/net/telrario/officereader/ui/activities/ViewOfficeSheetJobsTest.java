/*
 * Robolectric tests of the office viewer's spreadsheet tools, all run on one workbook from
 * makeXlsx: a Sales sheet with a grouped, frozen range, and a Report sheet holding a pivot table
 * over it. Tests open the workbook with no MIME type, reach each tool through the search view, the
 * read-cell button, the view options grid or the print button, and check the resulting dialogs,
 * sheet geometry or print job. The helpers dialogs, tap and optionsItem gather fragment texts,
 * send one touch, and click a named options entry.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.texts;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.findText;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import net.telrario.office.ss.control.Spreadsheet;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The office viewer's sheet jobs: find, the cell content dialog, row groups, freeze panes, pivot details, print. */
@RunWith(RobolectricTestRunner.class)
public class ViewOfficeSheetJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File makeXlsx() throws Exception {
        XSSFWorkbook book = new XSSFWorkbook();
        XSSFSheet sales = book.createSheet("Sales");
        // Row 0 is the header and stays text, while the other amounts are parsed and stored as
        // numbers.
        String[][] rows = {{"Fruit", "Amount"}, {"Apples", "3"}, {"Pears", "5"}, {"Apples", "4"}, {"Plums", "2"}};
        for (int r = 0; r < rows.length; r++) {
            Row row = sales.createRow(r);
            row.createCell(0).setCellValue(rows[r][0]);
            if (r == 0) row.createCell(1).setCellValue(rows[r][1]);
            else row.createCell(1).setCellValue(Double.parseDouble(rows[r][1]));
        }
        // groupRow(1, 3) groups zero-based rows 1 to 3, which the app lists as Rows 2–4.
        // createFreezePane(1, 1) freezes column A and row 1.
        sales.groupRow(1, 3);
        sales.createFreezePane(1, 1);
        XSSFSheet report = book.createSheet("Report");
        // The pivot on Report reads Sales!A1:B5, uses Fruit as its row label, and is anchored at
        // A1.
        report.createPivotTable(new AreaReference("Sales!A1:B5", null), new CellReference("A1")).addRowLabel(0);
        File file = new File(folder.getRoot(), "fruit.xlsx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        return file;
    }

    private static ViewOfficeActivity open(File file) throws Exception {
        return ViewerTestSupport.openOffice(file, null);
    }

    private static String dialogs(ViewOfficeActivity activity) {
        // Joins each fragment's tag in brackets, its view's text and its dialog window's text, so
        // one string serves both as the search target and as the failure message.
        StringBuilder sb = new StringBuilder();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            sb.append("[").append(f.getTag()).append("] ");
            if (f.getView() != null) sb.append(texts(f.getView()));
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null)
                sb.append(texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView()));
        }
        return sb.toString();
    }

    private static void tap(View view, float x, float y) throws InterruptedException {
        // Sends a down and an up at the same point 50 ms apart, then idles 400 ms.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    private View optionsItem(ViewOfficeActivity activity, String title) throws InterruptedException {
        // Clicks the first fragment entry whose text matches title through its parent AdapterView,
        // so the grid's item listener runs, then idles 50 rounds. The entry's parent must be an
        // AdapterView, or the cast fails.
        activity.showViewOptions();
        idle(300);
        View found = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && found == null) found = findText(f.getView(), title);
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) found.getParent();
        grid.performItemClick(found, grid.indexOfChild(found), 0);
        for (int i = 0; i < 50; i++) idle(20);
        return found;
    }

    @Test
    public void findCountsMatchesAndATappedCellShowsItsContents() throws Exception {
        ViewOfficeActivity activity = open(makeXlsx());
        Spreadsheet sheet = activity.getSpreadsheet3();
        activity.binding.appbar.searchview.showSearch(true);
        activity.binding.appbar.searchview.setQuery("Apples", true);
        // Apples is in two cells, so the counter reads 1 / 2.
        for (int i = 0; i < 1500 && !texts(activity.binding.appbar.searchview).contains("1 / 2"); i++) idle(20);
        assertTrue(texts(activity.binding.appbar.searchview).contains("1 / 2"));
        activity.binding.appbar.searchview.closeSearch();
        idle(200);
        // The tap lands 60 px in and 5 px below the top of zero-based row 2 (sheet row 3), shifted
        // down by the column header. Row 3 holds Pears, so the cell dialog must name Sales · A3
        // and show Pears.
        int[] a3 = {60, sheet.getSheetView().getColumnHeaderHeight() + (int) sheet.getSheetView().getCurrentSheet().getRowVerticalPosition(2) + 5};
        tap(sheet, a3[0], a3[1]);
        activity.binding.btnReadCell.performClick();
        idle(300);
        String shown = dialogs(activity);
        assertTrue(shown, shown.contains("Sales \u00b7 A3") && shown.contains("Pears"));
    }

    @Test
    public void rowGroupsCollapseAndTheFrozenRowAndColumnStay() throws Exception {
        ViewOfficeActivity activity = open(makeXlsx());
        net.telrario.office.ss.model.baseModel.Sheet sheet = activity.getSpreadsheet3().getSheetView().getCurrentSheet();
        optionsItem(activity, "Row groups");
        String shown = dialogs(activity);
        assertTrue(shown, shown.contains("Rows 2\u20134, level 1 (expanded)"));
        // Collapsing all groups hides rows 2–4, so row index 4 moves up to where index 1 was.
        double before = sheet.getRowVerticalPosition(4);
        View dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("spreadsheet_row_groups")).getDialog().getWindow().getDecorView();
        dialog.findViewById(net.telrario.officereader.R.id.row_groups_collapse_all).performClick();
        idle(300);
        assertEquals(sheet.getRowVerticalPosition(1), sheet.getRowVerticalPosition(4), 0.01);
        assertTrue(before > sheet.getRowVerticalPosition(4));
        // row 1 is frozen: scrolled down, its place still holds row 1, below it the rows go on
        net.telrario.office.ss.view.SheetView view = activity.getSpreadsheet3().getSheetView();
        // After a 60 px scroll down, the first row under the header still maps to row 0, while a
        // point one row lower reaches a row past index 4.
        view.scrollBy(0, 60);
        assertEquals(0, view.cellAt(60, view.getColumnHeaderHeight() + 5)[0]);
        assertTrue(view.cellAt(60, view.getColumnHeaderHeight() + (float) sheet.getRowVerticalPosition(1) + 5)[0] > 4);
        // column A is frozen too: scrolled right, it stays, the columns beside it move on
        view.scrollBy(150, 0);
        float y = view.getColumnHeaderHeight() + 5;
        assertEquals(0, view.cellAt(view.getRowHeaderWidth() + 5, y)[1]);
        assertTrue(view.cellAt(view.getRowHeaderWidth() + sheet.getColumnPixelWidth(0) + 5, y)[1] > 1);
    }

    @Test
    public void pivotDetailsListTheSheetsPivotTable() throws Exception {
        ViewOfficeActivity activity = open(makeXlsx());
        // Switching to the Report sheet lets the options act on its pivot, and the details dialog
        // is then polled for its line.
        activity.getSpreadsheet3().showSheet(1);
        idle(200);
        optionsItem(activity, "Pivot table details");
        for (int i = 0; i < 1500 && !dialogs(activity).contains("Report \u00b7 PivotTable2 (A1:B2)"); i++) idle(20);
        String shown = dialogs(activity);
        assertTrue(shown, shown.contains("Report \u00b7 PivotTable2 (A1:B2)"));
    }

    /** Footer print: the sheet is drawn into a PDF handed to the print system as a job named after the sheet; the view is put back. */
    @Test
    public void printWritesTheSheetsCellsIntoThePdf() throws Exception {
        ViewOfficeActivity activity = open(makeXlsx());
        net.telrario.office.ss.view.SheetView view = activity.getSpreadsheet3().getSheetView();
        // The view is scrolled first, so the test can check that printing puts the scroll back.
        view.scrollBy(0, 60);
        float scrolled = view.getScrollY();
        // a print started by an earlier test in this JVM would still count as "just started" (1.5 s rule)
        net.telrario.officereader.utils.PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
        activity.binding.bottomButtons.printButton.performClick();
        // ShadowPrintManager records jobs. The first job's name must be the sheet name, and
        // spooling it gives a PDF whose text holds the header and data cells.
        java.util.List<net.telrario.officereader.ShadowPrintManager.Job> jobs = net.telrario.officereader.ShadowPrintManager.jobs();
        for (int i = 0; i < 1500 && jobs.isEmpty(); i++) idle(20);
        assertEquals("Sales", jobs.get(0).name);
        assertEquals(scrolled, view.getScrollY(), 0.01);
        File pdf = net.telrario.officereader.ShadowPrintManager.spool(jobs.get(0), new File(folder.getRoot(), "printed.pdf"));
        try (org.apache.pdfbox.pdmodel.PDDocument document = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
            String text = new org.apache.pdfbox.text.PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Fruit") && text.contains("Pears") && text.contains("Plums"));
        }
    }
}
