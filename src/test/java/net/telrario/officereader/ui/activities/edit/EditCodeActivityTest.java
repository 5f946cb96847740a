package net.telrario.officereader.ui.activities.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebMessages.class, ShadowWebMessages.Feature.class})
public class EditCodeActivityTest {

    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The editor the viewer's edit action starts, its page ready: returns the script that loads the document. */
    static String load(EditCodeActivity editor) throws Exception {
        idle(25);
        ShadowWebMessages.post(editor.binding.codeEditorWeb, "{\"version\":1,\"type\":\"ready\"}");
        return shadowOf(editor.binding.codeEditorWeb).getLastEvaluatedJavascript();
    }

    @Test
    public void editSaveAndReopen() throws Exception {

        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), "Sample.java");
        Files.write(file.toPath(), "int a = 1;\n".getBytes(StandardCharsets.UTF_8));
        ViewCodeActivity viewer = Robolectric.buildActivity(ViewCodeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/x-java")
                        .setClass(RuntimeEnvironment.getApplication(), ViewCodeActivity.class)).setup().get();
        idle(25);
        shadowOf(viewer).clickMenuItem(R.id.menu_edit_code);
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        EditCodeActivity editor = Robolectric.buildActivity(EditCodeActivity.class, edit).setup().get();
        String script = load(editor);
        assertTrue(script, script.contains("CodeEditor.load(") && script.contains("\"source\":\"int a = 1;\\n\"")
                && script.contains("\"language\":\"java\""));
        WebView web = editor.binding.codeEditorWeb;
        // The page the editor loads runs the bundled editor script, which defines the CodeEditor the app calls.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/editor.js"));
        assertTrue(editor.editorBridge.script.contains("window.CodeEditor = {"));
        // The page reports it loaded the text, then one edit: "1" (8..9) becomes "42".
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"loaded\"}");
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"edit\",\"start\":8,\"end\":9,\"text\":\"42\"}");
        assertEquals(View.VISIBLE, editor.binding.codeEditorDirty.getVisibility());
        editor.binding.codeEditorSave.performClick();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("CodeEditor.snapshot(1)"));
        ShadowWebMessages.post(web, "{\"version\":1,\"type\":\"snapshot\",\"id\":1}");
        for (int i = 0; i < 100 && editor.viewModel.isSaving(); i++) idle(1);
        idle(5);
        assertEquals("int a = 42;\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        EditCodeActivity reopened = Robolectric.buildActivity(EditCodeActivity.class, edit).setup().get();
        assertTrue(load(reopened).contains("\"source\":\"int a = 42;\\n\""));
    }
}
