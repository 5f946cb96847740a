/*
 * Drives the PDF viewer activity under Robolectric through its user-facing features: opening plain
 * and password-protected files, page jumps, search, thumbnails, the outline, word selection and
 * copy, link taps, night mode, sharing and touch gestures. Each test builds a PDF in a temporary
 * folder, either through ViewerTestSupport.writePdf or directly with PDFBox, and opens it with
 * open, which runs the main looper until the document is shown or a password is asked for.
 * Loading, search, rendering and link lookups finish off the main thread, so each action is
 * followed by idle or idleUntil before its result is asserted. Touches are built as MotionEvent
 * sequences with explicit times, and at turns PDF coordinates on page 0 into view coordinates so a
 * touch lands on a known spot of the page.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idleUntil;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.concurrent.TimeUnit;
import com.github.barteksc.pdfviewer.PDFView;
import com.shockwave.pdfium.util.SizeF;
import unnamed.PdfFile;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.PasswordDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Rule;
import org.robolectric.Shadows;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The PDF viewer as the program opens it: a PDF sent with ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class ViewPdfActivityTest {
    /**
     * A fresh folder for each test, removed by the rule afterwards; TemporaryFolder.newFile fails
     * when a name is already taken, so one test can open at most one unlocked and one locked file
     * through open(int, String).
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An unlocked file is named three.pdf whatever its page count, and opensThePdfAndShowsItsPages
     * expects that name among the shown texts; a null password writes an unprotected file.
     */
    private ViewPdfActivity open(int pages, String password) throws Exception {
        return open(ViewerTestSupport.writePdf(folder.newFile(password == null ? "three.pdf" : "locked.pdf"), pages, password));
    }

    // The document is read off the main thread: the looper runs until it is shown or its password is asked for.
    private static ViewPdfActivity open(File file) throws Exception {
        ViewPdfActivity activity = ViewerTestSupport.open(ViewPdfActivity.class, file, "application/pdf");
        // The wait ends on either outcome, so a locked file comes back with passwordDialog set and
        // hasLoadedDocument still false.
        idleUntil(() -> activity.hasLoadedDocument() || activity.passwordDialog != null);
        return activity;
    }

    /**
     * Collects, depth first, the text of every visible TextView under view; a view that is not
     * VISIBLE is skipped together with all its children, so text inside a hidden bar or panel is
     * left out even when its own visibility is VISIBLE.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews as well, so their labels and contents are collected
        // too.
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    // The tap's link is looked up off the main thread (LinkTapController), so the looper runs until its answer is in.
    private static void tap(View view, float x, float y, BooleanSupplier answered) throws InterruptedException {
        // Both events share one down time and the up follows 50 ms later, far below the platform's
        // long-press timeout, so the pair reads as a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moving the looper clock a full second lets callbacks the view posted with a delay run
        // before the wait for the link answer begins.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        idleUntil(answered);
    }

    /**
     * Holds the finger: the looper clock moves 1000 ms while it is down, past the long-press
     * timeout, and the up event carries the advanced clock so the whole gesture reads as one long
     * press.
     */
    private static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    // View point of a PDF point (72 dpi, origin bottom left) on page 0.
    private static float[] at(PDFView view, float px, float py) {
        PdfFile file = view.getPdfFile();
        float zoom = view.getZoom();
        // Page 0's size in view pixels at the current zoom.
        SizeF size = file.getScaledPageSize(0, zoom);
        // The page's left edge on screen: the horizontal scroll offset plus page 0's horizontal
        // offset at this zoom; top is built the same way from the vertical offsets.
        float left = view.getCurrentXOffset() + file.getSecondaryPageOffset(0, zoom);
        float top = view.getCurrentYOffset() + file.getPageOffset(0, zoom);
        // Assumes page 0 is 612 by 792 points, the size new PDPage() gets in PDFBox, and flips y
        // because PDF y grows upward; for example (150, 420) maps to 150/612 ≈ 0.245 of the page
        // width from its left edge and (792 − 420)/792 ≈ 0.47 of its height from its top.
        return new float[]{left + px / 612f * size.getWidth(), top + (792 - py) / 792f * size.getHeight()};
    }

    @Test
    public void opensThePdfAndShowsItsPages() throws Exception {
        ViewPdfActivity activity = open(3, null);
        assertEquals(3, activity.viewBinding.pdfView.getPageCount());
        assertEquals(0, activity.viewBinding.pdfView.getCurrentPage());
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        // The shown texts are the failure message, so a miss lists everything that was visible;
        // the file name and the counter for page 1 of 3 must both be there.
        assertTrue(shown.toString(), shown.contains("three.pdf"));
        assertTrue(shown.toString(), shown.contains("1/3"));
    }

    @Test
    public void aLockedPdfRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        // Opening a locked file stops at the password dialog instead of the document.
        ViewPdfActivity activity = open(2, "secret");
        PasswordDialog dialog = activity.passwordDialog;
        assertTrue(dialog.isShowing());
        dialog.editText.setText("wrong");
        dialog.confirmButton.performClick();
        // The password is checked asynchronously, so the looper runs until the dialog's input
        // layout shows the incorrect-password error.
        idleUntil(() -> activity.getString(R.string.msg_password_incorrect).equals(String.valueOf(dialog.inputLayout.getError())));
        // A wrong password leaves the dialog open and the document unloaded, so another password
        // can be typed into the same dialog.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_password_incorrect), String.valueOf(dialog.inputLayout.getError()));
        assertFalse(activity.hasLoadedDocument());
        dialog.editText.setText("secret");
        dialog.confirmButton.performClick();
        idleUntil(activity::hasLoadedDocument);
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.viewBinding.pdfView.getPageCount());
    }

    @Test
    public void thePagesSheetJumpsToATypedPageWithinTheDocument() throws Exception {
        ViewPdfActivity activity = open(3, null);
        // The pages button opens a sheet, which is then the latest dialog Robolectric has seen.
        activity.viewBinding.bottomButtons.pagesButton.performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.pdf_pages_jump_input);
        // 9 is beyond the three pages, so the jump is refused: the current page stays at index 0
        // and the sheet stays open.
        input.setText("9");
        sheet.findViewById(R.id.pdf_pages_jump_go).performClick();
        idle();
        assertEquals(0, activity.viewBinding.pdfView.getCurrentPage());
        assertTrue(sheet.isShowing());
        // Typed numbers count from 1: "3" lands on page index 2 and the indicator reads "3 / 3".
        input.setText("3");
        sheet.findViewById(R.id.pdf_pages_jump_go).performClick();
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
        assertEquals("3 / 3", String.valueOf(activity.viewBinding.pdfPageIndicator.getText()));
    }

    @Test
    public void searchFindsTheWordOnEveryPageAndNextStepsThroughTheHits() throws Exception {
        ViewPdfActivity activity = open(3, null);
        // Opens the search bar through the options menu, as a tap on the menu item would.
        assertTrue(activity.optionsMenu.performIdentifierAction(R.id.menu_search, 0));
        // The query is in capitals, yet one hit per page is expected;
        // searchStepsWrapAroundAndAMissShowsZero types it in lower case and expects the same three
        // hits.
        activity.viewBinding.appbar.searchview.getSearchEditText().setText("CHERRY");
        // Search runs in the background, so the looper runs until all three hits are counted.
        idleUntil(() -> activity.viewBinding.pdfView.getSearchResultCount() == 3);
        assertEquals(3, activity.viewBinding.pdfView.getSearchResultCount());
        // From the start, one step forward lands on the hit of page index 1, so the counter reads
        // "2 / 3".
        activity.viewBinding.appbar.searchview.nextButton.performClick();
        idle();
        assertEquals(1, activity.viewBinding.pdfView.getCurrentPage());
        // The current hit, drawn over the page, is the one on page 2.
        assertEquals(1, activity.viewBinding.pdfView.currentMatchPage);
        // The hit on page index 1 carries at least one rectangle to draw as its highlight.
        assertFalse(activity.viewBinding.pdfView.getSearchResultsSnapshot().get(1).match.rects.isEmpty());
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("2 / 3"));
    }

    @Test
    public void thumbnailsShowEveryPageDrawnAndATapJumpsToIt() throws Exception {
        ViewPdfActivity activity = open(3, null);
        // Thumbnails are reached from the pages sheet; the entry is found by a view tag equal to
        // its menu id.
        activity.viewBinding.bottomButtons.pagesButton.performClick();
        idle();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.id.menu_view_thumbnails).performClick();
        idle();
        Dialog thumbnails = ShadowDialog.getLatestDialog();
        RecyclerView list = thumbnails.findViewById(R.id.recyclerview);
        // One adapter item per page.
        assertEquals(3, list.getAdapter().getItemCount());
        ImageView first = list.getChildAt(0).findViewById(R.id.item_imageview);
        // Thumbnails are drawn asynchronously; the first must get a drawable with a positive
        // height before the assertion.
        idleUntil(() -> first.getDrawable() != null);
        assertTrue(first.getDrawable() != null && first.getDrawable().getIntrinsicHeight() > 0);
        // Tapping the third row's card jumps to page index 2; getChildAt(2) needs the list to have
        // laid out all three rows.
        list.getChildAt(2).findViewById(R.id.item_cardview).performClick();
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
    }
    @Test
    public void aLongPressSelectsTheWordAndCopyPutsItOnTheClipboard() throws Exception {
        ViewPdfActivity activity = open(2, null);
        PDFView view = activity.viewBinding.pdfView;
        // The point is x = 127, y = 704 in PDF points on page 0, where the test expects the word
        // "cherry" to lie.
        float[] p = at(view, 72 + 55, 704);
        longPress(view, p[0], p[1]);
        // A long press selects the whole word under the finger, not a single letter; the looper
        // runs until that word is the selection.
        idleUntil(() -> "cherry".equals(view.getSelection()));
        assertEquals("cherry", view.getSelection());
        assertEquals(View.VISIBLE, activity.viewBinding.selectionToolbar.getVisibility());
        // A positive width shows the copy button was laid out, not only marked visible.
        assertTrue(activity.viewBinding.btnCopy.getWidth() > 0);
        activity.viewBinding.btnCopy.performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the plain word on the clipboard and then clears the selection to "".
        assertEquals("cherry", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertEquals("", view.getSelection());
    }

    @Test
    public void aTapOnALinkOpensItsPageOrItsWebAddress() throws Exception {
        // A three-page PDF whose page 0 holds two link annotations: one to page index 2 and one to
        // a web address.
        File file = folder.newFile("links.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) document.addPage(new PDPage());
            PDAnnotationLink toPage = new PDAnnotationLink();
            // PDRectangle takes x, y, width and height in points: this box spans x 72..272 and y
            // 600..640, so the tap at (150, 620) falls inside it.
            toPage.setRectangle(new PDRectangle(72, 600, 200, 40));
            PDPageFitDestination destination = new PDPageFitDestination();
            destination.setPage(document.getPage(2));
            toPage.setDestination(destination);
            PDAnnotationLink toWeb = new PDAnnotationLink();
            // This box spans y 400..440 and holds the tap at (150, 420).
            toWeb.setRectangle(new PDRectangle(72, 400, 200, 40));
            PDActionURI uri = new PDActionURI();
            uri.setURI("https://example.org/a");
            toWeb.setAction(uri);
            document.getPage(0).getAnnotations().add(toPage);
            document.getPage(0).getAnnotations().add(toWeb);
            document.save(file);
        }
        ViewPdfActivity activity = open(file);
        PDFView view = activity.viewBinding.pdfView;
        // The web link is tapped first, while page 0 is on screen; the page link moves the view to
        // page index 2, after which page 0 may be off screen.
        float[] p = at(view, 150, 420);
        // A web link starts an ACTION_VIEW activity, so the wait ends once the application has a
        // started intent queued.
        tap(view, p[0], p[1], () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, unlike the peek used while
        // waiting.
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/a", String.valueOf(web.getData()));
        p = at(view, 150, 620);
        tap(view, p[0], p[1], () -> view.getCurrentPage() == 2);
        idle();
        assertEquals(2, view.getCurrentPage());
    }

    /**
     * Clicks the first view whose text equals text exactly; the click goes to the nearest
     * clickable view at or above it, such as a list row holding the title.
     */
    private static void clickText(View root, String text) {
        List<View> found = new ArrayList<>();
        find(root, text, found);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Unlike texts, matches regardless of visibility and adds every match in tree order.
     */
    private static void find(View view, String text, List<View> out) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    @Test
    public void theContentsListTheOutlineAndATapJumpsToItsPage() throws Exception {
        // Three pages and an outline of one item per page, titled "Part 1" to "Part 3", each
        // pointing to its own page.
        File file = folder.newFile("outline.pdf");
        try (PDDocument document = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            document.getDocumentCatalog().setDocumentOutline(outline);
            for (int i = 0; i < 3; i++) {
                document.addPage(new PDPage());
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                PDPageFitDestination destination = new PDPageFitDestination();
                destination.setPage(document.getPage(i));
                item.setDestination(destination);
                outline.addLast(item);
            }
            document.save(file);
        }
        ViewPdfActivity activity = open(file);
        activity.viewBinding.bottomButtons.pagesButton.performClick();
        idle();
        // The contents entry is found by tag, as the thumbnails entry was.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(R.id.menu_view_contents).performClick();
        // The outline is read in the background, so the wait runs until the last title is in the
        // dialog.
        idleUntil(() -> ViewerTestSupport.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Part 3") != null);
        View contents = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        texts(contents, shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Part 1", "Part 2", "Part 3")));
        // "Part 3" points to the third page, so the click must land on page index 2.
        clickText(contents, "Part 3");
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
    }

    @Test
    public void nightModeFromTheReadingSheetDarkensThePagesAndIsKeptForTheFile() throws Exception {
        ViewPdfActivity activity = open(1, null);
        activity.viewBinding.bottomButtons.viewMenuButton.performClick();
        idle();
        // The reading sheet lists its options in a grid; the loop clicks each position whose item
        // id is the night-mode menu id, passing that id as the click's id.
        android.widget.GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemIdAtPosition(i) == R.id.menu_view_night_mode) grid.performItemClick(grid.getChildAt(i), i, R.id.menu_view_night_mode);
        }
        idle();
        // Night mode reaches the PDF view and is stored by rememberService under this file's path.
        assertTrue(activity.viewBinding.pdfView.nightMode);
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
    }

    @Test
    public void shareSendsThePdfThroughTheChooser() throws Exception {
        ViewerTestSupport.forgetFileProviderRoots();
        // Unlike the other tests, the shared file is written under the app's files directory
        // instead of the temporary folder.
        ViewPdfActivity activity = open(ViewerTestSupport.writePdf(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.pdf"), 1, null));
        activity.viewBinding.bottomButtons.shareButton.performClick();
        // The wait ends once the activity has started an intent.
        idleUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent, which carries the PDF type and a stream extra
        // pointing at the file.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void searchStepsWrapAroundAndAMissShowsZero() throws Exception {
        ViewPdfActivity activity = open(3, null);
        assertTrue(activity.optionsMenu.performIdentifierAction(R.id.menu_search, 0));
        activity.viewBinding.appbar.searchview.getSearchEditText().setText("cherry");
        idleUntil(() -> activity.viewBinding.pdfView.getSearchResultCount() == 3);
        // From the first hit a backward step wraps to the last one, on page index 2, and the
        // counter reads "3 / 3".
        activity.jumpToSearchResult(false);
        idle();
        assertEquals(2, activity.viewBinding.pdfView.getCurrentPage());
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("3 / 3"));
        // A forward step from the last hit wraps back to page index 0.
        activity.jumpToSearchResult(true);
        idle();
        assertEquals(0, activity.viewBinding.pdfView.getCurrentPage());
        // A word the test expects on no page; after a step the counter must read "0 / 0".
        activity.viewBinding.appbar.searchview.getSearchEditText().setText("plum");
        idle();
        activity.jumpToSearchResult(true);
        shown.clear();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("0 / 0"));
    }

    // A drag of the finger from fromY to toY in steps 10 ms apart; rest: ms the finger stays still before it lifts
    // (long enough, and the lift is no fling).
    private static void drag(View view, float x, float fromY, float toY, int steps, long rest) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= steps; i++) {
            // Move i covers i/steps of the distance; for example 8 steps from 0.9h to 0.1h move
            // the finger 0.1h every 10 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / steps, 0));
        }
        // With rest 300 the loop sends still moves 250 and 300 ms after the last step, so the
        // finger is motionless at the end and the lift carries no fling speed; with rest 0 the
        // loop is skipped and the up follows the last move at once, ending the drag as a fling.
        for (long still = Math.max(0, rest - 50); rest > 0 && still <= rest; still += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + still, MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        // When rest > 0 the up shares its time with the last still move.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 10 + rest, MotionEvent.ACTION_UP, x, toY, 0));
    }

    // Two fingers at x -/+ from around y, spread step by step to x -/+ to.
    private static void pinch(View view, float x, float y, float from, float to) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int step = 0; step <= 6; step++) {
            // The gap grows linearly over six steps: from 90 to 270 it goes 90, 120, …, 270, so
            // the fingers' distance goes from 180 to 540 pixels, three times its start.
            float gap = from + (to - from) * step / 6;
            for (int i = 0; i < 2; i++) {
                // Properties and coordinates are rebuilt each step; the pointers keep ids 0 and 1
                // throughout.
                ids[i] = new MotionEvent.PointerProperties();
                ids[i].id = i;
                at[i] = new MotionEvent.PointerCoords();
                at[i].x = i == 0 ? x - gap : x + gap;
                at[i].y = y;
            }
            if (step == 0) {
                // Step 0 puts down the first finger alone (pointer count 1 reads only index 0),
                // then 5 ms later the second one with ACTION_POINTER_DOWN shifted to pointer index
                // 1.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            } else {
                // Later steps move both fingers, 20 ms apart.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        // The second finger lifts first, then the first one with ACTION_UP and a pointer count of
        // 1.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 210, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aDragScrollsToTheNextPageAFlingGoesOnAndPinchAndDoubleTapZoomIn() throws Exception {
        ViewPdfActivity activity = open(3, null);
        PDFView view = activity.viewBinding.pdfView;
        float x = view.getWidth() / 2f;
        float h = view.getHeight();
        // Two slow drags, each across most of the view height, end with a still rest so they
        // scroll without flinging; together they must make page index 1 current.
        for (int i = 0; i < 2; i++) {
            drag(view, x, h * 0.9f, h * 0.1f, 8, 300);
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, view.getCurrentPage());
        // A short drag of 0.2h with no rest ends as a fling.
        drag(view, x, h * 0.6f, h * 0.4f, 2, 0);
        // The offset at the lift; after three seconds of animation the y offset must be smaller,
        // further down the document, and the view must stop on page index 2.
        float lifted = view.getCurrentYOffset();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(view.getCurrentYOffset() < lifted);
        assertEquals(2, view.getCurrentPage());
        float zoom = view.getZoom();
        // Spreading the fingers from 90 to 270 either side of the centre triples their distance;
        // the zoom must grow by more than half.
        pinch(view, x, h / 2, 90, 270);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(view.getZoom() > zoom * 1.5f);
        // Resets the zoom so the double tap is measured from the same start.
        view.zoomTo(zoom);
        // Event times start 5000 ms ahead of the clock, later than any time the earlier gestures
        // used; the two taps are 100 ms apart and each lasts 50 ms, within the platform's
        // double-tap timeout.
        long down = SystemClock.uptimeMillis() + 5000;
        for (int i = 0; i < 2; i++) {
            long t = down + i * 100;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h / 2, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, h / 2, 0));
        }
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(view.getZoom() > zoom);
    }
}
