/*
 * Robolectric tests that open files in the plain-text viewer the way another app's ACTION_VIEW
 * would, and check what the viewer shows and does. Each test writes its file into the app's cache
 * directory and opens it through ViewerTestSupport. It then runs the main looper until
 * readingOptionsReady turns true, which is the sign that loading has ended. Only after that do the
 * tests read list rows or tap menus and sheets. The cases cover UTF-8 and windows-1252 text, an
 * empty file, starring, picking an encoding, reading settings, sharing, search highlighting and
 * printing.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;
import net.telrario.officereader.ShadowPrintManager;
import net.telrario.officereader.utils.PrintUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewTextActivityTest {

    @Test
    public void showsTheLinesOfATextFile() throws Exception {
        // The text mixes accented letters, a blank line and a trailing newline. The assertion on
        // child 0 therefore proves that the whole file, line breaks included, reaches the first
        // row unchanged.
        String text = "First line\nSecond line: héllo wörld\n\nLast paragraph.\n";
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("notes.txt", text.getBytes(StandardCharsets.UTF_8)), "text/plain");
        // idleUntil stops after 30 s without failing on its own. If the flag never turns true, the
        // cast or assertion below is what fails.
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        assertEquals(text, shown.getText().toString());
    }

    @Test
    public void decodesALegacySingleByteFile() throws Exception {
        // windows-1252 bytes that are no valid UTF-8: the encoding is detected, not assumed.
        String text = "Caf\u00e9 cr\u00e8me, na\u00efve r\u00e9sum\u00e9 \u00e0 la fa\u00e7on fran\u00e7aise.\n";
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("legacy.txt", text.getBytes("windows-1252")), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        TextView shown = (TextView) activity.binding.largeTextList.getChildAt(0);
        // The strings can only be equal if the viewer decodes each single byte back to the same
        // accented letter.
        assertEquals(text, shown.getText().toString());
    }

    /** More > Add to starred: the sheet hands the chosen item to the viewer once it closes, and the file is starred. */
    @Test
    public void theMoreSheetStarsTheFile() throws Exception {
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("star.txt", "gamma\n"), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        // The More button opens a sheet tagged "text_more". idle(300) moves the looper clock 300
        // ms ahead and waits just as long, so the sheet is showing before it is searched.
        activity.binding.bottomButtons.moreButton.performClick();
        ViewerTestSupport.idle(300);
        // findText returns the parent of the TextView that shows the label, which is the tappable
        // item.
        ViewerTestSupport.findText(activity.getSupportFragmentManager().findFragmentByTag("text_more").requireView(),
                activity.getString(net.telrario.officereader.R.string.lbl_add_starred)).performClick();
        // This second wait lets the sheet close and hand the item over, and starring happens only
        // after that.
        ViewerTestSupport.idle(300);
        // The check uses a new FavoritesService instance, keyed by the viewer's filePath.
        assertTrue(new net.telrario.officereader.services.FavoritesService().isFavoriteFile(activity.filePath));
    }

    /** The encoding the reader picks from the list is kept for the file, and the text is read again with it. */
    @Test
    public void encodingItemReloadsTheFileInTheChosenEncoding() throws Exception {
        String text = "Cr\u00e8me br\u00fbl\u00e9e \u00e0 la fa\u00e7on du caf\u00e9.\n";
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("menu.txt", text.getBytes("windows-1252")), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        // The menu item is tapped as a user would tap it, and it opens activity.encodingDialog.
        shadowOf(activity).clickMenuItem(R.id.menu_text_encoding);
        // Row 0 is automatic detection, row 6 Windows-1252.
        activity.encodingDialog.getListView().performItemClick(null, 6, 6);
        // This waits for the reread in the chosen encoding to finish.
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        // Three checks follow: the activity's current encoding, the row text decoded with it, and
        // the choice stored per file path in TextEncodingPreferences.
        assertEquals("windows-1252", activity.textEncoding);
        assertEquals(text, ((TextView) activity.binding.largeTextList.getChildAt(0)).getText().toString());
        assertEquals("windows-1252", new net.telrario.officereader.services.TextEncodingPreferences(activity).get(activity.filePath));
    }

    @Test
    public void anEmptyFileOpensEmptyAndReady() throws Exception {
        // A zero-byte file must still finish loading, with no rows and the loading overlay hidden.
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("empty.txt", new byte[0]), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        assertEquals(0, activity.binding.largeTextList.getChildCount());
        assertEquals(android.view.View.GONE, activity.binding.loadingLayout.getRoot().getVisibility());
        assertTrue(activity.readingOptionsReady);
    }

    @Test
    public void readingSettingsEnlargeTheTextAndTurnTheNightOn() throws Exception {
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("night.txt", "alpha beta\n"), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        // The base text size is read before any setting changes.
        float size = ((TextView) activity.binding.largeTextList.getChildAt(0)).getTextSize();
        // The view menu button opens the reading sheet, which is tagged
        // "markdown_reading_settings".
        activity.binding.bottomButtons.viewMenuButton.performClick();
        ViewerTestSupport.idle();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings"))
                .getDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.md_font_increase).performClick();
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        RecyclerView list = activity.binding.largeTextList;
        // The list is measured and laid out by hand at 320×400, so its rows are bound again under
        // the new size and colours before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        TextView row = (TextView) list.getChildAt(0);
        assertTrue(row.getTextSize() > size);
        // Night: light text on the night background.
        assertEquals(0xFFF5F5F5, row.getCurrentTextColor());
        assertEquals(0xFF121212, ((ColorDrawable) list.getBackground()).getColor());
    }

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        // FileProvider keeps the storage roots it first read in a static cache, while each test
        // gets new folders. The cache is cleared so the share address can be built for this test's
        // file.
        ViewerTestSupport.forgetFileProviderRoots();
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("shared.txt", "alpha\n"), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        activity.binding.bottomButtons.shareButton.performClick();
        // The chooser starts once the file has its share address.
        Intent chooser = null;
        // This polls for up to 1500 rounds of about 20 ms, roughly 30 s. getNextStartedActivity
        // removes the intent it returns, so the loop ends at the first started activity.
        for (int i = 0; i < 1500 && (chooser = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If no activity was started, chooser is still null and this line throws.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The file goes out as a content: URI in the ClipData, not as a file: path.
        assertEquals("content", send.getClipData().getItemAt(0).getUri().getScheme());
    }

    @Test
    public void searchHighlightsTheMatch() throws Exception {
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("find.txt", "alpha beta\ngamma delta\n"), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        activity.binding.appbar.searchview.getSearchEditText().setText("alpha");
        // Setting the text alone does not run the search, so performSearch is called directly.
        // idleFor then moves the looper clock 500 ms ahead so delayed work posted for it runs.
        activity.performSearch();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // The highlighting arrives in the background, so this waits until row 0 holds Spanned text
        // with a background span over characters 0 to 5.
        ViewerTestSupport.idleUntil(() -> ((TextView) activity.binding.largeTextList.getChildAt(0)).getText() instanceof Spanned
                && ((Spanned) ((TextView) activity.binding.largeTextList.getChildAt(0)).getText()).getSpans(0, 5, BackgroundColorSpan.class).length > 0);
        Spanned shown = (Spanned) ((TextView) activity.binding.largeTextList.getChildAt(0)).getText();
        BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        // "alpha" occurs once in the file. There must be exactly one mark, spanning [0, 5): the
        // five letters at the start of "alpha beta".
        assertEquals(1, marks.length);
        assertEquals(0, shown.getSpanStart(marks[0]));
        assertEquals(5, shown.getSpanEnd(marks[0]));
    }

    @Test
    // The legacy graphics mode has no font metrics, so printed lines would get no height.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printHandsTheTextToThePrintSystem() throws Exception {
        StringBuilder text = new StringBuilder();
        // Ninety lines are written so that the layout needs more than one page, which the PDF page
        // count checks below.
        for (int i = 1; i <= 90; i++) text.append("Printed line ").append(i).append('\n');
        ViewTextActivity activity = ViewerTestSupport.open(ViewTextActivity.class,
                ViewerTestSupport.write("print.txt", text.toString()), "text/plain");
        ViewerTestSupport.idleUntil(() -> activity.readingOptionsReady);
        // The print throttle's clock restarts with each test here; a print of an earlier test must not count.
        PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
        activity.binding.bottomButtons.printButton.performClick();
        ViewerTestSupport.idle();
        // ShadowPrintManager records the print jobs it is handed, and this tap must create exactly
        // one. Its name must be the file name.
        assertEquals(1, ShadowPrintManager.jobs().size());
        ShadowPrintManager.Job job = ShadowPrintManager.jobs().get(0);
        assertEquals("print.txt", job.name);
        // The print system lays the text out on A4 pages.
        File printed = ShadowPrintManager.spool(job, new File(activity.getCacheDir(), "spooled.pdf"));
        try (PDDocument document = PDDocument.load(printed)) {
            assertTrue(document.getNumberOfPages() > 1);
            String pages = new PDFTextStripper().getText(document);
            assertTrue(pages, pages.contains("Printed line 1\n") && pages.contains("Printed line 90"));
        }
    }
}
