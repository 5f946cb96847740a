/*
 * Robolectric tests of what happens when a file named .xlsx is not a workbook. The file opens in
 * ViewOfficeActivity with no type, and open() waits until any dialog appears. That wait lasts up
 * to 1500 rounds of 20 ms, on both the looper clock and real time. For plain text, the dialog's
 * neutral button hands the file to ViewXlsxTextPreviewActivity. For a zip that holds no workbook,
 * that button is hidden.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import net.telrario.officereader.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An .xlsx that holds plain text fails to open as a workbook; the failure offers it as text, which the preview shows. */
@RunWith(RobolectricTestRunner.class)
public class ViewXlsxTextPreviewActivityTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ViewOfficeActivity open(File file) throws InterruptedException {
        ViewOfficeActivity office = ViewerTestSupport.start(ViewOfficeActivity.class, file, null);
        for (int i = 0; i < 1500 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        return office;
    }

    @Test
    public void textSavedAsXlsxIsOfferedAndShownAsText() throws Exception {
        // The CSV has a quoted comma, and the preview must show it exactly as written.
        String text = "Name,City\nAlice,\"Paris, France\"\n";
        File file = folder.newFile("export.xlsx");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        ViewOfficeActivity office = open(file);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button is the offer to open the file as text.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(office).getNextStartedActivity();
        assertEquals(ViewXlsxTextPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Robolectric only records the started intent, so the preview activity is built from it
        // here.
        ViewXlsxTextPreviewActivity activity = Robolectric.buildActivity(ViewXlsxTextPreviewActivity.class, preview).setup().get();
        TextView content = activity.findViewById(R.id.xlsx_plain_text_content);
        // The preview fills its text in the background, so this polls until the text is no longer
        // empty.
        for (int i = 0; i < 1500 && content.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(text, content.getText().toString());
    }

    @Test
    public void damagedWorkbookIsNotOfferedAsText() throws Exception {
        File file = folder.newFile("broken.xlsx");
        // The file is a real zip with a single one-byte entry, notes.txt, and no workbook parts.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(file))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("notes.txt"));
            zip.write(1);
        }
        open(file);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // For this file the offer to view it as text must be hidden.
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
    }
}
