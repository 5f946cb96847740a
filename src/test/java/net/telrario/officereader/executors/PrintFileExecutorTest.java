/*
 * Tests the PDF viewer's Print action and its two direct entry points. tapPrint waits for the
 * document to load, opens the More sheet, taps the entry tagged menu_print and idles. The tests
 * then inspect the jobs recorded by ShadowPrintManager. One test spools a job and checks its pages
 * and text. Another checks that a second print inside 1.5 s is refused. A third calls
 * PrintFileExecutor directly with an unreadable file and an encrypted file. A @Before step clears
 * the static print timestamp so the tests do not affect each other.
 */
package net.telrario.officereader.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ShadowPrintManager;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;
import net.telrario.officereader.utils.PrintUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PDF viewer's Print: the file is checked with PdfRenderer and handed to the print system. */
@RunWith(RobolectricTestRunner.class)
public class PrintFileExecutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A fresh process has started no print yet (the stamp is static and would outlive a test here). */
    @Before
    public void noPrintStartedYet() {
        // MIN_VALUE lies before any real clock reading, so the first tap in each test is never
        // taken for a repeat.
        PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
    }

    private static void tapPrint(ViewPdfActivity activity) throws Exception {
        // Print needs the document, which is read off the main thread.
        ViewerTestSupport.idleUntil(activity::hasLoadedDocument);
        activity.viewBinding.bottomButtons.moreButton.performClick();
        ViewerTestSupport.idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.id.menu_print).performClick();
        // The final idle lets the print hand-off finish before the caller checks jobs or toasts.
        ViewerTestSupport.idle();
    }

    private File report() throws Exception {
        // Each call creates report.pdf in the temporary folder, so a test can call this only once.
        return ViewerTestSupport.writePdf(folder.newFile("report.pdf"), 3, null);
    }

    @Test
    public void printFromTheMoreSheetHandsThePdfToThePrintSystem() throws Exception {
        File source = report();
        ViewPdfActivity activity = ViewerTestSupport.open(ViewPdfActivity.class, source, "application/pdf");
        tapPrint(activity);

        assertEquals(ShadowToast.getTextOfLatestToast(), 1, ShadowPrintManager.jobs().size());
        ShadowPrintManager.Job job = ShadowPrintManager.jobs().get(0);
        // Without a title the job is named after the file with a random suffix.
        assertTrue(job.name, job.name.matches("report\\.pdf_\\d{1,3}"));
        // Spooling writes the job's output to a file so PDFBox can inspect what would be printed.
        File printed = ShadowPrintManager.spool(job, folder.newFile("spooled.pdf"));
        try (PDDocument document = PDDocument.load(printed)) {
            assertEquals(3, document.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(document).contains("Page 3 cherry"));
        }
        // The viewer's own file must survive printing, unlike the temporary PDF in the last test.
        assertTrue(source.isFile());
    }

    @Test
    public void aSecondPrintWithinOneAndAHalfSecondsIsRefused() throws Exception {
        ViewPdfActivity activity = ViewerTestSupport.open(ViewPdfActivity.class, report(), "application/pdf");
        tapPrint(activity);
        // The second tap comes 1400 ms after the first, inside the 1.5 s window, so it is refused
        // with a toast and no job is added.
        ViewerTestSupport.idle(1400);
        tapPrint(activity);
        assertEquals(activity.getString(R.string.err_print_already_processing), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowPrintManager.jobs().size());
        // Another 200 ms puts the third tap about 1600 ms after the accepted print, so a second
        // job is created.
        ViewerTestSupport.idle(200);
        tapPrint(activity);
        assertEquals(2, ShadowPrintManager.jobs().size());
    }

    @Test
    public void aPdfThatCannotBeOpenedIsNotHandedOverAndATemporaryOneIsRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File broken = folder.newFile("broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));
        // "not a pdf" cannot be opened as a PDF. The file is passed as a temporary PDF, so it must
        // be deleted even though printing fails.
        PrintFileExecutor.printTemporaryPdf(activity, activity, activity, broken.getPath(), "Broken");
        assertEquals(activity.getString(R.string.err_print_file), ShadowToast.getTextOfLatestToast());
        assertFalse(broken.exists());

        File locked = ViewerTestSupport.writePdf(folder.newFile("locked.pdf"), 1, "secret");
        // An encrypted file given through printPdfFile gets the locked-file toast and is left on
        // disk.
        PrintFileExecutor.printPdfFile(activity, activity, activity, locked.getPath(), false, null);
        assertEquals(activity.getString(R.string.err_print_locked_file), ShadowToast.getTextOfLatestToast());
        assertTrue(locked.isFile());
        // Neither call may reach the print system.
        assertTrue(ShadowPrintManager.jobs().isEmpty());
    }
}
