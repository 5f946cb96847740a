/*
 * Tests the text viewer's PDF export in two ways. The first test goes through the UI. It writes a
 * 120-line UTF-8 file, opens it in ViewTextActivity, passes the ad-then-convert step and confirms
 * the dialog. It then waits for the result dialog and reads the saved PDF back with PDFBox's text
 * stripper. The second test builds TextToPdfConverter and PdfExportAction directly, without the
 * viewer. It expects write to throw when the length recorded at the start disagrees with the file
 * on disk.
 */
package net.telrario.officereader.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewTextActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.JobKt;
import unnamed.PdfExportAction;

/** The text viewer's Convert -> PDF: the text file is laid out on pages of a new PDF. */
@RunWith(RobolectricTestRunner.class)
// The legacy graphics mode has no font metrics (ascent 0), so lines would get no height.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToPdfConverterTest {
    /**
     * Gives each test its own directory, which JUnit deletes afterwards, so both tests can create
     * notes.txt without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertToPdfLaysTheTextOutAsRealText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 120; i++) {
            text.append("Line ").append(i).append(i == 7 ? "\twith a tab" : "").append('\n');
        }
        File source = folder.newFile("notes.txt");
        java.nio.file.Files.write(source.toPath(), text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class, source, "text/plain");
        // Convert is used only after the activity has set readingOptionsReady.
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        ViewerTestSupport.watchAdThenConvert(activity, activity.binding.bottomButtons.convertButton);
        Dialog convert = ShadowDialog.getLatestDialog();
        convert.findViewById(R.id.convert_confirm).performClick();
        // The conversion ends asynchronously, so the test polls until the latest dialog contains a
        // conversion_complete_path view.
        ViewerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path) != null);

        // The message carries the latest toast, so a failure reports what the app showed instead
        // of a result.
        assertNotNull("no conversion result shown: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                ShadowDialog.getLatestDialog().findViewById(R.id.conversion_complete_path));
        // The output name is the source's base name with .pdf, placed in the Converted Files
        // folder of external storage.
        File output = new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files/notes.pdf");
        assertTrue(output + " is empty", output.length() > 0);
        try (PDDocument document = PDDocument.load(output)) {
            // 120 lines do not fit on one page; the tab after "Line 7" pads to column 8.
            String written = new PDFTextStripper().getText(document);
            assertTrue(document.getNumberOfPages() + " pages: " + written, document.getNumberOfPages() > 1);
            assertTrue(written, written.contains("Line 1\n"));
            assertTrue(written, written.contains("Line 120"));
            assertTrue(written, written.contains("Line 7  with a tab"));
        }
    }

    @Test
    public void exportOfATextChangedSinceItsStartFails() throws Exception {
        File source = folder.newFile("notes.txt");
        java.nio.file.Files.write(source.toPath(), "Line 1\n".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextToPdfConverter converter = new TextToPdfConverter(activity, source.getPath(), "txt");
        // charsetName is set by hand because this converter is built outside the viewer.
        converter.charsetName = "UTF-8";
        // The length taken at the start was one line shorter than the file that is read.
        PdfExportAction action = new PdfExportAction(source, converter, activity, source.length() - 7, source.lastModified(),
                JobKt.Job(null), new TextView(activity), new Ref.LongRef());
        assertThrows(IOException.class, () -> action.write(new ByteArrayOutputStream()));
    }
}
