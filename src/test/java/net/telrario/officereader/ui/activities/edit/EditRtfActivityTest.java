/*
 * Checks an RTF edit round trip: a small RTF file is opened in the viewer, its edit item gives the
 * editor intent, and the page's messages are posted by hand. One block's HTML is changed and
 * saved, and a second editor built from the same intent must load the changed text. load() runs
 * the page handshake and returns the model the editor handed to the page.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewRtfActivity;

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
public class EditRtfActivityTest {

    // Waits until the page HTML has been loaded into the WebView, posts ready, then waits until
    // the last evaluated script contains "load(" and parses its argument; each wait is at most
    // 1500 rounds of idle(1).
    static JSONObject load(EditRtfActivity editor) throws Exception {
        EditorTestSupport.idle(25);
        WebView web = editor.binding.codeEditorWeb;
        for (int i = 0; i < 1500 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) EditorTestSupport.idle(1);
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"ready\"}");
        EditorTestSupport.idle(5);
        for (int i = 0; i < 1500 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("load("); i++) EditorTestSupport.idle(1);
        return EditorTestSupport.loadedDocument(web);
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "letter.rtf");
        // Written as US-ASCII: a font table, the text Hello, a bold world, a paragraph break and a
        // second line.
        Files.write(file.toPath(), "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0\\fs24 Hello {\\b world}\\par Second line\\par}".getBytes(StandardCharsets.US_ASCII));
        // The viewer is opened as another app would open it; its code-edit item gives the intent
        // that starts the editor.
        Intent edit = EditorTestSupport.editIntent(ViewRtfActivity.class, file, "application/rtf", R.id.menu_edit_code);
        EditRtfActivity editor = Robolectric.buildActivity(EditRtfActivity.class, edit).setup().get();
        JSONObject payload = load(editor);
        assertTrue(editor.editorScript.contains("window.RtfEditor = {"));
        // Only the plain run changes: ">Hello <" becomes ">Hi there <", so the bold run after it
        // stays as it was.
        String html = payload.getJSONObject("model").getJSONArray("blocks").getJSONObject(0).getString("html").replace(">Hello <", ">Hi there <");
        WebView web = editor.binding.codeEditorWeb;
        // The page reports the document loaded, then block b0's new HTML at revision 1.
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, new JSONObject().put("version", 1).put("type", "edit").put("revision", 1).put("blockId", "b0").put("html", html).toString());
        editor.binding.codeEditorSave.performClick();
        // hasSavedOriginal turns true once the save has reached the file.
        for (int i = 0; i < 1500 && !editor.viewModel.hasSavedOriginal(); i++) EditorTestSupport.idle(1);
        // The raw RTF bytes must hold the new text, checked as written into the file.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).contains(" Hi there }"));
        // A second editor from the same intent reads the saved file again; block 0's plain text
        // joins the changed run and the bold run into "Hi there world".
        EditRtfActivity reopened = Robolectric.buildActivity(EditRtfActivity.class, edit).setup().get();
        assertEquals("Hi there world", load(reopened).getJSONObject("model").getJSONArray("blocks").getJSONObject(0).getString("text"));
    }
}
