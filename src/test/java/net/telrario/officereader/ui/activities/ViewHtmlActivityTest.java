package net.telrario.officereader.ui.activities;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        WebView webView = activity.binding.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://") && url.endsWith("/document/page.html"));
        assertEquals("200\n" + page, ViewerTestSupport.serve(webView, url));
        // Paths that leave the document's folder are refused.
        assertTrue(ViewerTestSupport.serve(webView, url.replace("/document/page.html", "/document/../../x"))
                .startsWith("403"));
    }
}
