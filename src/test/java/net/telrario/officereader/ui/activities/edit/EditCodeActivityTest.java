/*
 * Drives the code editor under Robolectric, with the WebView message channel shadowed: each test
 * writes a Java file to external storage and opens the editor with the intent the viewer's edit
 * action builds. It then plays the page's side by posting JSON messages (ready, loaded, edit,
 * snapshot). The shared load helper waits first for the page HTML and then for the load script, so
 * both tests start from a loaded document. One test checks that an edit is written to disk and
 * survives a reopen. The other checks that leaving with an unsaved edit shows the sheet and that
 * discarding keeps the file.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditCodeActivityTest {

    /** The editor the viewer's edit action starts, its page ready: returns the script that loads the document. */
    static String load(EditCodeActivity editor) throws Exception {
        // The first idle lets setup work run before polling. Each loop below stops after 1500
        // ticks, so a stuck editor fails an assertion instead of hanging the test.
        EditorTestSupport.idle(25);
        // The page HTML must be in the WebView before a ready message means anything, so this
        // polls until loadDataWithBaseURL has been called.
        for (int i = 0; i < 1500 && shadowOf(editor.binding.codeEditorWeb).getLastLoadDataWithBaseURL() == null; i++) EditorTestSupport.idle(1);
        // The editor evaluates the CodeEditor.load script only after the page's ready message.
        ShadowWebMessages.post(editor.binding.codeEditorWeb, "{\"version\":1,\"type\":\"ready\"}");
        for (int i = 0; i < 1500 && !String.valueOf(shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript())
                .contains("CodeEditor.load("); i++) EditorTestSupport.idle(1);
        // The script is returned as-is, so callers can check the JSON it embeds.
        return shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript();
    }

    @Test
    public void editSaveAndReopen() throws Exception {

        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "Sample.java");
        Files.write(file.toPath(), "int a = 1;\n".getBytes(StandardCharsets.UTF_8));
        // The intent is built from the viewer class and its edit menu id, so the editor opens the
        // way the viewer would start it.
        Intent edit = EditorTestSupport.editIntent(ViewCodeActivity.class, file, "text/x-java", R.id.menu_edit_code);
        EditCodeActivity editor = Robolectric.buildActivity(EditCodeActivity.class, edit).setup().get();
        String script = load(editor);
        // The source is embedded as a JSON string, hence the escaped newline, and the MIME type
        // text/x-java must come out as language java.
        assertTrue(script, script.contains("CodeEditor.load(") && script.contains("\"source\":\"int a = 1;\\n\"")
                && script.contains("\"language\":\"java\""));
        WebView web = editor.binding.codeEditorWeb;
        // The page the editor loads runs the bundled editor script, which defines the CodeEditor the app calls.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/editor.js"));
        assertTrue(editor.editorBridge.script.contains("window.CodeEditor = {"));
        // The page reports it loaded the text, then one edit: "1" (8..9) becomes "42".
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"edit\",\"start\":8,\"end\":9,\"text\":\"42\"}");
        // One edit message is enough to mark the document dirty.
        assertEquals(View.VISIBLE, editor.binding.codeEditorDirty.getVisibility());
        editor.binding.codeEditorSave.performClick();
        // Save does not write at once: it asks the page for a snapshot with id 1, and the write
        // goes ahead once the page answers with that id.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("CodeEditor.snapshot(1)"));
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"snapshot\",\"id\":1}");
        // Waits for the save to finish, then idles a few more ticks before reading the file.
        for (int i = 0; i < 1500 && editor.viewModel.isSaving(); i++) EditorTestSupport.idle(1);
        EditorTestSupport.idle(5);
        assertEquals("int a = 42;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Reusing the same intent builds a fresh editor, which reads the saved text back from
        // disk.
        EditCodeActivity reopened = Robolectric.buildActivity(EditCodeActivity.class, edit).setup().get();
        assertTrue(load(reopened).contains("\"source\":\"int a = 42;\\n\""));
    }

    /** Left with an unsaved edit: the sheet asks first, and discard leaves the file as it was. */
    @Test
    public void leavingWithAnUnsavedEditAsksAndDiscardKeepsTheFile() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "Draft.java");
        Files.write(file.toPath(), "int b = 1;\n".getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewCodeActivity.class, file, "text/x-java", R.id.menu_edit_code);
        EditCodeActivity editor = Robolectric.buildActivity(EditCodeActivity.class, edit).setup().get();
        load(editor);
        WebView web = editor.binding.codeEditorWeb;
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"edit\",\"start\":8,\"end\":9,\"text\":\"2\"}");
        // Back also requests a snapshot first; the test reads its id from pendingSnapshotId so it
        // can answer it.
        editor.binding.codeEditorBack.performClick();
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"snapshot\",\"id\":" + editor.pendingSnapshotId + "}");
        EditorTestSupport.idle(2);
        // The edit is still unsaved after the snapshot reply, so the activity stays open and shows
        // the dialog.
        assertTrue(!editor.isFinishing() && editor.dialog.isShowing());
        editor.dialog.findViewById(R.id.md_unsaved_discard).performClick();
        assertTrue(editor.isFinishing());
        // Discard finishes without writing, so the file still holds its original text.
        assertEquals("int b = 1;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
