package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewerTestSupport;
import net.telrario.officereader.ui.activities.ViewOfficeActivity;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditWordActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Posts a message as the page at the editor's origin does. */
    private static void post(EditOfficeActivity editor, Object message) {
        ShadowWebMessages.post(editor.binding.codeEditorWeb, message.toString());
    }

    private static String wordText(ViewOfficeActivity viewer) throws InterruptedException {
        for (int i = 0; i < 1500 && !viewer.documentLoaded; i++) idle(20);
        return ViewerTestSupport.wordText(viewer);
    }

    /** Viewer -> Edit: the editor page loads, a paragraph is changed as the page reports it, saved, and the viewer reopens it. */
    @Test
    public void editedParagraphIsSavedAndReopenedInTheViewer() throws Exception {
        File file = new File(folder.newFolder("docs"), "memo.docx");
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 1; i <= 3; i++) doc.createParagraph().createRun().setText("Memo line " + i);
            doc.write(out);
        }
        ActivityController<ViewOfficeActivity> viewerController = ViewerTestSupport.startOffice(file,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        ViewOfficeActivity viewer = viewerController.get();
        assertTrue(wordText(viewer).contains("Memo line 2"));

        shadowOf(viewer).clickMenuItem(R.id.menu_office_edit);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(EditWordActivity.class.getName(), started.intent.getComponent().getClassName());
        EditOfficeActivity editor = Robolectric.buildActivity(EditWordActivity.class, started.intent).setup().get();
        for (int i = 0; i < 1500 && !editor.viewModel.isReady(); i++) idle(20);
        idle(200);
        assertTrue(editor.viewModel.isReady());
        assertEquals("memo.docx", editor.binding.codeEditorFilename.getText().toString());
        String page = shadowOf(editor.binding.codeEditorWeb).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("editor.js"));

        post(editor, "{\"version\":1,\"type\":\"ready\"}");
        post(editor, "{\"version\":1,\"type\":\"chrome-ready\"}");
        String init = "";
        for (int i = 0; i < 3000 && !init.contains("init("); i++) {
            idle(10);
            init = String.valueOf(shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript());
        }
        assertTrue(init, init.contains("Memo line 2"));
        post(editor, "{\"version\":1,\"type\":\"loaded\"}");
        String id = null;
        JSONArray blocks = editor.viewModel.getDescription().getJSONArray("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            if ("Memo line 2".equals(blocks.getJSONObject(i).optString("text"))) id = blocks.getJSONObject(i).getString("id");
        }
        editor.binding.codeEditorSave.performClick();
        assertEquals(1, editor.pendingSnapshotId);
        post(editor, new JSONObject().put("version", 1).put("type", "snapshot").put("flushId", 1)
                .put("edits", new JSONArray().put(new JSONObject().put("id", id).put("text", "Changed line"))));
        for (int i = 0; i < 1500 && (editor.viewModel.isSaving() || editor.viewModel.isDirty()); i++) idle(20);
        try (XWPFDocument saved = new XWPFDocument(new FileInputStream(file))) {
            assertEquals("Changed line", saved.getParagraphs().get(1).getText());
        }

        editor.finish();
        shadowOf(viewer).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle(200);
        ViewOfficeActivity reopened = viewerController.get();
        assertTrue(wordText(reopened).contains("Changed line"));
    }

    /** A package the editor can't read: "Editing is not available", and confirming closes the editor. */
    @Test
    public void damagedDocumentCannotBeEdited() throws Exception {
        File file = new File(folder.newFolder("bad"), "broken.docx");
        java.nio.file.Files.write(file.toPath(), "PK\u0003\u0004 not a package".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        ShadowEnvironment.addExternalDir("sdcard");
        EditOfficeActivity editor = Robolectric.buildActivity(EditWordActivity.class,
                EditOfficeActivity.newIntent(RuntimeEnvironment.getApplication(), file.getAbsolutePath())).setup().get();
        for (int i = 0; i < 1500 && editor.currentDialog == null; i++) idle(20);
        android.widget.TextView message = editor.currentDialog.findViewById(android.R.id.message);
        assertEquals(editor.getString(R.string.office_edit_unavailable), message.getText().toString());
        ((androidx.appcompat.app.AlertDialog) editor.currentDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertTrue(editor.isFinishing());
    }
}
