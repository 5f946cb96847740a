/*
 * Exercises the Excel editor end to end under Robolectric. Workbooks are built with Apache POI,
 * opened in EditExcelActivity, and edited by posting the page's JSON messages through the shadowed
 * WebView. After each save they are read back with POI to check the cells. Edits name a cell by a
 * sheet key and an A1-style reference, such as "s0:B1" or "sheet1:B1". Every wait is a capped
 * polling loop on view-model state or on the last evaluated script, so a stall fails an assertion
 * rather than hanging.
 */
package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.telrario.office.ss.control.ExcelView;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditExcelActivityTest {
    // Each test writes its workbook into a fresh folder that JUnit deletes afterwards.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Posts message.toString(), so callers can pass either a JSON string literal or a JSONObject.
    private static void post(EditOfficeActivity editor, Object message) {
        ShadowWebMessages.post(editor.binding.codeEditorWeb, message.toString());
    }

    // Polls up to 3000 times, idling 10 ticks each time, and returns the latest evaluated script
    // once it contains expected. If the cap is reached it returns whatever script came last, and
    // callers' contains checks then fail.
    private static String lastScript(EditOfficeActivity editor, String expected) throws InterruptedException {
        String script = "";
        for (int i = 0; i < 3000 && !script.contains(expected); i++) {
            idle(10);
            script = String.valueOf(shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript());
        }
        return script;
    }

    /** Viewer -> Edit: cells on both sheets are changed as the page reports them, saved, and the viewer reopens the workbook. */
    @Test
    public void editedCellsOnTwoSheetsAreSavedAndReopened() throws Exception {
        File file = new File(folder.newFolder("docs"), "book.xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            Row row = book.createSheet("Sales").createRow(0);
            row.createCell(0).setCellValue("Apples");
            row.createCell(1).setCellValue(3);
            // C1 holds a formula on B1, and evaluateAll stores its cached result of 6 in the file;
            // later assertions show the formula survives the save.
            row.createCell(2).setCellFormula("B1*2");
            book.getCreationHelper().createFormulaEvaluator().evaluateAll();
            book.createSheet("Notes").createRow(0).createCell(0).setCellValue("Second sheet");
            book.write(out);
        }
        ActivityController<ViewOfficeActivity> viewerController = ViewerTestSupport.startOffice(file, null);
        ViewOfficeActivity viewer = viewerController.get();
        // The edit menu is clicked only after the viewer reports the document loaded.
        for (int i = 0; i < 1500 && !viewer.documentLoaded; i++) idle(20);
        shadowOf(viewer).clickMenuItem(R.id.menu_office_edit);
        // The viewer starts the editor for a result, so receiveResult can later hand the editor's
        // result intent back to it.
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditExcelActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is built by hand from the captured intent, since Robolectric does not launch
        // started activities itself.
        EditOfficeActivity editor = Robolectric.buildActivity(EditExcelActivity.class, started.intent).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        assertTrue(editor.viewModel.isReady());

        // The init script is awaited only after both the ready and chrome-ready messages have been
        // posted.
        post(editor, "{\"version\":1,\"type\":\"ready\"}");
        post(editor, "{\"version\":1,\"type\":\"chrome-ready\"}");
        // the page (office_editor/editor.js) draws the active sheet's blocks by row and column
        String init = lastScript(editor, "init(");
        // The JSON payload is cut from just after "init(" (5 characters) to the last closing
        // parenthesis. The first block of the first sheet is then read: row 0, column 0, text
        // Apples, editable.
        JSONObject cell = new JSONObject(init.substring(init.indexOf("init(") + 5, init.lastIndexOf(')')))
                .getJSONObject("document").getJSONArray("sheets").getJSONObject(0).getJSONArray("blocks").getJSONObject(0);
        assertEquals("0 0 Apples true", cell.getInt("row") + " " + cell.getInt("column") + " " + cell.getString("text") + " " + cell.getBoolean("textEditable"));
        post(editor, "{\"version\":1,\"type\":\"loaded\"}");
        // Sets B1 on the first sheet to 7 and sends it with request-sheet for s1, so the pending
        // edit travels with the sheet switch.
        JSONArray firstEdit = new JSONArray().put(new JSONObject().put("id", "s0:B1").put("text", "7"));
        post(editor, new JSONObject().put("version", 1).put("type", "request-sheet").put("sheetId", "s1").put("edits", firstEdit));
        // The switch is complete once the view model's group id becomes s1; the next script then
        // carries the second sheet's text.
        for (int i = 0; i < 1500 && !"s1".equals(editor.viewModel.getGroupId()); i++) idle(20);
        assertTrue(lastScript(editor, "Second sheet").contains("Second sheet"));
        post(editor, "{\"version\":1,\"type\":\"loaded\"}");
        editor.binding.codeEditorSave.performClick();
        // The snapshot answers the save's pending id and carries every edit so far. These are the
        // first sheet's edit again and A2 on the second sheet, a row that did not exist before.
        post(editor, new JSONObject().put("version", 1).put("type", "snapshot").put("flushId", editor.pendingSnapshotId)
                .put("edits", new JSONArray(firstEdit.toString()).put(new JSONObject().put("id", "s1:A2").put("text", "New note"))));
        // The save has completed once the view model is neither saving nor dirty.
        for (int i = 0; i < 1500 && (editor.viewModel.isSaving() || editor.viewModel.isDirty()); i++) idle(20);
        try (XSSFWorkbook saved = new XSSFWorkbook(new FileInputStream(file))) {
            // The text "7" is stored as a number, and C1 keeps its formula instead of being
            // replaced by a value.
            assertEquals(7, saved.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue(), 0);
            assertEquals("B1*2", saved.getSheetAt(0).getRow(0).getCell(2).getCellFormula());
            assertEquals("New note", saved.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
        }

        // Keeps the viewer's current content view so the loop below can tell when the reload has
        // replaced it.
        android.view.View before = viewer.binding.officeContent.getChildAt(0);
        editor.finish();
        // Hands the editor's RESULT_OK and result intent to the viewer, which then reloads the
        // workbook.
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Sheet sheet = null;
        // Polls until a new ExcelView with a spreadsheet is in place and its first sheet reports
        // it is accomplished.
        for (int i = 0; i < 1500 && (sheet == null || !sheet.isAccomplished()); i++) {
            idle(20);
            android.view.View now = viewerController.get().binding.officeContent.getChildAt(0);
            if (now != before && now instanceof ExcelView && ((ExcelView) now).getSpreadsheet() != null) sheet = ((ExcelView) now).getSpreadsheet().getWorkbook().getSheet(0);
        }
        // getFormatContents gives the displayed text. C1 shows 14, which is 7 * 2 worked out from
        // the edited B1.
        assertEquals("7", ModelUtil.instance().getFormatContents(sheet, sheet.getRow(0).getCellIfExists(1)));
        // the save drops the formula's cached result; the viewer works it out again
        assertEquals("14", ModelUtil.instance().getFormatContents(sheet, sheet.getRow(0).getCellIfExists(2)));
    }

    /** Opens the file in the Excel editor, sends the edits as its page does and saves over the original. */
    private static void saveEdits(File file, JSONArray edits) throws Exception {
        // Registers the external storage directory before the editor is built, as the other tests
        // do.
        ShadowEnvironment.addExternalDir("sdcard");
        EditOfficeActivity editor = Robolectric.buildActivity(EditExcelActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        post(editor, "{\"version\":1,\"type\":\"loaded\"}");
        // A change message carries edits without switching sheets, and saveOriginal then writes
        // over the file the intent names.
        post(editor, new JSONObject().put("version", 1).put("type", "change").put("edits", edits));
        editor.viewModel.saveOriginal();
        for (int i = 0; i < 1500 && (editor.viewModel.isSaving() || editor.viewModel.isDirty()); i++) idle(20);
    }

    /** A binary .xls goes through the legacy codec: its edits on both sheets are written back. */
    @Test
    public void legacyXlsEditsAreSaved() throws Exception {
        File file = new File(folder.newFolder("legacy"), "book.xls");
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("Sales").createRow(0).createCell(1).setCellValue(3);
            book.createSheet("Notes").createRow(0).createCell(0).setCellValue("Second");
            book.write(out);
        }
        // Edit ids here use the sheet1 and sheet2 keys rather than s0 and s1.
        saveEdits(file, new JSONArray().put(new JSONObject().put("id", "sheet1:B1").put("text", "9"))
                .put(new JSONObject().put("id", "sheet2:A2").put("text", "New")));
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook saved = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new FileInputStream(file))) {
            assertEquals(9, saved.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue(), 0);
            assertEquals("New", saved.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
        }
    }

    /** A binary .xls without a COUNTRY record: the value edit is still saved. */
    @Test
    public void legacyXlsWithoutCountryRecordEditsAreSaved() throws Exception {
        File file = new File(folder.newFolder("nocountry"), "book.xls");
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("Sales").createRow(0).createCell(1).setCellValue(3);
            org.apache.poi.hssf.model.InternalWorkbook internal = book.getInternalWorkbook();
            // Removes the first record with that sid from the workbook-level record list before
            // writing, so the saved file starts without it.
            internal.getWorkbookRecordList().remove(internal.findFirstRecordLocBySid((short) 0x008c));
            book.write(out);
        }
        saveEdits(file, new JSONArray().put(new JSONObject().put("id", "sheet1:B1").put("text", "9")));
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook saved = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new FileInputStream(file))) {
            assertEquals(9, saved.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue(), 0);
        }
    }

    /** Saved twice in a row, then the workbook is changed elsewhere: the third save leaves it as the other app wrote it and says so. */
    @Test
    public void aWorkbookChangedElsewhereIsNotOverwritten() throws Exception {
        File file = new File(folder.newFolder("shared"), "book.xlsx");
        // The file starts with B1 = 3.
        writeB1(file, 3);
        ShadowEnvironment.addExternalDir("sdcard");
        EditOfficeActivity editor = Robolectric.buildActivity(EditExcelActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        // Three rounds on one editor: the first two saves write 9, then 10. Before the third
        // round, writeB1 rewrites the file with 5, as another app would.
        for (String value : new String[]{"9", "10", "11"}) {
            if (value.equals("11")) writeB1(file, 5);
            // the page is sent the document again after each save and reports it loaded
            post(editor, "{\"version\":1,\"type\":\"loaded\"}");
            post(editor, new JSONObject().put("version", 1).put("type", "change").put("edits",
                    new JSONArray().put(new JSONObject().put("id", "s0:B1").put("text", value))));
            editor.viewModel.saveOriginal();
            // Waits only on isSaving, not isDirty, because the refused third save can leave the
            // edit unsaved. The extra idle lets the outcome settle.
            for (int i = 0; i < 1500 && editor.viewModel.isSaving(); i++) idle(20);
            idle(100);
            try (XSSFWorkbook saved = new XSSFWorkbook(new FileInputStream(file))) {
                // The expected value is the edit itself for the first two rounds and 5 for the
                // third, showing that the refused save kept the other writer's content.
                assertEquals(value.equals("11") ? 5 : Double.parseDouble(value), saved.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue(), 0);
            }
        }
        // The conflict appears in the latest dialog: the texts gathered from its decor view must
        // include md_edit_conflict.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = net.telrario.officereader.ui.activities.ViewerTestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(editor.getString(R.string.md_edit_conflict)));
    }

    // Writes a new one-sheet workbook with only B1 set, replacing whatever the file held.
    private static void writeB1(File file, double value) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            book.createSheet("Sales").createRow(0).createCell(1).setCellValue(value);
            book.write(out);
        }
    }
}
