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
public class ViewIpynbActivityTest {

    @Test
    public void loadsTheNotebookPageWithTheDocument() throws Exception {
        String notebook = "{\"cells\":[{\"cell_type\":\"markdown\",\"metadata\":{},\"source\":[\"# Title\"]},"
                + "{\"cell_type\":\"code\",\"execution_count\":1,\"metadata\":{},\"outputs\":[{\"name\":\"stdout\","
                + "\"output_type\":\"stream\",\"text\":[\"3\\n\"]}],\"source\":[\"print(1 + 2)\"]}],"
                + "\"metadata\":{},\"nbformat\":4,\"nbformat_minor\":5}";
        ViewIpynbActivity activity = ViewerTestSupport.open(ViewIpynbActivity.class,
                ViewerTestSupport.write("analysis.ipynb", notebook), "application/x-ipynb+json");
        WebView webView = activity.binding.webView;
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/assets/ipynb_viewer/index.html", page.getPath());
        String served = ViewerTestSupport.serve(webView, page.toString());
        assertTrue(served, served.contains("ThumbnailReadyBridge.onReady") && served.contains("ipynbSetNightMode"));
        assertTrue(ViewerTestSupport.serve(webView, page.getQueryParameter("file")).endsWith("\n" + notebook));
    }
}
