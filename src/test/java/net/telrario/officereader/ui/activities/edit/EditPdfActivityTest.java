/*
 * Robolectric tests for the PDF editor, driving its canvas with synthesized touch events and
 * reading the saved file back with PDFBox. The helpers write a two-page PDF and wait until the
 * editor reports ready, which each test does again after any action that reloads a page. The tests
 * cover paging at the document's bounds, a pen stroke saved into page 0 and picked up again by the
 * viewer, and a text mark entered through its dialog and saved as an annotation.
 */
package net.telrario.officereader.ui.activities.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.List;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ViewPdfActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The PDF editor as the viewer starts it: a pen stroke saved into the PDF, which the viewer opens again. */
@RunWith(RobolectricTestRunner.class)
public class EditPdfActivityTest {
    /**
     * All events of one gesture share the same down time; the event time is the current uptime and
     * the meta state is 0.
     */
    private static void touch(View view, int action, float x, float y, long down) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Every call writes a two-page PDF to the same notes.pdf path in the app's files directory.
     */
    private static File twoPages(Context context) throws Exception {
        return ViewerTestSupport.writePdf(new File(context.getFilesDir(), "notes.pdf"), 2, null);
    }

    /**
     * Idles until the editor reports ready, then asserts, so a wait that runs out fails here and
     * not at a later step.
     */
    private static EditPdfActivity ready(EditPdfActivity editor) throws InterruptedException {
        ViewerTestSupport.idleUntil(editor::isEditorReadyForTest);
        assertTrue(editor.isEditorReadyForTest());
        return editor;
    }

    @Test
    public void pageStepsStopAtTheFirstAndLastPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the test an external storage directory before the editor starts.
        ShadowEnvironment.addExternalDir("sdcard");
        EditPdfActivity editor = ready(Robolectric.buildActivity(EditPdfActivity.class,
                EditPdfActivity.newIntent(context, twoPages(context).getPath())).setup().get());
        // Page indices start at 0: previous on the first page stays at 0, and next on the last of
        // two pages stays at 1.
        editor.findViewById(R.id.pdf_editor_previous).performClick();
        ready(editor);
        assertEquals(0, editor.getCurrentPageForTest());
        editor.findViewById(R.id.pdf_editor_next).performClick();
        ready(editor);
        assertEquals(1, editor.getCurrentPageForTest());
        editor.findViewById(R.id.pdf_editor_next).performClick();
        ready(editor);
        assertEquals(1, editor.getCurrentPageForTest());
    }

    @Test
    public void aPenStrokeIsSavedIntoThePdfAndTheViewerOpensItAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = twoPages(context);
        ViewPdfActivity viewer = ViewerTestSupport.open(ViewPdfActivity.class, source, "application/pdf");
        ViewerTestSupport.idleUntil(viewer::hasLoadedDocument);
        // The edit item must be handled by the viewer's menu; the intent it starts is then used to
        // build the editor.
        assertTrue(viewer.optionsMenu.performIdentifierAction(R.id.menu_edit_pdf, 0));
        Intent edit = Shadows.shadowOf(viewer).getNextStartedActivity();

        EditPdfActivity editor = ready(Robolectric.buildActivity(EditPdfActivity.class, edit).setup().get());
        editor.findViewById(R.id.pdf_editor_pen).performClick();
        View canvas = editor.findViewById(R.id.pdf_editor_canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        long down = SystemClock.uptimeMillis();
        // The stroke runs from 40% to 60% of the width: moves land at 45, 50, 55 and 60%, all at
        // 55% of the height, and the up event ends at 60%.
        touch(canvas, MotionEvent.ACTION_DOWN, w * 0.4f, h * 0.5f, down);
        for (int i = 1; i <= 4; i++) touch(canvas, MotionEvent.ACTION_MOVE, w * (0.4f + i * 0.05f), h * 0.55f, down);
        touch(canvas, MotionEvent.ACTION_UP, w * 0.6f, h * 0.55f, down);
        ViewerTestSupport.idleRounds(5);
        // One continuous stroke yields exactly one mark.
        assertEquals(1, editor.getMarksForTest().size());

        editor.findViewById(R.id.pdf_editor_save).performClick();
        ViewerTestSupport.idleUntil(editor::hasSavedOriginalForTest);
        ViewerTestSupport.idleRounds(5);
        assertTrue(editor.hasSavedOriginalForTest());
        try (PDDocument saved = PDDocument.load(source)) {
            assertEquals(2, saved.getNumberOfPages());
            // ISO-8859-1 maps each content byte to one char, so the PDF operators can be searched
            // as text; " l\nS\n" is a lineto followed by a stroke.
            String drawn = new String(saved.getPage(0).getContents().readAllBytes(), "ISO-8859-1");
            assertTrue(drawn, drawn.contains(" l\nS\n"));
        }
        // The previous document object is kept so the test can tell when the viewer has loaded a
        // new one.
        Object shown = viewer.viewBinding.pdfView.getPdfFile();
        // Hands the editor's result intent to the viewer as if the editor had returned.
        Shadows.shadowOf(viewer).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
        // Waits until the viewer has loaded and shows a document object other than the earlier
        // one.
        ViewerTestSupport.idleUntil(() -> viewer.hasLoadedDocument() && viewer.viewBinding.pdfView.getPdfFile() != shown);
        assertEquals(2, viewer.viewBinding.pdfView.getPageCount());
        assertTrue(viewer.hasLoadedDocument() && viewer.viewBinding.pdfView.getPdfFile() != shown);
    }

    @Test
    public void aTapWithTheTextToolOpensItsDialogAndTheSavedPdfHoldsTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File source = twoPages(context);
        EditPdfActivity editor = ready(Robolectric.buildActivity(EditPdfActivity.class,
                EditPdfActivity.newIntent(context, source.getPath())).setup().get());
        editor.findViewById(R.id.pdf_editor_text).performClick();
        View canvas = editor.findViewById(R.id.pdf_editor_canvas);
        long down = SystemClock.uptimeMillis();
        // A down and up at the same point, at 50% of the width and 40% of the height, is a tap
        // that opens the text dialog.
        touch(canvas, MotionEvent.ACTION_DOWN, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.4f, down);
        touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.4f, down);
        ViewerTestSupport.idleRounds(5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pdf_editor_text_input)).setText("Margin note");
        // The positive button adds the text as a single mark.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewerTestSupport.idleRounds(5);
        assertEquals(1, editor.getMarksForTest().size());

        editor.findViewById(R.id.pdf_editor_save).performClick();
        ViewerTestSupport.idleUntil(editor::hasSavedOriginalForTest);
        assertTrue(editor.hasSavedOriginalForTest());
        try (PDDocument saved = PDDocument.load(source)) {
            // The text is saved as an annotation on page 0, with the typed words as its contents.
            List<PDAnnotation> notes = saved.getPage(0).getAnnotations();
            assertEquals(1, notes.size());
            assertEquals("Margin note", notes.get(0).getContents());
        }
    }
}
