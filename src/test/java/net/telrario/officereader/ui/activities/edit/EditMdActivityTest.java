/*
 * Robolectric tests for the Markdown editor, which loads a bundled asset page and talks to it
 * through a bridge object that the tests call directly instead of posting web messages. load fakes
 * the page-finished callback and waits for the init( script that carries the file's source. The
 * tests cover saving and reopening, the reading-mode header driven by the page's reported state,
 * and the two unsaved-changes choices when leaving.
 */
package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewMarkDownActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditMdActivityTest {

    /** The editor with its page loaded, as the WebView reports it: returns the script that starts the page's editor. */
    static String load(EditMdActivity editor) throws Exception {
        // The Robolectric WebView never finishes a page by itself, so onPageFinished is called by
        // hand to start the editor.
        EditorTestSupport.idle(25);
        WebView web = editor.binding.mdEditorWeb;
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        // Waits up to 1500 idle steps for the script that calls init(.
        for (int i = 0; i < 1500 && !String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("init("); i++) EditorTestSupport.idle(1);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void editSaveAndReopen() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "notes.md");
        Files.write(file.toPath(), "# Notes\n\n- one\n".getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewMarkDownActivity.class, file, "text/markdown", R.id.menu_edit_markdown);
        EditMdActivity editor = Robolectric.buildActivity(EditMdActivity.class, edit).setup().get();
        // The page is a packaged asset rather than one served from a virtual origin.
        assertEquals("file:///android_asset/md_editor/index.html", shadowOf(editor.binding.mdEditorWeb).getLastLoadedUrl());
        try (InputStream page = editor.getAssets().open("md_editor/index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.OfficeReaderMarkdownEditor = {"));
        }
        String script = load(editor);
        // The init script embeds the source as a JSON string, so the file's newlines appear
        // escaped as \n.
        assertTrue(script, script.contains("OfficeReaderMarkdownEditor.init(") && script.contains("\"source\":\"# Notes\\n\\n- one\\n\""));
        // The page reports the whole text after an edit, then the save button asks it to hand over and save.
        editor.bridge.onEdit(1, 1, "# Notes\n\n- one\n- two\n", 20);
        EditorTestSupport.idle(2);
        // The dirty marker is shown once the edit has reached the view model.
        assertEquals(View.VISIBLE, editor.binding.mdEditorDirty.getVisibility());
        editor.binding.mdEditorSave.performClick();
        // Save does not write at once: it first asks the page with requestSave().
        assertTrue(shadowOf(editor.binding.mdEditorWeb).getLastEvaluatedJavascript().contains("requestSave()"));
        // The page's answer through the bridge is what leads to the write.
        editor.bridge.onSaveRequested(1);
        for (int i = 0; i < 1500 && !editor.viewModel.hasSavedOriginal(); i++) EditorTestSupport.idle(1);
        assertEquals("# Notes\n\n- one\n- two\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        EditMdActivity reopened = Robolectric.buildActivity(EditMdActivity.class, edit).setup().get();
        // The reopened editor's init script carries the saved text.
        assertTrue(load(reopened).contains("\"source\":\"# Notes\\n\\n- one\\n- two\\n\""));
    }

    @Test
    public void theReadingModeThePageSwitchesToShowsInTheHeader() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "read.md");
        Files.write(file.toPath(), "# Read\n".getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewMarkDownActivity.class, file, "text/markdown", R.id.menu_edit_markdown);
        EditMdActivity editor = Robolectric.buildActivity(EditMdActivity.class, edit).setup().get();
        load(editor);
        // A new editor starts in live mode.
        assertEquals(editor.getString(R.string.md_edit_live), editor.binding.mdEditorMode.getText().toString());
        // The header is not changed here; it waits for the page's state report.
        editor.toggleReading2();
        assertTrue(shadowOf(editor.binding.mdEditorWeb).getLastEvaluatedJavascript().contains("toggleReading()"));
        // The page switches itself and reports its state with the reading bit.
        editor.bridge.onUiState(64, 0, false);
        EditorTestSupport.idle(2);
        // Reading mode also hides the tool row.
        assertEquals(editor.getString(R.string.md_edit_reading), editor.binding.mdEditorMode.getText().toString());
        assertEquals(View.GONE, editor.binding.mdEditorTools.getVisibility());
    }

    /** Left with an unsaved edit: the sheet asks first; keep editing stays with the edit, discard closes and leaves the file as it was. */
    @Test
    public void leavingWithAnUnsavedEditAsksKeepStaysAndDiscardKeepsTheFile() throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "draft.md");
        Files.write(file.toPath(), "# Draft\n".getBytes(StandardCharsets.UTF_8));
        Intent edit = EditorTestSupport.editIntent(ViewMarkDownActivity.class, file, "text/markdown", R.id.menu_edit_markdown);
        EditMdActivity editor = Robolectric.buildActivity(EditMdActivity.class, edit).setup().get();
        load(editor);
        editor.bridge.onEdit(1, 1, "# Draft\n\nmore\n", 14);
        EditorTestSupport.idle(2);
        // Keep editing comes first, because discard finishes the activity and ends the loop.
        for (int id : new int[] {R.id.md_unsaved_keep_editing, R.id.md_unsaved_discard}) {
            editor.binding.mdEditorBack.performClick();
            // Back asks the page with requestClose(); the sheet appears only after the page
            // answers through onCloseRequested.
            assertTrue(shadowOf(editor.binding.mdEditorWeb).getLastEvaluatedJavascript().contains("requestClose()"));
            editor.bridge.onCloseRequested(1);
            EditorTestSupport.idle(2);
            assertTrue(!editor.isFinishing() && editor.dialog.isShowing());
            editor.dialog.findViewById(id).performClick();
            EditorTestSupport.idle(2);
            assertEquals(id == R.id.md_unsaved_discard, editor.isFinishing());
            // Neither choice clears the dirty state.
            assertTrue(editor.viewModel.isDirty());
        }
        // Discard leaves the file with its original text.
        assertEquals("# Draft\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
