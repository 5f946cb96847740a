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
public class ViewMarkDownActivityTest {

    @Test
    public void loadsTheMarkdownPageWithTheDocument() throws Exception {
        String markdown = "# Title\n\n- one\n- two\n\n| A | B |\n|---|---|\n| a | b |\n\n```\nint y = 7;\n```\n";
        ViewMarkDownActivity activity = ViewerTestSupport.open(ViewMarkDownActivity.class,
                ViewerTestSupport.write("readme.md", markdown), "text/markdown");
        WebView webView = activity.binding.webView;
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/assets/md_viewer/index.html", page.getPath());
        String served = ViewerTestSupport.serve(webView, page.toString());
        assertTrue(served, served.startsWith("200\n") && served.contains("MarkdownBridge.onReady"));
        assertEquals("200\n" + markdown, ViewerTestSupport.serve(webView, page.getQueryParameter("file")));
    }
}
