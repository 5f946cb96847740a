/*
 * Tests printing a password-protected PDF from the viewer. The test writes a two-page PDF locked
 * with a password, opens it in ViewPdfActivity and answers the password dialog. It then taps Print
 * in the More sheet and spools the single print job to a file. The printed PDF must have both
 * pages and no encryption. The print folder in the cache must be empty or absent afterwards. A
 * @Before step resets the static print timestamp first, so an earlier print cannot make this one
 * be refused.
 */
package net.telrario.officereader.executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import net.telrario.officereader.R;
import net.telrario.officereader.ShadowPrintManager;
import net.telrario.officereader.ui.PasswordDialog;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;
import net.telrario.officereader.utils.PrintUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Print of a password-protected PDF: the opened pages are drawn into a temporary PDF that is printed. */
@RunWith(RobolectricTestRunner.class)
public class PrintEncryptedItemExecutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A fresh process has started no print yet (the stamp is static and would outlive a test here). */
    @Before
    public void noPrintStartedYet() {
        // Long.MIN_VALUE lies before any real clock reading, so this counts as no earlier print.
        PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
    }

    @Test
    public void aLockedPdfIsPrintedFromItsOpenedPagesAndTheCopyIsRemovedAfterwards() throws Exception {
        File source = ViewerTestSupport.writePdf(folder.newFile("locked.pdf"), 2, "secret");
        ViewPdfActivity activity = ViewerTestSupport.open(ViewPdfActivity.class, source, "application/pdf");
        // The password dialog appears only after the file has been read, so the test polls until
        // the field is set.
        ViewerTestSupport.idleUntil(() -> activity.passwordDialog != null);
        PasswordDialog password = activity.passwordDialog;
        password.editText.setText("secret");
        password.confirmButton.performClick();
        ViewerTestSupport.idleUntil(activity::hasLoadedDocument);
        activity.viewBinding.bottomButtons.moreButton.performClick();
        ViewerTestSupport.idle();
        // More-sheet entries are found by a view tag equal to their menu id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.id.menu_print).performClick();
        ViewerTestSupport.idleUntil(() -> !ShadowPrintManager.jobs().isEmpty());

        assertEquals(1, ShadowPrintManager.jobs().size());
        ShadowPrintManager.Job job = ShadowPrintManager.jobs().get(0);
        // Unlike the unlocked print in the other test, this job is named exactly after the file,
        // with no suffix.
        assertEquals("locked.pdf", job.name);
        File printed = ShadowPrintManager.spool(job, folder.newFile("spooled.pdf"));
        try (PDDocument document = PDDocument.load(printed)) {
            assertEquals(2, document.getNumberOfPages());
            assertFalse(document.isEncrypted());
        }
        // The temporary copy in the cache is deleted once the print flow is done with it.
        File[] left = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print").listFiles();
        // A null listing covers a print folder that was never created.
        assertTrue(Arrays.toString(left), left == null || left.length == 0);
    }
}
