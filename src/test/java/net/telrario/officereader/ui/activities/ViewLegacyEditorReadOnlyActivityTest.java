/*
 * Opens a small legacy Word file in the read-only editor activity the way the low-memory fallback
 * does: an intent flag plus the file path under both path extras. It then polls until the activity
 * reports the document loaded, and checks three results together: the text reached the Word view,
 * the toolbar subtitle shows the read-only label, and editing is refused.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.telrario.office.wp.control.Word;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.edit.EditOfficeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewLegacyEditorReadOnlyActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opened as the editor's low-memory fallback opens it: the .doc shows, marked read-only, with no way to edit. */
    @Test
    public void legacyDocumentOpensReadOnly() throws Exception {
        File file = folder.newFile("notes.doc");
        Files.write(file.toPath(), ViewerTestSupport.legacyWord("Read-only notes\rMore\r"));
        ShadowEnvironment.addExternalDir("sdcard");
        // Both the "filePath" and the "dbFilePath" extra point at the same temporary file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewLegacyEditorReadOnlyActivity.class)
                .putExtra(EditOfficeActivity.EXTRA_MEMORY_READ_ONLY, true)
                .putExtra("filePath", file.getPath()).putExtra("dbFilePath", file.getPath());
        ViewLegacyEditorReadOnlyActivity activity = Robolectric.buildActivity(ViewLegacyEditorReadOnlyActivity.class, intent).setup().get();
        // Up to 1500 rounds of 20 ms, about 30 seconds in all. Each round advances the main
        // looper's clock and also sleeps in real time, so work outside the looper can progress.
        // The loop stops as soon as documentLoaded is set.
        for (int i = 0; i < 1500 && !activity.documentLoaded; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The cast assumes the loaded view is a Word view. If loading ran out of rounds, this line
        // or the assertion after it fails.
        Word word = (Word) activity.currentView;
        assertTrue(word.getDocument().getText(0, word.getDocument().getLength()).contains("Read-only notes"));
        assertEquals(activity.getString(R.string.md_edit_preview_read_only), String.valueOf(activity.binding.appbar.toolbar.getSubtitle()));
        assertTrue(!activity.canEditDocument());
    }
}
