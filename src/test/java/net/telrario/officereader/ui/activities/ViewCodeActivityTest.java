/*
 * Tests the source-code viewer: a Java file is rendered to a highlighted HTML page, search steps
 * through matches in its WebView, Print hands a job named after the file to the print system, and
 * Up from a lone viewer goes to the main screen. Each test opens the viewer on a file written just
 * for it and, where the page matters, first waits for the WebView to load a URL.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewCodeActivityTest {

    @Test
    public void showsTheSourceHighlighted() throws Exception {
        // One of each token kind: keywords, a line comment, a string holding '<' to test escaping,
        // and a number.
        String source = "public class Sample {\n    // greet\n    String s = \"a < b\";\n    int n = 42;\n}\n";
        ViewCodeActivity activity = ViewerTestSupport.open(ViewCodeActivity.class,
                ViewerTestSupport.write("Sample.java", source), "text/x-java");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        // The loaded URL points at a file, so the generated page is read straight from disk as
        // UTF-8.
        String page = new String(Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()),
                StandardCharsets.UTF_8);
        // Java keywords, comments, strings and numbers each get their colour class; the text is escaped.
        assertTrue(page, page.contains("<span class=\"k\">public</span> <span class=\"k\">class</span> Sample {"));
        assertTrue(page, page.contains("<span class=\"c\">// greet</span>"));
        assertTrue(page, page.contains("<span class=\"s\">\"a &lt; b\"</span>"));
        assertTrue(page, page.contains("<span class=\"n\">42</span>"));
    }

    @Test
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewCodeActivity activity = ViewerTestSupport.open(ViewCodeActivity.class,
                ViewerTestSupport.write("find.py", "alpha = 1\nprint(alpha)\n"), "text/x-python");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    /**
     * ShadowPageWebView supplies the print adapter that Robolectric's WebView lacks.
     */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewCodeActivity activity = ViewerTestSupport.open(ViewCodeActivity.class,
                ViewerTestSupport.write("print.py", "x = 1\n"), "text/x-python");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ViewerTestSupport.pageLoads(activity.binding.webView);
        // print returns the job's name only when exactly one job was made, so a missing or extra
        // job also fails here.
        assertEquals("print.py", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }

    /** Up from a viewer that was opened on its own opens the main screen and leaves the viewer. */
    @Test
    public void upAsTheTaskRootOpensTheMainScreenAndLeavesTheViewer() throws Exception {
        ViewCodeActivity activity = ViewerTestSupport.open(ViewCodeActivity.class,
                ViewerTestSupport.write("up.py", "x = 1\n"), "text/x-python");
        // As task root the viewer has nothing of this app beneath it to return to.
        shadowOf(activity).setIsTaskRoot(true);
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
