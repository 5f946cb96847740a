/*
 * Robolectric tests for the notebook editor, driven by page messages posted through
 * ShadowWebMessages. load serves the page, answers ready, waits for the load( script and returns
 * the document it carried. One test saves through the snapshot exchange, matching the flush id
 * that save requested, then reopens the file. The other leaves with an unsaved change and saves
 * from the sheet.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewIpynbActivity;

import org.json.JSONObject;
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
public class EditIpynbActivityTest {

    // Same handshake as the HTML test: wait for the page data, post ready, then wait up to 1500
    // idle steps for the load( call.
    static JSONObject load(EditIpynbActivity editor) throws Exception {
        EditorTestSupport.idle(25);
        WebView web = editor.binding.codeEditorWeb;
        for (int i = 0; i < 1500 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) EditorTestSupport.idle(1);
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"ready\"}");
        for (int i = 0; i < 1500 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("load("); i++) EditorTestSupport.idle(1);
        return EditorTestSupport.loadedDocument(web);
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        // The notebook text keeps its exact indentation and trailing newline, so the equality
        // checks compare bytes as written rather than reparsed JSON.
        String notebook = "{\n \"cells\": [\n  {\n   \"cell_type\": \"markdown\",\n   \"metadata\": {},\n   \"source\": [\"# Title\"]\n  }\n ],\n"
                + " \"metadata\": {},\n \"nbformat\": 4,\n \"nbformat_minor\": 5\n}\n";
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "lab.ipynb");
        Files.write(file.toPath(), notebook.getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewIpynbActivity.class, file, "application/x-ipynb+json", R.id.menu_edit_code);
        EditIpynbActivity editor = Robolectric.buildActivity(EditIpynbActivity.class, edit).setup().get();
        // The source handed to the page equals the file text exactly, whitespace included.
        assertEquals(notebook, load(editor).getString("source"));
        // The served script defines the editor object and includes DOMPurify.
        assertTrue(editor.editorScript.contains("window.IpynbEditor = {") && editor.editorScript.contains("DOMPurify"));
        // The page posts the whole notebook after the cell edit, then hands it over again when save asks.
        String edited = notebook.replace("# Title", "# New title");
        WebView web = editor.binding.codeEditorWeb;
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        // A change message carries the whole notebook source at revision 1, not a diff.
        ShadowWebMessages.post(web, new JSONObject().put("version", 1).put("type", "change").put("revision", 1).put("source", edited).toString());
        editor.binding.codeEditorSave.performClick();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // Save put a snapshot(N) call into the last script; the regex keeps only N, so
        // "IpynbEditor.snapshot(3)" becomes 3.
        int flush = Integer.parseInt(js.replaceAll(".*snapshot\\((\\d+)\\).*", "$1"));
        // The snapshot reply echoes that flushId and the revision, so the editor can match it to
        // the pending save.
        ShadowWebMessages.post(web, new JSONObject().put("version", 1).put("type", "snapshot").put("flushId", flush).put("revision", 1).put("source", edited).toString());
        for (int i = 0; i < 1500 && !editor.viewModel.hasSavedOriginal(); i++) EditorTestSupport.idle(1);
        // After the write the file holds exactly the edited source.
        assertEquals(edited, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        EditIpynbActivity reopened = Robolectric.buildActivity(EditIpynbActivity.class, edit).setup().get();
        assertEquals(edited, load(reopened).getString("source"));
    }

    /** Left with an unsaved edit, Save in the sheet writes the notebook itself and closes. */
    @Test
    public void leavingWithAnUnsavedEditSaveWritesTheFileAndCloses() throws Exception {
        // An empty cell list keeps the notebook minimal; the test exercises only the leave path.
        String notebook = "{\n \"cells\": [],\n \"metadata\": {},\n \"nbformat\": 4,\n \"nbformat_minor\": 5\n}\n";
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "leave.ipynb");
        Files.write(file.toPath(), notebook.getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewIpynbActivity.class, file, "application/x-ipynb+json", R.id.menu_edit_code);
        EditIpynbActivity editor = Robolectric.buildActivity(EditIpynbActivity.class, edit).setup().get();
        load(editor);
        // Inserting one space turns "4," into "4 ,", which changes the text but keeps it valid
        // JSON.
        String edited = notebook.replace("4,", "4 ,");
        WebView web = editor.binding.codeEditorWeb;
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, new JSONObject().put("version", 1).put("type", "change").put("revision", 1).put("source", edited).toString());
        // Back with a pending change opens the unsaved-changes sheet instead of closing.
        editor.binding.codeEditorBack.performClick();
        EditorTestSupport.idle(2);
        // Unlike the save button path, no snapshot is posted here; the file is expected to hold
        // the text from the change message.
        editor.currentDialog.findViewById(R.id.md_unsaved_save).performClick();
        for (int i = 0; i < 1500 && !editor.isFinishing(); i++) EditorTestSupport.idle(1);
        assertEquals(edited, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(editor.isFinishing());
    }
}
