package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.epub.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An EPUB opened from another app: its chapters become pages, with contents and reading settings; a damaged one gets a message. */
@RunWith(RobolectricTestRunner.class)
public class ViewEpubActivityTest {
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String chapter(String title) {
        return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>Text of " + title + ".</p></body></html>";
    }

    private static ViewEpubActivity open(String name, byte[] bytes) throws Exception {
        return ViewerTestSupport.open(ViewEpubActivity.class, ViewerTestSupport.write(name, bytes), "application/epub+zip");
    }

    private static WebView page(ViewEpubActivity activity, int index) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof WebFragment && ((WebFragment) f).pageIndex == index && ((WebFragment) f).webView != null
                        && shadowOf(((WebFragment) f).webView).getLastLoadDataWithBaseURL() != null) return ((WebFragment) f).webView;
            }
            ViewerTestSupport.idle();
        }
        throw new AssertionError("page " + index + " never loaded");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** A two-chapter book. */
    private static byte[] book() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:identifier id=\"id\">t1</dc:identifier></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/c1.xhtml", chapter("Chapter One"));
            put(zip, "OEBPS/c2.xhtml", chapter("Chapter Two"));
        }
        return bytes.toByteArray();
    }

    /** The first chapter's WebView once it has reported the chapter loaded and answered the style script (Robolectric's WebView does neither). */
    private static WebView rendered(ViewEpubActivity activity) throws Exception {
        WebView shown = page(activity, 0);
        shadowOf(shown).getWebChromeClient().onProgressChanged(shown, 100);
        for (int i = 0; i < 4 && !activity.renderedSections.contains(0); i++) {
            ViewerTestSupport.idle();
            if (shadowOf(shown).getLastEvaluatedJavascriptCallback() != null) shadowOf(shown).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        }
        ViewerTestSupport.idle();
        return shown;
    }

    @Test
    public void chaptersOpenAsPagesWithReadingSettingsAndContents() throws Exception {
        ViewEpubActivity activity = open("book.epub", book());
        PageData first = new PageData(page(activity, 0));
        assertEquals(2, activity.pagerAdapter.getItemCount());
        assertTrue(first.html, first.html.contains("<h1>Chapter One</h1>"));
        assertTrue(first.baseUrl, first.baseUrl.endsWith("/document/OEBPS/c1.xhtml"));

        rendered(activity);
        activity.binding.bottomButtons.viewMenuButton.performClick();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings");
        sheet.getDialog().findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        sheet.dismiss();
        ViewerTestSupport.idle();

        activity.binding.bottomButtons.bottomContentsButton.performClick();
        ListView contents = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, contents.getCount());
        contents.performItemClick(contents.getChildAt(1), 1, 1);
        ViewerTestSupport.idle();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        assertTrue(new PageData(page(activity, 1)).html.contains("<h1>Chapter Two</h1>"));
    }

    @Test
    public void searchInTheChapterShowsTheHitsThePageCounts() throws Exception {
        ViewEpubActivity activity = open("book.epub", book());
        WebView shown = rendered(activity);
        com.ferfalk.simplesearchview.SimpleSearchView search = activity.binding.appbar.searchview;
        search.showSearch(true);
        search.setQuery("text", false);
        // typing waits 180 ms twice (the field, then the search) before the page is searched
        for (int i = 0; i < 4; i++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("(\"text\")"));
        shadowOf(shown).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"current\":1,\"count\":2}");
        assertTrue(shows(search, "1 / 2"));
    }

    @Test
    public void submittedSearchRunsTheBookSearchScriptAndShowsItsResult() throws Exception {
        ViewEpubActivity activity = open("book.epub", book());
        WebView shown = rendered(activity);
        com.ferfalk.simplesearchview.SimpleSearchView search = activity.binding.appbar.searchview;
        search.showSearch(true);
        search.setQuery("text", true);
        for (int i = 0; i < 30 && !shadowOf(shown).getLastEvaluatedJavascript().contains(".search(\"text\","); i++) ViewerTestSupport.idle();
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("window.__officeReaderEbookSearch = {"));
        shadowOf(shown).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        ViewerTestSupport.idle();
        assertTrue(shadowOf(shown).getLastEvaluatedJavascript().contains("__officeReaderEbookSearch.result("));
        shadowOf(shown).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"current\":1,\"count\":2,\"pending\":false}");
        assertTrue(shows(search, "1 / 2"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowPageWebView.class)
    public void printHandsTheShownChapterToThePrintManager() throws Exception {
        ViewEpubActivity activity = open("book.epub", book());
        rendered(activity);
        assertEquals("book.epub", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }

    @Test
    public void chapterLeftOnIsWhereTheBookOpensNextTime() throws Exception {
        ViewEpubActivity activity = open("place.epub", book());
        page(activity, 0);
        activity.binding.viewPager.setCurrentItem(1, false);
        ViewerTestSupport.idle();
        ViewEpubActivity again = open("place.epub", book());
        ViewerTestSupport.idleUntil(() -> again.binding.viewPager.getCurrentItem() == 1);
        assertEquals(1, again.binding.viewPager.getCurrentItem());
        assertTrue(new PageData(page(again, 1)).html.contains("<h1>Chapter Two</h1>"));
    }

    @Test
    public void damagedBookGetsAMessage() throws Exception {
        ViewEpubActivity activity = open("torn.epub", "PK\u0003\u0004 torn".getBytes(StandardCharsets.ISO_8859_1));
        ViewerTestSupport.idleUntil(() -> shows(activity.getWindow().getDecorView(), activity.getString(R.string.err_msg_open_failed)));
        assertNull(activity.pagerAdapter);
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.err_msg_open_failed)));
    }

    /** The HTML and base URL last loaded into a page. */
    private static final class PageData {
        final String html;
        final String baseUrl;

        PageData(WebView view) {
            html = shadowOf(view).getLastLoadDataWithBaseURL().data;
            baseUrl = shadowOf(view).getLastLoadDataWithBaseURL().baseUrl;
        }
    }
}
