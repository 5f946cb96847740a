/*
 * Checks which viewer activity ViewerActivityUtils picks, first from a file name's extension
 * through resolveViewerIntent, then from a file's bytes through getViewerIntentByContent. Both
 * return an Intent whose component names the activity, or null when nothing matches. viewer
 * reduces such an Intent to the activity's simple class name for comparison.
 */
package net.telrario.officereader.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import net.telrario.officereader.ui.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ViewerActivityUtilsTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * The regex drops everything up to the last dot, so ".ui.activities.ViewPdfActivity" and a
     * fully qualified name both reduce to "ViewPdfActivity"; a null intent stays null.
     */
    static String viewer(Intent intent) {
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void theExtensionPicksTheViewerWhateverItsCase() {
        // Mixed-case extensions such as DOCX and Pdf must match, and in "a.b.Pdf" only the part
        // after the last dot counts.
        Object[][] cases = {{"Report.DOCX", ViewOfficeActivity.class}, {"budget.xls", ViewOfficeActivity.class},
                {"deck.pptx", ViewOfficeActivity.class}, {"a.b.Pdf", ViewPdfActivity.class}, {"t.tsv", ViewCsvActivity.class},
                {"page.htm", ViewHtmlActivity.class}, {"x.md", ViewMarkDownActivity.class}, {"Main.java", ViewCodeActivity.class},
                {"notes.txt", ViewTextActivity.class}, {"web.mht", ViewMhtmlActivity.class}, {"memo.rtf", ViewRtfActivity.class},
                {"book.epub", ViewEpubActivity.class}, {"mail.eml", ViewEmailEmlActivity.class}, {"letter.odt", ViewOdfActivity.class},
                {"sheet.ods", ViewOdsActivity.class}, {"doc.hwpx", ViewHwpActivity.class}, {"deed.udf", ViewUdfActivity.class}};
        // The file name is the assertion message, so a failure names its case.
        for (Object[] c : cases) {
            assertEquals((String) c[0], ((Class<?>) c[1]).getSimpleName(), viewer(ViewerActivityUtils.resolveViewerIntent(context, (String) c[0])));
        }
        // No intent is returned for an unknown extension, a name without a dot, or a name ending
        // in a dot with nothing after it.
        for (String none : new String[] {"photo.xyz", "README", "archive."}) {
            assertNull(none, ViewerActivityUtils.resolveViewerIntent(context, none));
        }
    }

    @Test
    public void theContentDecidesWhenTheExtensionCannot() throws Exception {
        File dir = context.getFilesDir();
        File pdf = new File(dir, "scan.bin");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF".getBytes());
        // The .bin extension is unknown, so the PDF header and trailer alone pick the viewer.
        assertEquals("ViewPdfActivity", viewer(ViewerActivityUtils.getViewerIntentByContent(context, pdf.getPath())));
        File misnamed = new File(dir, "report.docx");
        Files.write(misnamed.toPath(), "%PDF-1.4\n%%EOF".getBytes());
        // The PDF content outweighs a misleading .docx extension.
        assertEquals("ViewPdfActivity", viewer(ViewerActivityUtils.getViewerIntentByContent(context, misnamed.getPath())));
        File text = new File(dir, "notes.txt");
        Files.write(text.toPath(), "%PDF-1.4".getBytes());
        // A .txt file holding only the header line, with no %%EOF trailer, opens in the text
        // viewer.
        assertEquals("ViewTextActivity", viewer(ViewerActivityUtils.getViewerIntentByContent(context, text.getPath())));
        File unknown = new File(dir, "blob.bin");
        Files.write(unknown.toPath(), "nothing known".getBytes());
        // Neither the extension nor the content is known, so there is no intent.
        assertNull(ViewerActivityUtils.getViewerIntentByContent(context, unknown.getPath()));
        File saved = new File(dir, "saved.doc");
        Files.write(saved.toPath(), "<!-- saved from url=(0014)about:internet -->\n<html><body>Hi</body></html>".getBytes());
        // A .doc file whose content is a saved-from-url comment followed by HTML opens in the HTML
        // viewer.
        assertEquals("ViewHtmlActivity", viewer(ViewerActivityUtils.getViewerIntentByContent(context, saved.getPath())));
    }
}
