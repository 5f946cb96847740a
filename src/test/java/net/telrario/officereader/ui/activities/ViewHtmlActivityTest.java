/*
 * Robolectric tests of ViewHtmlActivity on HTML files. The page is served from an https URL ending
 * in /document/<name>, and paths that climb out of the document's folder get a 403. Search steps
 * through matches, and the reading settings and print button act on the WebView. Tests that need a
 * drawn page use openDrawn, which uses ShadowPageWebView to answer the reading-style and
 * layout-token scripts.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;
import android.webkit.WebView;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewHtmlActivityTest {

    @Test
    public void servesThePageFromTheFile() throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>T</title></head><body>"
                + "<h1>Heading One</h1><ul><li>First item</li></ul>"
                + "<table><tr><td>alpha</td><td>1</td></tr></table><pre><code>int x = 42;</code></pre></body></html>";
        ViewHtmlActivity activity = ViewerTestSupport.open(ViewHtmlActivity.class,
                ViewerTestSupport.write("page.html", page), "text/html");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the scheme and the end of the path are checked, so the host can change without
        // breaking this test.
        assertTrue(url, url.startsWith("https://") && url.endsWith("/document/page.html"));
        // serve gives the status code, a newline and then the body, and the body must be the file
        // unchanged.
        assertEquals("200\n" + page, ViewerTestSupport.serve(webView, url));
        // Paths that leave the document's folder are refused.
        assertTrue(ViewerTestSupport.serve(webView, url.replace("/document/page.html", "/document/../../x"))
                .startsWith("403"));
    }

    @Test
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewHtmlActivity activity = ViewerTestSupport.open(ViewHtmlActivity.class,
                ViewerTestSupport.write("find.html", "<p>alpha beta</p><p>Alpha</p>"), "text/html");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // The same helper drives the search view and WebView in the notebook viewer's test as
        // well.
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void readingSettingsDarkenThePageAndEnlargeItsText() throws Exception {
        ViewHtmlActivity activity = openDrawn("night.html");
        WebView webView = activity.binding.webView;
        // The zoom is read before the sheet opens, so the larger-text click is checked as an
        // increase over whatever the default is.
        int zoom = webView.getSettings().getTextZoom();
        View sheet = ViewerTestSupport.readingSettings(activity, activity.binding.bottomButtons.viewMenuButton);
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // The night script is found by its class name; it must carry the on state as if(true) and
        // add the html-viewer-night class to the root.
        String script = ShadowPageWebView.sent(webView, "html-viewer-night");
        assertTrue(script, script.contains("if(true){") && script.contains("root.classList.add('html-viewer-night')"));
        // Night mode is also stored through rememberService, keyed by the activity's filePath.
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        sheet.findViewById(R.id.md_font_increase).performClick();
        ViewerTestSupport.idle();
        assertTrue(webView.getSettings().getTextZoom() > zoom);
    }

    /** A page loaded that took the reading style and answered the viewer's layout questions. */
    private static ViewHtmlActivity openDrawn(String name) throws Exception {
        ViewHtmlActivity activity = ViewerTestSupport.open(ViewHtmlActivity.class,
                ViewerTestSupport.write(name, "<h1>Heading</h1><p>Text</p>"), "text/html");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        ViewerTestSupport.pageLoads(webView);
        // Script results are JSON-encoded, so "null" here is the JSON null rather than a string.
        ShadowPageWebView.answer(webView, "__officeReaderHtmlReadingStyle", "null");
        ShadowPageWebView.answer(webView, "__officeReaderLayoutToken", "{\"token\":\"t1\",\"nativeFrame\":false}");
        // The layout-token script is answered a second time, now with null, after the token answer
        // above.
        ShadowPageWebView.answer(webView, "__officeReaderLayoutToken", "null");
        return activity;
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewHtmlActivity activity = openDrawn("print.html");
        // print gives the job name that the button produced, which must be the file name.
        assertEquals("print.html", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
