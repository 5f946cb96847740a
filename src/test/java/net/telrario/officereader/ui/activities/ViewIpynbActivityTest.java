/*
 * Robolectric tests of ViewIpynbActivity on Jupyter notebook JSON. The activity loads a page at
 * the path /assets/ipynb_viewer/index.html, whose file query parameter holds the notebook's URL,
 * and both are served through the WebView. openDrawn brings a notebook to the drawn state: it
 * reports the page as loaded, calls ThumbnailReadyBridge with the loaded URL, and answers the
 * layout and reading-style scripts through ShadowPageWebView. The reading settings, search and
 * print tests then run on that state.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.telrario.officereader.R;
import unnamed.ThumbnailReadyBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewIpynbActivityTest {

    @Test
    public void loadsTheNotebookPageWithTheDocument() throws Exception {
        String notebook = "{\"cells\":[{\"cell_type\":\"markdown\",\"metadata\":{},\"source\":[\"# Title\"]},"
                + "{\"cell_type\":\"code\",\"execution_count\":1,\"metadata\":{},\"outputs\":[{\"name\":\"stdout\","
                + "\"output_type\":\"stream\",\"text\":[\"3\\n\"]}],\"source\":[\"print(1 + 2)\"]}],"
                + "\"metadata\":{},\"nbformat\":4,\"nbformat_minor\":5}";
        ViewIpynbActivity activity = ViewerTestSupport.open(ViewIpynbActivity.class,
                ViewerTestSupport.write("analysis.ipynb", notebook), "application/x-ipynb+json");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Only the path is fixed here; the scheme, the host and the query can vary.
        assertEquals("/assets/ipynb_viewer/index.html", page.getPath());
        String served = ViewerTestSupport.serve(webView, page.toString());
        // The served page must both call ThumbnailReadyBridge.onReady and mention
        // ipynbSetNightMode, the hooks that the other tests rely on.
        assertTrue(served, served.contains("ThumbnailReadyBridge.onReady") && served.contains("ipynbSetNightMode"));
        // After the status line, the body must end with the notebook text unchanged.
        assertTrue(ViewerTestSupport.serve(webView, page.getQueryParameter("file")).endsWith("\n" + notebook));
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void readingSettingsTurnThePageNightAndEnlargeItsText() throws Exception {
        ViewIpynbActivity activity = openDrawn("night.ipynb");
        // The shared helper is given the script text expected once night mode is chosen.
        ViewerTestSupport.nightThenLargerText(activity, activity.binding.bottomButtons.viewMenuButton,
                activity.binding.webView, "ipynbSetNightMode(true)");
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewIpynbActivity activity = openDrawn("find.ipynb");
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    /** A notebook whose page has loaded and drawn it, answered the viewer's layout question and taken its reading style. */
    private static ViewIpynbActivity openDrawn(String name) throws Exception {
        // The single markdown cell holds alpha twice, so the search has more than one match to
        // step through.
        ViewIpynbActivity activity = ViewerTestSupport.open(ViewIpynbActivity.class, ViewerTestSupport.write(name,
                "{\"cells\":[{\"cell_type\":\"markdown\",\"metadata\":{},\"source\":[\"alpha, alpha\"]}],"
                + "\"metadata\":{},\"nbformat\":4,\"nbformat_minor\":5}"), "application/x-ipynb+json");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        ViewerTestSupport.pageLoads(webView);
        ((ThumbnailReadyBridge) shadowOf(webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onReady(shadowOf(webView).getLastLoadedUrl());
        // onReady is given the loaded URL, as the page would report its own address.
        ViewerTestSupport.idle();
        // Here the layout token is answered before the reading style, the opposite order to the
        // HTML viewer's openDrawn.
        ShadowPageWebView.answer(webView, "__officeReaderLayoutToken", "{\"token\":\"t1\",\"nativeFrame\":false}");
        ShadowPageWebView.answer(webView, "__officeReaderHtmlReadingStyle", "null");
        return activity;
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewIpynbActivity activity = openDrawn("print.ipynb");
        assertEquals("print.ipynb", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
