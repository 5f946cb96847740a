/*
 * Tests the RTF viewer, which loads the bundled page rtf_viewer/index.html in a WebView with the
 * document's URI in its query. drawn carries an opened document through readiness as the page
 * would: it waits for the URL, lets the page load, calls onReady on the "ThumbnailReadyBridge"
 * interface with the page's URL, then answers the viewer's layout and reading-style scripts
 * through ShadowPageWebView, which every test here installs. Reading settings, search and print
 * are then checked against the scripts the viewer sends.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ThumbnailReadyBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRtfActivityTest {

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void loadsTheRtfPageWithTheDocument() throws Exception {
        File file = ViewerTestSupport.write("letter.rtf",
                "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\pard\\b Heading\\b0\\par\\pard Body text.\\par}");
        ViewRtfActivity activity = ViewerTestSupport.open(ViewRtfActivity.class, file, "application/rtf");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        assertEquals("/android_asset/rtf_viewer/index.html", page.getPath());
        assertEquals(Uri.fromFile(file).toString(), page.getQueryParameter("file"));
        try (InputStream in = activity.getAssets().open("rtf_viewer/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The bundled page must define the night-mode function and report readiness through
            // the bridge.
            assertTrue(html.contains("window.rtfSetNightMode") && html.contains("ThumbnailReadyBridge.onReady"));
        }
        // The page draws the document and takes the viewer's night mode, spacing and reading style:
        // the viewer leaves its loading state.
        drawn(activity);
        // With no setting stored, the night-mode script the viewer sends carries false.
        assertTrue(ShadowPageWebView.sent(activity.binding.webView, "rtfSetNightMode").contains("rtfSetNightMode(false)"));
        assertEquals(View.GONE, activity.binding.loadingLayout.getRoot().getVisibility());
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void readingSettingsTurnThePageNightAndEnlargeItsText() throws Exception {
        ViewRtfActivity activity = openDrawn("night.rtf");
        ViewerTestSupport.nightThenLargerText(activity, activity.binding.bottomButtons.viewMenuButton,
                activity.binding.webView, "rtfSetNightMode(true)");
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewRtfActivity activity = openDrawn("find.rtf");
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    /** A document opened and drawn. */
    private static ViewRtfActivity openDrawn(String name) throws Exception {
        return drawn(ViewerTestSupport.open(ViewRtfActivity.class,
                ViewerTestSupport.write(name, "{\\rtf1\\ansi alpha beta alpha\\par}"), "application/rtf"));
    }

    /** The page has loaded and drawn the document, answered the viewer's layout question and taken its reading style. */
    private static ViewRtfActivity drawn(ViewRtfActivity activity) throws Exception {
        WebView webView = activity.binding.webView;
        ViewerTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        ViewerTestSupport.pageLoads(webView);
        ((ThumbnailReadyBridge) shadowOf(webView).getJavascriptInterface("ThumbnailReadyBridge")).onReady(webView.getUrl());
        ViewerTestSupport.idle();
        // The layout query gets a token with nativeFrame false; the reading-style query gets
        // "null".
        ShadowPageWebView.answer(webView, "__officeReaderLayoutToken", "{\"token\":\"t1\",\"nativeFrame\":false}");
        ShadowPageWebView.answer(webView, "__officeReaderHtmlReadingStyle", "null");
        return activity;
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewRtfActivity activity = openDrawn("print.rtf");
        // ShadowPageWebView.print, given the print button, must return the document's file name.
        assertEquals("print.rtf", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
