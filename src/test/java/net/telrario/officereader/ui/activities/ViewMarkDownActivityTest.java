/*
 * Opens Markdown files in the Markdown viewer and checks its WebView from the outside. It looks at
 * the loaded page URL, what the WebView's request handling serves for that page and for the
 * document, and the scripts the activity evaluates for reading settings. Every test first waits
 * for the page URL to be loaded. All but the first then call the MarkdownBridge's onReady
 * directly, acting as the page reporting that it has drawn, before using the viewer's buttons.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import net.telrario.officereader.R;
import unnamed.MarkdownBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMarkDownActivityTest {

    @Test
    public void loadsTheMarkdownPageWithTheDocument() throws Exception {
        // The sample has a heading, a list, a table and a fenced code block. The test only
        // compares it byte for byte with what is served back, so rendering is not checked.
        String markdown = "# Title\n\n- one\n- two\n\n| A | B |\n|---|---|\n| a | b |\n\n```\nint y = 7;\n```\n";
        ViewMarkDownActivity activity = ViewerTestSupport.open(ViewMarkDownActivity.class,
                ViewerTestSupport.write("readme.md", markdown), "text/markdown");
        // Polls until the shadow has recorded a URL load, rather than assuming the load happened
        // during setup.
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/assets/md_viewer/index.html", page.getPath());
        // serve returns the status code on its own line followed by the body, as the "200\n"
        // prefixes show. The page body must contain the bridge's onReady call.
        String served = ViewerTestSupport.serve(webView, page.toString());
        assertTrue(served, served.startsWith("200\n") && served.contains("MarkdownBridge.onReady"));
        // The page finds the document through its "file" query parameter. Serving that URL must
        // return the Markdown unchanged after the status line.
        assertEquals("200\n" + markdown, ViewerTestSupport.serve(webView, page.getQueryParameter("file")));
    }

    @Test
    public void readingSettingsTurnThePageNightAndEnlargeItsText() throws Exception {
        ViewMarkDownActivity activity = ViewerTestSupport.open(ViewMarkDownActivity.class,
                ViewerTestSupport.write("night.md", "# Night\n"), "text/markdown");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        // The page reports it has drawn the document.
        ((MarkdownBridge) shadowOf(webView).getJavascriptInterface("MarkdownBridge")).onReady();
        ViewerTestSupport.idle();
        View sheet = ViewerTestSupport.readingSettings(activity, activity.binding.bottomButtons.viewMenuButton);
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // Only the last evaluated script can be read, so each check must follow straight after its
        // own click and idle.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("markdownSetNightMode(true"));
        sheet.findViewById(R.id.md_font_increase).performClick();
        ViewerTestSupport.idle();
        script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("setReadingStyle("));
    }

    @Test
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewMarkDownActivity activity = ViewerTestSupport.open(ViewMarkDownActivity.class,
                ViewerTestSupport.write("find.md", "# alpha\n\nbeta alpha\n"), "text/markdown");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ((MarkdownBridge) shadowOf(activity.binding.webView).getJavascriptInterface("MarkdownBridge")).onReady();
        ViewerTestSupport.idle();
        // The document contains "alpha" twice, once in the heading and once in the paragraph,
        // giving the search more than one match to step through.
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewMarkDownActivity activity = ViewerTestSupport.open(ViewMarkDownActivity.class,
                ViewerTestSupport.write("print.md", "# Print\n"), "text/markdown");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ((MarkdownBridge) shadowOf(activity.binding.webView).getJavascriptInterface("MarkdownBridge")).onReady();
        ViewerTestSupport.idle();
        // With the print shadow installed, print presses the button and returns the job name it
        // saw, which is the file's name.
        assertEquals("print.md", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
