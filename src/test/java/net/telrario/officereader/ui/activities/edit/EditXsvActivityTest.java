/*
 * Checks CSV editing end to end: the CSV viewer shows a file, its edit item starts the editor, and
 * the page's messages are posted by hand through ShadowWebMessages. A changed cell is reported as
 * a change message and saved on a snapshot, and the file on disk must then equal the reported text
 * byte for byte. After that, the viewer reopens the file and must show the new cell value. A
 * second test gives the editor a windows-1252 file and expects the load error dialog, with the
 * editor never becoming ready.
 */
package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.office.ss.control.SSControl;
import net.telrario.office.ss.model.baseModel.Sheet;
import net.telrario.office.ss.util.ModelUtil;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCsvActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Both shadows let the editor register its message listener and let tests post the page's messages
 * to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditXsvActivityTest {
    // Each test writes its CSV into its own folder, deleted when the test ends.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Waits until the viewer has a main control with an app control and its office view is ready,
    // then returns the workbook's first sheet; the cast holds because a CSV is shown by the
    // spreadsheet control.
    private static Sheet shown(ViewCsvActivity viewer) throws InterruptedException {
        for (int i = 0; i < 1500 && (viewer.mainControl == null || viewer.mainControl.getAppControl() == null || !viewer.isOfficeViewReady()); i++) idle(20);
        return ((SSControl) viewer.mainControl.getAppControl()).getWorkbook().getSheet(0);
    }

    /** CSV viewer -> Edit: the page gets the text, a changed cell comes back as the page reports it, is saved, and the viewer reopens the file. */
    @Test
    public void editedCellIsSavedAndReopenedInTheViewer() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File csv = new File(folder.newFolder("docs"), "people.csv");
        // The quoted field holds a comma, so the text also covers a quoted value that the editor
        // must hand over unchanged.
        String text = "Name,City\nAlice,\"Paris, France\"\nBob,Berlin\n";
        Files.write(csv.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(csv), "text/csv");
        ActivityController<ViewCsvActivity> controller = Robolectric.buildActivity(ViewCsvActivity.class, view).setup();
        ViewCsvActivity viewer = controller.get();
        shown(viewer);
        // The code-edit item starts the editor for a result, which the viewer receives at the end
        // of the test.
        shadowOf(viewer).clickMenuItem(R.id.menu_edit_code);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        EditXsvActivity editor = Robolectric.buildActivity(EditXsvActivity.class, started.intent).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        // The loaded page must hold the editor's root element, and the injected script must define
        // XsvEditor.
        String page = shadowOf(editor.binding.codeEditorWeb).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("xsv-editor-root") && editor.editorScript.contains("XsvEditor"));
        // The editor only hands the text to the page after the page reports ready.
        ShadowWebMessages.post(editor.binding.codeEditorWeb, "{\"version\":1,\"type\":\"ready\"}");
        idle(100);
        // the page got the text (load) and is asked to select the viewer's active cell
        assertTrue(editor.loadRequested && editor.viewModel.getSource().equals(text));
        assertTrue(String.valueOf(shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript()).contains("command('select',0,0)"));
        ShadowWebMessages.post(editor.binding.codeEditorWeb, "{\"version\":1,\"type\":\"loaded\"}");
        // Traced on the Bob row: "Bob,Berlin" first becomes Bob,Rome; ""old"" and is then wrapped
        // as Bob,"Rome; ""old""", a quoted field with doubled quotes that a CSV reader takes as
        // Rome; "old".
        String edited = text.replace("Berlin", "Rome; \"\"old\"\"").replace("Bob,Rome; \"\"old\"\"", "Bob,\"Rome; \"\"old\"\"\"");
        // A change at revision 1 makes the view model dirty before anything is saved.
        ShadowWebMessages.post(editor.binding.codeEditorWeb, new JSONObject().put("version", 1).put("type", "change")
                .put("revision", 1).put("source", edited).toString());
        assertTrue(editor.viewModel.isDirty());
        // The Save click sets pendingFlushId; the snapshot echoes it with the same revision and
        // text as the change.
        editor.binding.codeEditorSave.performClick();
        idle(50);
        ShadowWebMessages.post(editor.binding.codeEditorWeb, new JSONObject().put("version", 1).put("type", "snapshot")
                .put("flushId", editor.pendingFlushId).put("revision", 1).put("source", edited).toString());
        for (int i = 0; i < 1500 && (editor.viewModel.isSaving() || editor.viewModel.isDirty()); i++) idle(20);
        // The file must equal the reported text exactly, read as UTF-8.
        assertEquals(edited, new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));

        // Handing the editor's result to the viewer makes it reopen the file; controller.get()
        // then returns the reopened viewer.
        editor.finish();
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(300);
        Sheet sheet = shown(controller.get());
        // Row 2 is Bob's row and column 1 the city: the quotes are undone and the doubled quotes
        // read as single ones.
        assertEquals("Rome; \"old\"", ModelUtil.instance().getFormatContents(sheet, sheet.getRow(2).getCellIfExists(1)));
    }
    /** A CSV the editor could not write back byte for byte (windows-1252) is not opened for editing: the load error shows. */
    @Test
    public void aCsvInAnEncodingTheEditorCannotWriteBackIsNotOpened() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File csv = new File(folder.newFolder("latin"), "cities.csv");
        // The accented letters are single bytes in windows-1252, and newIntent names that encoding
        // for the editor.
        Files.write(csv.toPath(), "Name,City\nRen\u00e9,Z\u00fcrich\n".getBytes("windows-1252"));
        EditXsvActivity editor = Robolectric.buildActivity(EditXsvActivity.class, EditXsvActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), csv.getPath(), "windows-1252", 0, 0)).setup().get();
        android.app.Dialog dialog = null;
        // The dialog appears only after the background load fails, so the latest dialog is polled
        // for.
        for (int i = 0; i < 1500 && dialog == null; i++) {
            idle(20);
            dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        // The dialog's texts must include the load error string, and the view model must not have
        // become ready.
        String shown = net.telrario.officereader.ui.activities.ViewerTestSupport.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains(editor.getString(R.string.xsv_edit_load_error)));
        assertTrue(!editor.viewModel.isReady());
    }
}
