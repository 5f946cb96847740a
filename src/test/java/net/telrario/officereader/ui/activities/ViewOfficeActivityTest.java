/*
 * Robolectric tests that open Word files in ViewOfficeActivity as another app's view request
 * would, then check what the viewer shows and does: text laid out on pages, search counts, the
 * pages sheet and its jump box, page breaks, properties, error dialogs, thumbnails, share, zoom,
 * drag scrolling, the scroll handle and printing. Most tests build a .docx with Apache POI in a
 * per-test temporary folder through makeDocx or write, pass it to open, and then read the
 * activity's fields, its current Word view, or the dialogs and fragments it shows. Work that is
 * not done at once is awaited by polling: a condition is rechecked after each idle call, up to
 * 1500 rounds, before the assertion runs.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.idle;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.texts;
import static net.telrario.officereader.ui.activities.ViewerTestSupport.findText;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.telrario.office.wp.control.Word;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Native graphics mode gives bitmaps real pixels, so the compressed PNG and the page images hold
 * pixels that the dark-pixel counts below can read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewOfficeActivityTest {
    /**
     * Each test gets a fresh folder for every file it generates, so names such as report.docx can
     * repeat across tests without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A report: heading, 40 paragraphs, a table and a picture, written with POI. */
    private File makeDocx(String name) throws Exception {
        // The heading is one bold 20-point run. Paragraphs 1 to 40 each carry the same sentence
        // with their number, so "lazy dog" occurs exactly 40 times, and the 2×2 table goes in
        // right after paragraph 5.
        XWPFDocument doc = new XWPFDocument();
        XWPFRun heading = doc.createParagraph().createRun();
        heading.setText("Quarterly Report");
        heading.setBold(true);
        heading.setFontSize(20);
        for (int i = 1; i <= 40; i++) {
            doc.createParagraph().createRun().setText("Paragraph " + i + ": the quick brown fox jumps over the lazy dog, and sales rose in every region.");
            if (i == 5) {
                XWPFTable table = doc.createTable(2, 2);
                table.getRow(0).getCell(0).setText("Region");
                table.getRow(0).getCell(1).setText("Sales");
                table.getRow(1).getCell(0).setText("North");
                table.getRow(1).getCell(1).setText("120");
            }
        }
        // A 40×20 blue bitmap is compressed to PNG and embedded as the last paragraph at 40×20
        // points, with Units.toEMU converting points to the EMU sizes addPicture takes.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        doc.createParagraph().createRun().addPicture(new ByteArrayInputStream(png.toByteArray()),
                XWPFDocument.PICTURE_TYPE_PNG, "p.png", Units.toEMU(40), Units.toEMU(20));
        return write(doc, name);
    }

    /**
     * The try-with-resources closes the stream, so the file is complete before the viewer reads
     * it.
     */
    private File write(XWPFDocument doc, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        return file;
    }

    /** Starts the viewer as another app's ACTION_VIEW would, and lets it read the file. */
    private static ViewOfficeActivity open(File file) throws Exception {
        // These tests pass the DOCX MIME type explicitly, while the sheet tests pass null.
        return ViewerTestSupport.openOffice(file, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }

    @Test
    public void docxOpensWithItsTextOnPages() throws Exception {
        // The test checks the loaded flag, the file name as the app bar title, and that the first
        // child of the office content is a Word view with at least two pages.
        ViewOfficeActivity activity = open(makeDocx("report.docx"));
        assertTrue(activity.documentLoaded);
        assertEquals("report.docx", activity.getSupportActionBar().getTitle().toString());
        View content = activity.binding.officeContent.getChildAt(0);
        assertTrue(content instanceof Word);
        Word word = (Word) content;
        assertTrue("pages: " + word.getPageCount(), word.getPageCount() >= 2);
        // the pages read top to bottom and start below the app bar (the reading inset), not under it
        assertTrue(!word.getListView().isHorizontal() && activity.insetTop > 0);
        // getPageTop is in list coordinates, so subtracting getScrollY gives page 0's top on
        // screen, and that top must not be above the inset.
        assertTrue(word.getListView().getPageTop(0) - word.getListView().getScrollY() >= activity.insetTop);
        // The whole text, from offset 0 to the document length, must include the heading, a table
        // cell and the last paragraph, so all three kinds of content were read.
        String text = word.getDocument().getText(0, word.getDocument().getLength());
        assertTrue(text.contains("Quarterly Report"));
        assertTrue(text.contains("North"));
        assertTrue(text.contains("Paragraph 40"));
        Bitmap page = word.pageToImage(1);
        // Samples every second pixel in each direction, a quarter of the page, and counts those
        // whose red channel is below 128. A light background fails that test, so more than 100
        // hits means marks were drawn.
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue("no text drawn on page 1", dark > 100);
    }

    /** Scrolled to the end, the last page is followed by the same gap as precedes the first, plus the bottom inset. */
    @Test
    public void scrollingEndsAtTheLastPageBelowTheAppBar() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("end.docx"));
        net.telrario.office.system.beans.pagelist.APageListView list = ((Word) activity.currentView).getListView();
        assertTrue(!list.isHorizontal() && list.getPaddingTop() > 0);
        int last = ((Word) activity.currentView).getPageCount() - 1;
        // The space between the top padding and the first page is the gap the end of the list must
        // repeat.
        int gapAbove = list.getPageTop(0) - list.getPaddingTop();
        // Asks for a point a million pixels into the last page, far past its end, so the list has
        // to stop at its furthest scroll.
        list.scrollToPagePoint(last, 0, 1_000_000);
        // The last page's bottom in list coordinates is its top plus its page height scaled by the
        // current zoom.
        int lastBottom = list.getPageTop(last) + (int) (((Word) activity.currentView).getPageHeight(last) * list.getZoom());
        // The space left below the last page must equal the gap above the first page. That space
        // runs from the page's bottom to the visible bottom (height plus scroll), less the bottom
        // padding.
        assertEquals(gapAbove, list.getHeight() + list.getScrollY() - lastBottom - list.getPaddingBottom());
    }

    @Test
    public void searchCountsMatchesInTheDocument() throws Exception {
        // Each of the 40 paragraphs holds "lazy dog" once, so the counter reads 1 / 40 at the
        // first match, and a query with no hits reads 0 / 0. The search view's text is polled
        // because the count does not appear at once.
        ViewOfficeActivity activity = open(makeDocx("search.docx"));
        activity.binding.appbar.searchview.showSearch(true);
        activity.binding.appbar.searchview.setQuery("lazy dog", true);
        for (int i = 0; i < 1500 && !texts(activity.binding.appbar.searchview).contains("1 / 40"); i++) idle(20);
        assertTrue(texts(activity.binding.appbar.searchview), texts(activity.binding.appbar.searchview).contains("1 / 40"));
        activity.binding.appbar.searchview.setQuery("no such words", true);
        for (int i = 0; i < 1500 && !texts(activity.binding.appbar.searchview).contains("0 / 0"); i++) idle(20);
        assertTrue(texts(activity.binding.appbar.searchview), texts(activity.binding.appbar.searchview).contains("0 / 0"));
    }

    /** Searches the open document and waits until the one match is shown. */
    private static void search(ViewOfficeActivity activity, String query) throws Exception {
        // The helper returns after 1500 rounds even if 1 / 1 never appears, so callers assert on
        // the page the search moved to rather than on the counter.
        activity.binding.appbar.searchview.showSearch(true);
        activity.binding.appbar.searchview.setQuery(query, true);
        for (int i = 0; i < 1500 && !texts(activity.binding.appbar.searchview).contains("1 / 1"); i++) idle(20);
    }

    private static View find(ViewOfficeActivity activity, String id) {
        // Looks the id up by its resource name, so the test can reach views whose ids it does not
        // import. The activity is searched first, then each fragment's view, and the loop only
        // searches while view is still null, so the first hit is kept. The helper returns null
        // when no view has the id.
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View view = activity.findViewById(res);
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (view == null && fragment.getView() != null) view = fragment.getView().findViewById(res);
        }
        return view;
    }

    @Test
    public void pagesSheetCountsWordsAndJumpsToAPage() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("pages.docx"));
        Word word = (Word) activity.currentView;
        int pages = word.getPageCount();
        find(activity, "pages_button").performClick();
        idle(200);
        // 686 is the word count of makeDocx's text: 2 words in the heading, 17 in each of the 40
        // numbered paragraphs (680) and 4 in the table cells.
        assertEquals("686", ((TextView) find(activity, "office_pages_words")).getText().toString());
        ((TextView) find(activity, "pdf_pages_jump_input")).setText(String.valueOf(pages));
        // With the page count typed into the jump box, go must land on the last page and set the
        // page counter item to N/N.
        find(activity, "pdf_pages_jump_go").performClick();
        idle(500);
        assertEquals(pages, word.getCurrentPageNumber());
        assertEquals(pages + "/" + pages, activity.pageNumberItem.getTitle().toString());
    }

    /** Two page breaks (one inside a run, one in a run of its own) make three pages; a line break does not. */
    @Test
    public void pageBreaksStartNewPages() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        // The first run holds a line break, then a page break before "Page two". The second
        // paragraph holds only a page break, so "Page three" starts page 3, and only the two page
        // breaks start pages.
        XWPFRun first = doc.createParagraph().createRun();
        first.setText("Page one");
        first.addBreak();
        first.setText("still page one");
        first.addBreak(org.apache.poi.xwpf.usermodel.BreakType.PAGE);
        first.setText("Page two");
        doc.createParagraph().createRun().addBreak(org.apache.poi.xwpf.usermodel.BreakType.PAGE);
        doc.createParagraph().createRun().setText("Page three");
        File file = write(doc, "breaks.docx");
        ViewOfficeActivity activity = open(file);
        Word word = (Word) activity.currentView;
        assertEquals(3, word.getPageCount());
        assertEquals("1/3", activity.pageNumberItem.getTitle().toString());
        find(activity, "pages_button").performClick();
        idle(200);
        ((TextView) find(activity, "pdf_pages_jump_input")).setText("3");
        find(activity, "pdf_pages_jump_go").performClick();
        idle(500);
        assertEquals(3, word.getCurrentPageNumber());
        assertEquals("3/3", activity.pageNumberItem.getTitle().toString());
        // Searching for "Page two" from page 3 must move the view back to page 2.
        search(activity, "Page two");
        assertEquals(2, word.getCurrentPageNumber());
    }

    /** Letters whose lower case is longer (a capital dotted I) before a match do not move the match: search shows its page. */
    @Test
    public void searchAfterCapitalDottedIShowsTheMatchPage() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        XWPFRun first = doc.createParagraph().createRun();
        // 300 copies of U+0130 fill page 1. In Java each of them lower-cases to two chars, so an
        // index taken from the lower-cased text would run 300 chars past the real match. The
        // mixed-case query "page TWO" also needs case-insensitive matching.
        first.setText(new String(new char[300]).replace('\0', '\u0130'));
        first.addBreak(org.apache.poi.xwpf.usermodel.BreakType.PAGE);
        first.setText("Page two");
        first.addBreak(org.apache.poi.xwpf.usermodel.BreakType.PAGE);
        // The 400 x characters keep a match index that is 300 too far inside page 3's text (about
        // 601 against a real match near 301), so a wrong mapping would show page 3, not an edge
        // case.
        first.setText("Page three " + new String(new char[400]).replace('\0', 'x'));
        File file = write(doc, "dotted.docx");
        ViewOfficeActivity activity = open(file);
        Word word = (Word) activity.currentView;
        assertEquals(3, word.getPageCount());
        search(activity, "page TWO");
        assertEquals(2, word.getCurrentPageNumber());
    }

    /** More > Properties: the sheet shows the name, path, size and the document's own title and author, and offers a rename. */
    @Test
    public void propertiesShowTheDocumentDetails() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("Minutes");
        // Title and creator are set in the core properties, so the sheet can show the document's
        // own metadata as well as facts about the file.
        doc.getProperties().getCoreProperties().setTitle("Board minutes");
        doc.getProperties().getCoreProperties().setCreator("Ada Lovelace");
        File file = write(doc, "minutes.docx");
        ViewOfficeActivity activity = open(file);
        activity.binding.bottomButtons.moreButton.performClick();
        idle(300);
        // The Properties entry is found by its visible text inside the fragment tagged
        // office_more.
        findText(activity.getSupportFragmentManager().findFragmentByTag("office_more").requireView(), "Properties").performClick();
        android.app.Dialog sheet = null;
        // The sheet counts as ready only once the latest dialog holds the detail title view. Until
        // then getLatestDialog may return null or an older dialog.
        for (int i = 0; i < 1500 && (sheet == null || sheet.findViewById(net.telrario.officereader.R.id.action_detail_title) == null); i++) {
            idle(20);
            sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        }
        String shown = texts(sheet.getWindow().getDecorView());
        // Each detail must appear in the sheet's combined text: the name, the full path, the type
        // DOCX and the two core properties.
        for (String detail : new String[] {"minutes.docx", file.getPath(), "DOCX", "Board minutes", "Ada Lovelace"}) {
            assertTrue(detail + " in\n" + shown, shown.contains(detail));
        }
        assertTrue(sheet.findViewById(net.telrario.officereader.R.id.action_detail_author).isShown());
        // from the viewer, the name can be tapped to rename the file
        assertTrue(sheet.findViewById(net.telrario.officereader.R.id.action_title_container).hasOnClickListeners());
    }

    @Test
    public void damagedLockedAndOversizedFilesShowTheirMessages() throws Exception {
        File good = makeDocx("good.docx");
        File damaged = new File(folder.getRoot(), "damaged.docx");
        // Only the first 600 bytes of a valid file are kept, so the file begins like the real
        // package but is cut short. The viewer must stay unloaded and show the parse error string.
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(good.toPath()), 600);
        java.nio.file.Files.write(damaged.toPath(), head);
        ViewOfficeActivity activity = open(damaged);
        assertTrue(!activity.documentLoaded);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).contains(activity.getString(net.telrario.officereader.R.string.document_error_parse)));

        File locked = new File(folder.getRoot(), "locked.docx");
        // An empty POI file system receives an agile-encrypted copy of the good file under a
        // password, the container form of a protected .docx. The viewer must then show a dialog
        // naming the file and holding a password field.
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem()) {
            org.apache.poi.poifs.crypt.Encryptor encryptor = new org.apache.poi.poifs.crypt.EncryptionInfo(
                    org.apache.poi.poifs.crypt.EncryptionMode.agile).getEncryptor();
            encryptor.confirmPassword("secret");
            // The encryptor's stream is closed by this try block before writeFilesystem runs, so
            // the encrypted package is complete when the file system is written out.
            try (java.io.OutputStream out = encryptor.getDataStream(fs)) {
                java.nio.file.Files.copy(good.toPath(), out);
            }
            try (FileOutputStream out = new FileOutputStream(locked)) {
                fs.writeFilesystem(out);
            }
        }
        activity = open(locked);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("locked.docx") && dialog.findViewById(
                activity.getResources().getIdentifier("password_edittext", "id", activity.getPackageName())) != null);

        // The crowded copy made from the good file must be refused with the limit message and
        // leave the document unloaded.
        activity = open(ViewerTestSupport.crowded(good, new File(folder.getRoot(), "crowded.docx")));
        assertTrue(!activity.documentLoaded);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).contains(activity.getString(net.telrario.officereader.R.string.document_error_limit)));
    }

    @Test
    public void thumbnailsDrawEveryPage() throws Exception {
        // Opens the pages sheet, clicks its Thumbnails entry, and polls until the grid's first
        // item shows a BitmapDrawable, which means page 1 was drawn. The grid must then hold one
        // item per page.
        ViewOfficeActivity activity = open(makeDocx("thumbs.docx"));
        int pages = ((Word) activity.currentView).getPageCount();
        find(activity, "pages_button").performClick();
        idle(200);
        View thumbnails = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) thumbnails = findText(fragment.getView(), "Thumbnails");
        }
        thumbnails.performClick();
        androidx.recyclerview.widget.RecyclerView grid = null;
        android.widget.ImageView first = null;
        for (int i = 0; i < 1500 && (first == null || !(first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)); i++) {
            idle(20);
            grid = (androidx.recyclerview.widget.RecyclerView) find(activity, "recyclerview");
            first = grid == null || grid.getChildCount() == 0 ? null : grid.getChildAt(0).findViewById(
                    activity.getResources().getIdentifier("item_imageview", "id", activity.getPackageName()));
        }
        assertEquals(pages, grid.getAdapter().getItemCount());
        assertTrue("page 1 thumbnail not drawn", first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        // Registering an external dir gives Environment.getExternalStorageDirectory a place to
        // copy the file to, and the viewer is opened on that copy.
        ShadowEnvironment.addExternalDir("sdcard");
        File file = makeDocx("shared.docx");
        File onCard = new File(android.os.Environment.getExternalStorageDirectory(), "shared.docx");
        java.nio.file.Files.copy(file.toPath(), onCard.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ViewOfficeActivity activity = open(onCard);
        find(activity, "share_button").performClick();
        Intent started = null;
        // The chooser is started after the click, so started activities are polled. Its wrapped
        // intent must be a SEND whose stream ends in the file name.
        for (int i = 0; i < 1500 && started == null; i++) {
            idle(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("shared.docx"));
    }

    @Test
    public void docOpensWithItsParagraphs() throws Exception {
        File file = new File(folder.getRoot(), "memo.doc");
        // legacyWord builds .doc bytes from the given text, in which \r ends a paragraph. Both
        // paragraphs must come back in the viewer's text.
        java.nio.file.Files.write(file.toPath(), ViewerTestSupport.legacyWord("Legacy memo\rSecond paragraph of the memo\r"));
        String text = ViewerTestSupport.wordText(open(file));
        assertTrue(text, text.contains("Legacy memo") && text.contains("Second paragraph of the memo"));
    }

    /** A page break (0x0C) in a .doc's text starts a new page: two pages, and a jump to the last shows the text after it. */
    @Test
    public void docPageBreakStartsANewPage() throws Exception {
        File file = new File(folder.getRoot(), "break.doc");
        // \f is the 0x0C page break, so the text splits into two pages.
        java.nio.file.Files.write(file.toPath(), ViewerTestSupport.legacyWord("Page one\r\fPage two\r"));
        ViewOfficeActivity activity = open(file);
        Word word = (Word) activity.currentView;
        assertEquals(2, word.getPageCount());
        assertEquals("1/2", activity.pageNumberItem.getTitle().toString());
        find(activity, "pages_button").performClick();
        idle(200);
        ((TextView) find(activity, "pdf_pages_jump_input")).setText("2");
        find(activity, "pdf_pages_jump_go").performClick();
        idle(500);
        assertEquals("2/2", activity.pageNumberItem.getTitle().toString());
        // Page 2 of the two-page file is drawn here, so pageToImage's numbers run from 1. Its text
        // is only "Page two", hence the lower threshold of 10 dark samples.
        Bitmap page = word.pageToImage(2);
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue("no text drawn on page 2", dark > 10);
    }

    /** A double tap on a page zooms in to 2x about the middle; another returns to the fit zoom. */
    @Test
    public void doubleTapTogglesBetweenFitAndDoubleZoom() throws Exception {
        Word word = (Word) open(makeDocx("zoom.docx")).currentView;
        // The fit zoom is read before any tap, so the second call can be checked against it. The
        // same event is passed twice: the first must reach 2x and the second must return to fit.
        float fit = word.getFitZoom();
        android.view.MotionEvent tap = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        word.onEvent(tap, null, 0, 0, (byte) 8);
        assertEquals(2f, word.getZoom(), 0.001f);
        word.onEvent(tap, null, 0, 0, (byte) 8);
        assertEquals(fit, word.getZoom(), 0.001f);
    }

    /** Drags a finger across the view, from (x, y) by (dx, dy), in small steps. */
    private static void drag(View view, float x, float y, float dx, float dy) throws Exception {
        // The down, ten moves of a tenth of (dx, dy) each 20 ms apart, and the up at 1000 ms all
        // share one down time, so the view receives them as a single gesture.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle(100);
    }

    /** Pages run one under another: a drag up scrolls to page 2; Reading > Scroll direction puts them side by side, a drag to the right turns back to page 1. */
    @Test
    public void dragScrollsThePagesInTheChosenDirection() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("scroll.docx"));
        Word word = (Word) activity.currentView;
        int pages = word.getPageCount();
        View list = word.getListView();
        // Repeats a 250 px upward drag, up to ten times, until page 2 is current.
        for (int i = 0; i < 10 && word.getCurrentPageNumber() == 1; i++) drag(list, 150, 300, 0, -250);
        assertEquals(2, word.getCurrentPageNumber());
        assertEquals("2/" + pages, activity.pageNumberItem.getTitle().toString());
        // Switching Reading > Scroll direction must keep page 2 current. Rightward drags must then
        // return to page 1 with no vertical scroll left over.
        ViewerTestSupport.readingOption(activity, "Scroll direction");
        assertTrue(word.getListView().isHorizontal());
        assertEquals(2, word.getCurrentPageNumber());
        for (int i = 0; i < 10 && word.getCurrentPageNumber() == 2; i++) drag(list, 50, 200, 200, 0);
        assertEquals(1, word.getCurrentPageNumber());
        assertEquals(0, list.getScrollY());
        assertEquals("1/" + pages, activity.pageNumberItem.getTitle().toString());
    }

    /** Pages one under the other report arrangement 0; a file last read with its pages side by side opens again with them side by side. */
    @Test
    public void sideBySidePagesStayOnReopen() throws Exception {
        File file = makeDocx("sideways.docx");
        ViewOfficeActivity first = open(file);
        // 0 is the action value while pages run one under another. Opening the same file again
        // builds a new activity, and it must find the side-by-side arrangement chosen in the first
        // one.
        assertEquals(0, first.mainControl.getActionValue(net.telrario.office.wp.control.WPControl.SWITCH_VIEW, null));
        ViewerTestSupport.readingOption(first, "Scroll direction");
        Word word = (Word) open(file).currentView;
        assertTrue(word.getListView().isHorizontal());
    }

    /** A Word document gets the reading scroll handle: moved to its end it shows the last page; Reading > Scroll bar hides it. */
    @Test
    public void scrollHandleTurnsThePagesAndCanBeHidden() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("handle.docx"));
        Word word = (Word) activity.currentView;
        net.telrario.officereader.ui.views.ReadingScrollHandle handle = activity.readingScrollHandle;
        assertTrue(handle != null && handle.isEnabled());
        // Progress 1f is the end of the handle, so the view must move to the last page. The idle
        // lets that move finish before the check.
        handle.scrollHandle.scrollProgressListener.onScrollProgressSelected(1f);
        ViewerTestSupport.idle();
        assertEquals(word.getPageCount(), word.getCurrentPageNumber());
        ViewerTestSupport.readingOption(activity, "Scroll bar");
        assertTrue(!handle.isEnabled());
    }

    /** More > Print: the pages are drawn into a PDF that goes to the system's print service as one job; spooled, it prints every page, with text on page 1. */
    @Test
    public void printHandsThePagesToThePrintService() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("print.docx"));
        int pages = ((Word) activity.currentView).getPageCount();
        // printFromMoreSheet runs More > Print and returns the spooled PDF in the temporary
        // folder, which must have one page per document page.
        File printed = ViewerTestSupport.printFromMoreSheet(activity, new File(folder.getRoot(), "printed.pdf"));
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.pdmodel.PDDocument.load(printed)) {
            assertEquals(pages, pdf.getNumberOfPages());
            java.awt.image.BufferedImage first = new org.apache.pdfbox.rendering.PDFRenderer(pdf).renderImage(0);
            int dark = 0;
            for (int y = 0; y < first.getHeight(); y += 2) {
                for (int x = 0; x < first.getWidth(); x += 2) {
                    // The same quarter-sample dark count as on screen, with red taken from bits 16
                    // to 23 of the packed RGB.
                    if (((first.getRGB(x, y) >> 16) & 0xFF) < 128) dark++;
                }
            }
            assertTrue("no text printed on page 1", dark > 100);
        }
    }
}
