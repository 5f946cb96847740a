/*
 * Exercises the PDF view under Robolectric against small PDFs that PDFBox writes into a temporary
 * folder. Each test opens a file through open, which gives the view a 600 by 800 layout and loads
 * it with listeners that record the page count or the error. It then pumps the render thread and
 * the main looper through idle until one of the two arrives. Steps that wait on background work,
 * such as search, call idle again with their own condition. The tests cover page jumps, search
 * hits on every page, text selection and horizontal paging over pages of mixed sizes.
 */
package com.github.barteksc.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;


import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.PdfSource;
import unnamed.PdfViewConfig;
import unnamed.SearchResult;

/** The PDF view: open, page jump bounds, search hits and selection. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Three-page A4 document, rebuilt before each test; every page holds "Page n apple" and, one
     * line below, "cherry".
     */
    private File plain;
    /**
     * Page count from the load listener; -1 means the load has not finished, and open's wait
     * condition relies on that.
     */
    private int loaded = -1;
    private Throwable error;

    @Before
    public void makePdfs() throws Exception {
        plain = folder.newFile("plain.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 14);
                    // Text starts 72 points from the left and 700 up from the bottom of the page;
                    // the second line sits 20 points lower.
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + (i + 1) + " apple");
                    text.newLineAtOffset(0, -20);
                    text.showText("cherry");
                    text.endText();
                }
            }
            document.save(plain);
        }
    }

    private PDFView open(File file, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFView view = new PDFView(activity, null);
        activity.setContentView(view);
        // Measured and laid out before loading, so the document is opened in a 600 by 800 view
        // rather than in one with no size.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        PdfViewConfig config = new PdfViewConfig(view, new PdfSource(file));
        config.password = password;
        config.onLoadListener = count -> loaded = count;
        config.onErrorListener = e -> error = e;
        config.load();
        // A failed load leaves loaded at -1, so error also ends the wait, and the tests then
        // assert on it.
        idle(view, () -> loaded != -1 || error != null);
        return view;
    }

    // Rounds of the render thread and the main looper until done holds (the work off the main thread has shown its
    // result) or 30 s have passed.
    private static void idle(PDFView view, BooleanSupplier done) throws InterruptedException {
        // 30 s written in nanoseconds; nanoTime is used because it never goes backwards, unlike
        // wall-clock time.
        long end = System.nanoTime() + 30_000_000_000L;
        do {
            // renderThread is null until the view creates it; its looper is skipped until then.
            if (view.renderThread != null) Shadows.shadowOf(view.renderThread.getLooper()).idle();
            ShadowLooper.idleMainLooper();
            // A 10 ms pause per round keeps the loop from spinning while pending work has not yet
            // posted anything.
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.nanoTime() < end);
    }

    @Test
    public void opensAndJumpsWithinPages() throws Exception {
        PDFView view = open(plain, null);
        assertNull(error);
        assertEquals(3, loaded);
        // Pages are zero-based, so 2 is the last of the three.
        view.jumpTo(2, false);
        assertEquals(2, view.getCurrentPage());
        // Pages past the end are no jump.
        view.jumpTo(7, false);
        // Both 7 and -1 fall outside 0..2, so the page stays at 2.
        view.jumpTo(-1, false);
        assertEquals(2, view.getCurrentPage());
    }

    @Test
    public void searchFindsEveryPageAndSelectionCopiesText() throws Exception {
        PDFView view = open(plain, null);
        // The query is upper case and the page text is lower case, so three hits, one per page,
        // show that matching ignores case.
        view.search("CHERRY");
        // Hits arrive from background work, so the test pumps again until all three are counted.
        idle(view, () -> view.getSearchResultCount() == 3);
        List<SearchResult> results = view.getSearchResultsSnapshot();
        assertEquals(3, results.size());
        // Hits come in page order: the third one is on zero-based page 2.
        assertEquals(2, results.get(2).page);
        assertTrue(!results.get(0).match.rects.isEmpty());
        // Turning searching off drops the hits, so the count falls to 0.
        view.setIsSearching(false);
        assertEquals(0, view.getSearchResultCount());
        // Index 1 is the second page, whose text begins "Page 2 apple".
        view.selectPageText(1);
        assertTrue(view.getSelection().contains("Page 2 apple"));
        view.clearSelection();
        // No selection reads back as the empty string, not null.
        assertEquals("", view.getSelection());
    }

    @Test
    public void horizontalPagingReachesTheEndOfANarrowLastPage() throws Exception {
        File mixed = folder.newFile("mixed.pdf");
        try (PDDocument document = new PDDocument()) {
            // An A4 page followed by an A5 page, which is both narrower and shorter.
            document.addPage(new PDPage(PDRectangle.A4));
            document.addPage(new PDPage(PDRectangle.A5));
            document.save(mixed);
        }
        PDFView view = open(mixed, null);
        // The reading menu's switch to horizontal paging, with each page centred in the view.
        view.setScrollDirection(0, 0, false, true);
        unnamed.PdfFile file = view.pdfFile;
        // At 1f, the document length must reach at least the end of the last page, its offset plus
        // its length; a shorter length would stop horizontal scrolling before the narrow A5 page
        // is fully shown.
        assertTrue(file.getDocLength(1f) >= file.getPageOffset(1, 1f) + file.getPageLength(1, 1f));
    }
}
