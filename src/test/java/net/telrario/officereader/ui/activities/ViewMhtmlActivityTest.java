/*
 * Checks the MHTML viewer, which hands the archive's file URI straight to the WebView rather than
 * unpacking it. Under ShadowPageWebView the tests read the shadow's recorded state: the text last
 * searched, the find listener, whether find stepped forward, and the draw-completion callback.
 * openDrawn fires that callback after the page load so search, reading settings and print can act.
 * Search counts appear only from find results the test reports through the listener.
 */
package net.telrario.officereader.ui.activities;

import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.ferfalk.simplesearchview.SimpleSearchView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import net.telrario.officereader.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMhtmlActivityTest {

    @Test
    public void theWebViewOpensTheArchiveItself() throws Exception {
        // A one-part multipart/related archive holding a single HTML page. The boundary "b" opens
        // the part and "--b--" closes the archive.
        File file = ViewerTestSupport.write("saved.mhtml", "From: <Saved>\r\nSubject: Saved page\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"b\"\r\n\r\n--b\r\n"
                + "Content-Type: text/html\r\nContent-Location: https://example.org/\r\n\r\n"
                + "<html><body><h1>Saved heading</h1></body></html>\r\n--b--\r\n");
        ViewMhtmlActivity activity = ViewerTestSupport.open(ViewMhtmlActivity.class, file, "multipart/related");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // The loaded URL equals the file's own URI, so the WebView reads the archive itself.
        assertEquals(Uri.fromFile(file).toString(), shadowOf(activity.binding.webView).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void searchFindsOnThePageAndStepsToTheNextMatch() throws Exception {
        ViewMhtmlActivity activity = openDrawn("find.mhtml");
        ShadowPageWebView web = Shadow.extract(activity.binding.webView);
        SimpleSearchView bar = activity.binding.appbar.searchview;
        bar.getSearchEditText().setText("alpha");
        ViewerTestSupport.idle();
        // Typing into the search bar starts find on the page, and the shadow records the query.
        assertEquals("alpha", web.found);
        // The WebView reports its matches: the first of two.
        web.findListener.onFindResultReceived(0, 2, true);
        assertEquals("1 / 2", ViewerTestSupport.searchCount(bar));
        // Clicking the edit frame asks find to step forward. The count changes only when the next
        // result, index 1, arrives, giving "2 / 2".
        bar.findViewById(R.id.search_edit_frame).performClick();
        assertEquals(Boolean.TRUE, web.stepForward);
        web.findListener.onFindResultReceived(1, 2, true);
        assertEquals("2 / 2", ViewerTestSupport.searchCount(bar));
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void readingSettingsDarkenThePageAndEnlargeItsText() throws Exception {
        ViewMhtmlActivity activity = openDrawn("night.mhtml");
        WebView webView = activity.binding.webView;
        // The zoom before any change is kept, so the later check only needs the zoom to have
        // grown.
        int zoom = webView.getSettings().getTextZoom();
        View sheet = ViewerTestSupport.readingSettings(activity, activity.binding.bottomButtons.viewMenuButton);
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // Night mode draws the page through an inverting colour filter and is kept for this file.
        Paint paint = ReflectionHelpers.getField(webView, "mLayerPaint");
        assertNotNull(paint.getColorFilter());
        // rememberService keeps the night setting per file path, so it must now be on for this
        // file.
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        sheet.findViewById(R.id.md_font_increase).performClick();
        ViewerTestSupport.idle();
        assertTrue(webView.getSettings().getTextZoom() > zoom);
    }

    /** An archive opened, its page finished and drawn: the viewer's actions are ready. */
    private static ViewMhtmlActivity openDrawn(String name) throws Exception {
        ViewMhtmlActivity activity = ViewerTestSupport.open(ViewMhtmlActivity.class, ViewerTestSupport.write(name,
                "MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"b\"\r\n\r\n--b\r\n"
                + "Content-Type: text/html\r\n\r\n<p>alpha beta alpha</p>\r\n--b--\r\n"), "multipart/related");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ViewerTestSupport.pageLoads(activity.binding.webView);
        ShadowPageWebView web = Shadow.extract(activity.binding.webView);
        // Fires the draw-completion callback the viewer registered, passing the id it registered
        // it under.
        web.drawn.onComplete(web.drawnId);
        ViewerTestSupport.idle();
        return activity;
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewMhtmlActivity activity = openDrawn("print.mhtml");
        assertEquals("print.mhtml", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
