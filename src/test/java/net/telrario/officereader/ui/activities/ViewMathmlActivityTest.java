package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        String url = shadowOf(webView).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        assertEquals(url, ViewMathmlActivity.normalizeViewerUrl(url));
        String served = ViewerTestSupport.serve(webView, url);
        assertTrue(served, served.contains("__officeReaderMathmlState = 'ready'") && served.contains("mathmlSetChromeSpacing"));
        assertTrue(ViewerTestSupport.serve(webView, page.getQueryParameter("file")).endsWith("\n" + mathml));
    }
}
