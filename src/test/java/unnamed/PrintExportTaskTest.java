/*
 * Runs each of PrintExportTask's two modes directly and checks what they leave behind. The
 * page-export mode gets a model, a PDF path, the page indices 0 and 2 of a three-page PDF, a
 * cancel flag and a name. It must leave the model READY with a count of two and a non-empty
 * pending file. The text mode gets a TextView, a one-element flag array set to true, the full and
 * shortened texts, a chevron and a container. It must show the full text as selectable, turn the
 * chevron to 180 degrees and offer a collapse action.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import net.telrario.officereader.ui.activities.ViewerTestSupport;
import net.telrario.officereader.ui.activities.pdf.PdfPageExportModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page export task writes the chosen pages of a PDF to a file the model then offers; the text task expands or collapses a text. */
@RunWith(RobolectricTestRunner.class)
public class PrintExportTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pageExportTaskPreparesTheChosenPages() throws Exception {
        File source = ViewerTestSupport.writePdf(folder.newFile("three.pdf"), 3, null);
        PdfPageExportModel model = new PdfPageExportModel(RuntimeEnvironment.getApplication());
        // run() is called on the test thread rather than through an executor, and the fresh
        // AtomicBoolean starts false.
        new PrintExportTask(model, source.getPath(), null, new int[] {0, 2}, new AtomicBoolean(), "three-pages").run();
        // Drains the main looper so that any work the task posted there has run before the model's
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();

        PdfPageExportModel.State state = (PdfPageExportModel.State) model.stateHolder.getValue();
        assertEquals(PdfPageExportModel.Phase.READY, state.phase);
        // Two page indices were passed, so the count is 2 rather than the source's 3 pages.
        assertEquals(2, state.count);
        assertTrue(model.pendingFile.length() > 0);
    }

    @Test
    public void textTaskShowsTheExpandedTextAndOffersCollapse() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        ImageView chevron = new ImageView(RuntimeEnvironment.getApplication());
        View container = new View(RuntimeEnvironment.getApplication());
        new PrintExportTask(text, new boolean[] {true}, "all of the text", "all…", chevron, container).run();

        assertEquals("all of the text", text.getText().toString());
        assertTrue(text.isTextSelectable());
        assertEquals(180f, chevron.getRotation(), 0f);
        assertTrue(container.createAccessibilityNodeInfo().getActionList().contains(AccessibilityNodeInfo.AccessibilityAction.ACTION_COLLAPSE));
    }
}
