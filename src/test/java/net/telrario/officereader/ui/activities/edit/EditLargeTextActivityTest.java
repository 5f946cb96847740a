/*
 * Robolectric test for the large-text editor on a file of about 9 MB. The editor shows one section
 * at a time, and every message after ready must carry the editor's sectionId. The test posts a
 * single ranged change, answers the save's snapshot request with the pending flush id, and checks
 * that the file differs from the original only in that range.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewTextActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditLargeTextActivityTest {

    /** The text viewer's Edit on a 9 MB text opens the large-text editor; a changed line is saved, and the file holds it and every other line. */
    @Test
    public void aLineOfALargeTextIsEditedAndSaved() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "big.txt");
        StringBuilder text = new StringBuilder();
        // Appending stops once the text reaches 9 << 20 = 9,437,184 chars; the accented letters
        // take two bytes in UTF-8, so the file is larger in bytes.
        for (int i = 1; text.length() < 9 << 20; i++) {
            text.append(String.format("Line %06d: h\u00e9llo w\u00f6rld, the quick brown fox jumps over the lazy dog.\n", i));
        }
        Files.write(file.toPath(), text.toString().getBytes(UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewTextActivity.class, file, "text/plain", R.id.menu_edit_code);
        EditLargeTextActivity editor = Robolectric.buildActivity(EditLargeTextActivity.class, edit).setup().get();
        // page() stays negative until the first section is ready; the loop caps the wait at 1500
        // idle steps.
        for (int i = 0; i < 1500 && editor.viewModel.page() < 0; i++) EditorTestSupport.idle(1);
        WebView web = editor.binding.codeEditorWeb;
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"ready\"}");
        // The editor answers ready with a script that holds the section's text, starting at the
        // first line.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("Line 000001: h"));
        // Each message after ready carries this sectionId and version 1.
        String section = "\"version\":1,\"sectionId\":" + editor.sectionId;
        ShadowWebMessages.post(web, "{" + section + ",\"type\":\"loaded\"}");
        // The page reports one edit: "000001" (5..11) becomes "one".
        ShadowWebMessages.post(web, "{" + section + ",\"type\":\"change\",\"revision\":1,\"start\":5,\"end\":11,\"text\":\"one\"}");
        editor.binding.codeEditorSave.performClick();
        // The reply's flushId is the editor's pendingSnapshot, and its source is the view model's
        // current text, so it matches the request that save made.
        ShadowWebMessages.post(web, "{" + section + ",\"type\":\"snapshot\",\"revision\":1,\"flushId\":" + editor.pendingSnapshot
                + ",\"source\":" + JSONObject.quote(editor.viewModel.text()) + "}");
        // Polls while the save is still running.
        for (int i = 0; i < 1500 && editor.viewModel.saving(); i++) EditorTestSupport.idle(1);
        // Only the first "000001" changes to "one"; every other line must come back unchanged.
        assertEquals(text.toString().replaceFirst("000001", "one"), new String(Files.readAllBytes(file.toPath()), UTF_8));
    }
}
