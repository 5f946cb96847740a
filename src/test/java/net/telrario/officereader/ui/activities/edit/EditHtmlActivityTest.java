/*
 * Robolectric test that drives the HTML editor through the messages its page would post, sent by
 * ShadowWebMessages. It checks the file on disk after a save and again after reopening. The load
 * helper waits for the page data, answers with ready, and waits for the load( script before it
 * reads the document handed to the page. Edits go through the edit, ack and flushed exchange
 * before the file is written.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewHtmlActivity;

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
public class EditHtmlActivityTest {

    // Each wait is capped at 1500 single idle steps, so a page that never arrives fails at the
    // assertion that follows instead of hanging.
    static JSONObject load(EditHtmlActivity editor) throws Exception {
        EditorTestSupport.idle(25);
        WebView web = editor.binding.htmlEditorPreview;
        for (int i = 0; i < 1500 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) EditorTestSupport.idle(1);
        // The served page data must reference the editor script, or nothing would answer the
        // page's messages.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/editor.js"));
        // Ready is posted only after the page data exists; the editor answers it with a script
        // that calls load(.
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"ready\"}");
        for (int i = 0; i < 1500 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("load("); i++) EditorTestSupport.idle(1);
        return EditorTestSupport.loadedDocument(web);
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "page.html");
        Files.write(file.toPath(), "<html><body><h1>Title</h1><p>First para</p></body></html>".getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewHtmlActivity.class, file, "text/html", R.id.menu_edit_html);
        EditHtmlActivity editor = Robolectric.buildActivity(EditHtmlActivity.class, edit).setup().get();
        String html = load(editor).getString("html");
        // The copy sent to the page tags the paragraph with block id b1, which later edit messages
        // use to name it.
        assertTrue(html, html.contains("<p data-block-id=\"b1\">First para</p>"));
        assertTrue(editor.editorScript.contains("window.HtmlRichEditor = {"));
        // The page reports the document loaded, then block b1's new HTML at revision 1.
        WebView web = editor.binding.htmlEditorPreview;
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"edit\",\"id\":\"b1\",\"html\":\"<p data-block-id=\\\"b1\\\">First <b>bold</b> para</p>\",\"revision\":1}");
        // The editor acknowledges revision 1 back to the page by script.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("ack(1)"));
        editor.binding.htmlEditorSave.performClick();
        // Save first asks the page to send what it still holds (flush 1), then writes the file.
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"flushed\",\"token\":1}");
        // Saving runs asynchronously, so the test idles until the view model reports that the
        // original was written.
        for (int i = 0; i < 1500 && !editor.viewModel.hasSavedOriginal(); i++) EditorTestSupport.idle(1);
        // The saved file carries none of the data-block-id attributes; only the edited paragraph's
        // inner HTML differs from the original.
        assertEquals("<html><body><h1>Title</h1><p>First <b>bold</b> para</p></body></html>",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        EditHtmlActivity reopened = Robolectric.buildActivity(EditHtmlActivity.class, edit).setup().get();
        assertTrue(load(reopened).getString("html").contains("First <b>bold</b> para"));
    }
}
