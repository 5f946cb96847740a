/*
 * Checks that the HWP editor loads its page from a virtual origin and serves that page's assets
 * through interceptRequest. It also checks that a page-reported load error surfaces as an app
 * dialog whose button ends the activity. ShadowWebMessages lets the test post the page's message
 * directly.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewHwpActivity;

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
public class EditHwpActivityTest {

    /** The viewer's edit item starts the editor; its page and script are served, and the page's report that it can't load the file shows the app's message, which closes the editor. */
    @Test
    public void editorPageIsServedAndALoadFailureShowsTheMessageAndCloses() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "letter.hwp");
        // The content is plain text; the test does not rely on parsing it, because it posts the
        // page's error itself.
        Files.write(file.toPath(), "HWP Document File bytes".getBytes(StandardCharsets.US_ASCII));
        Intent edit = EditorTestSupport.editIntent(ViewHwpActivity.class, file, "application/x-hwp", R.id.menu_edit_code);
        EditHwpActivity editor = Robolectric.buildActivity(EditHwpActivity.class, edit).setup().get();
        EditorTestSupport.idle(25);
        WebView web = editor.binding.codeEditorWeb;
        // The page comes from the editor's virtual origin rather than from a file or asset URL.
        assertEquals(editor.virtualOrigin + "/index.html", shadowOf(web).getLastLoadedUrl());
        // The script path under hwp_editor is requested straight from interceptRequest and must
        // resolve with status 200.
        assertEquals(200, editor.interceptRequest(Uri.parse(editor.virtualOrigin + "/hwp_editor/editor.js")).getStatusCode());
        // Unlike the other editors' messages, this error message carries no version field.
        ShadowWebMessages.post(web, "{\"type\":\"error\"}");
        AlertDialog dialog = (AlertDialog) editor.currentDialog;
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.hwp_edit_load_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is the one that leads to finishing; the idle lets the queued finish
        // run before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorTestSupport.idle(2);
        assertTrue(editor.isFinishing());
    }
}
