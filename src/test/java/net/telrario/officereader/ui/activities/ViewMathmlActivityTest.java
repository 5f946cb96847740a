/*
 * Checks the MathML viewer: the page URL it loads, what that URL serves, and how the viewer reacts
 * to answers from the page. Under ShadowPageWebView the tests answer the viewer's script queries
 * about __officeReaderMathmlState themselves. openDrawn answers that the formula is ready. The
 * broken-formula test answers "not ready" and then "failed", which must close the viewer with a
 * toast. The thumbnail test calls the registered JavaScript interface directly, as the page's
 * script would.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMathmlActivityTest {

    @Test
    public void loadsTheMathmlPageWithTheDocument() throws Exception {
        String mathml = "<?xml version=\"1.0\"?>\n<math xmlns=\"http://www.w3.org/1998/Math/MathML\">"
                + "<mi>x</mi><mo>=</mo><mfrac><mn>1</mn><mn>2</mn></mfrac></math>\n";
        ViewMathmlActivity activity = ViewerTestSupport.open(ViewMathmlActivity.class,
                ViewerTestSupport.write("formula.mml", mathml), "application/mathml+xml");
        WebView webView = activity.binding.webView;
        ViewerTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String url = shadowOf(webView).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        // A URL the viewer produced itself must already be in normal form, so normalizeViewerUrl
        // returns it unchanged.
        assertEquals(url, ViewMathmlActivity.normalizeViewerUrl(url));
        String served = ViewerTestSupport.serve(webView, url);
        // The served page must carry both the ready-state marker the viewer later queries and the
        // spacing function it calls.
        assertTrue(served, served.contains("__officeReaderMathmlState = 'ready'") && served.contains("mathmlSetChromeSpacing"));
        // The file response begins with a status line, so only its end is compared with the
        // document.
        assertTrue(ViewerTestSupport.serve(webView, page.getQueryParameter("file")).endsWith("\n" + mathml));
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void readingSettingsTurnThePageNightAndEnlargeItsText() throws Exception {
        ViewMathmlActivity activity = openDrawn("night.mml");
        // Besides the activity and its buttons, the helper is given the night-mode call that an
        // evaluated script must contain.
        ViewerTestSupport.nightThenLargerText(activity, activity.binding.bottomButtons.viewMenuButton,
                activity.binding.webView, "mathmlSetNightMode(true,");
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewMathmlActivity activity = openDrawn("find.mml");
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void aFormulaThePageCannotReadClosesTheViewerWithAMessage() throws Exception {
        ViewMathmlActivity activity = ViewerTestSupport.open(ViewMathmlActivity.class,
                ViewerTestSupport.write("broken.mml", "<math><mi>x</mi><mo>"), "application/mathml+xml");
        WebView webView = activity.binding.webView;
        ViewerTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // Completes the page load in the shadow, after which the viewer's state queries below can
        // be answered.
        ViewerTestSupport.pageLoads(webView);
        // The page's XML parser fails: not ready; asked again, it says it failed.
        ShadowPageWebView.answer(webView, "__officeReaderMathmlState==='ready'", "false");
        ShadowPageWebView.answer(webView, "__officeReaderMathmlState==='failed'", "true");
        assertEquals(activity.getString(R.string.err_msg_load_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** A formula whose page has loaded and reports that it typeset it. */
    private static ViewMathmlActivity openDrawn(String name) throws Exception {
        // The formula names alpha twice, which gives the search test two matches.
        ViewMathmlActivity activity = ViewerTestSupport.open(ViewMathmlActivity.class, ViewerTestSupport.write(name,
                "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mi>alpha</mi><mo>+</mo><mi>alpha</mi></math>"),
                "application/mathml+xml");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ViewerTestSupport.pageLoads(activity.binding.webView);
        // Answering the state query with "true" makes the viewer treat the formula as typeset.
        // Search, reading settings, print and the thumbnail bridge are only tested after that.
        ShadowPageWebView.answer(activity.binding.webView, "__officeReaderMathmlState", "true");
        return activity;
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewMathmlActivity activity = openDrawn("print.mml");
        assertEquals("print.mml", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }

    /** The drawn page reports through its bridge: the formula's thumbnail is scheduled; a report of an earlier page is ignored. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void theDrawnPageAsksForItsThumbnailAndAnEarlierPagesFailureIsIgnored() throws Exception {
        ViewMathmlActivity activity = openDrawn("thumb.mml");
        WebView webView = activity.binding.webView;
        // The viewer registers this bridge under the name "AndroidThumbnail". The test calls it
        // directly, as the page would.
        unnamed.ThumbnailJsBridge bridge = (unnamed.ThumbnailJsBridge) shadowOf(webView).getJavascriptInterface("AndroidThumbnail");
        // A failure is reported for a different URL: the current one with an extra query
        // parameter. It counts as an earlier page's failure, so it must not close the viewer. The
        // ready report for the current URL then schedules the thumbnail.
        bridge.onLoadFailed(webView.getUrl() + "&earlier=1");
        bridge.onThumbnailReady(webView.getUrl());
        ViewerTestSupport.idle();
        // (Robolectric's WebView has no content height, so the capture itself waits in vain.)
        assertTrue(!activity.isFinishing() && activity.thumbnailScheduler.scheduled);
    }
}
