package net.telrario.officereader.ui.activities;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewMhtmlActivityTest {

    @Test
    public void theWebViewOpensTheArchiveItself() throws Exception {
        File file = ViewerTestSupport.write("saved.mhtml", "From: <Saved>\r\nSubject: Saved page\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"b\"\r\n\r\n--b\r\n"
                + "Content-Type: text/html\r\nContent-Location: https://example.org/\r\n\r\n"
                + "<html><body><h1>Saved heading</h1></body></html>\r\n--b--\r\n");
        ViewMhtmlActivity activity = ViewerTestSupport.open(ViewMhtmlActivity.class, file, "multipart/related");
        assertEquals(Uri.fromFile(file).toString(), shadowOf(activity.binding.webView).getLastLoadedUrl());
    }
}
