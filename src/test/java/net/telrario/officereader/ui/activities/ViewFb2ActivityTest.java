package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** An FB2 book opened from another app: the viewer page (an app asset) is loaded and gets the book from the WebView client. */
@RunWith(RobolectricTestRunner.class)
public class ViewFb2ActivityTest {
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void viewerPageGetsTheBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File file = new File(context.getCacheDir(), "book.fb2");
        String book = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">"
                + "<body><section><title><p>One</p></title><p>First.</p></section><section><title><p>Two</p></title><p>Second.</p></section></body></FictionBook>";
        Files.write(file.toPath(), book.getBytes(StandardCharsets.UTF_8));
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/x-fictionbook+xml");
        ViewFb2Activity activity = Robolectric.buildActivity(ViewFb2Activity.class, intent).setup().get();
        for (int i = 0; i < 50 && activity.viewerUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        WebView webView = activity.binding.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/fb2_viewer/index.html?"));
        try (InputStream page = context.getAssets().open("fb2_viewer/index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("loadFB2Document"));
        }
        WebResourceResponse served = shadowOf(webView).getWebViewClient()
                .shouldInterceptRequest(webView, get("file:///android_asset/fb2_viewer/document.fb2"));
        assertEquals(book, new String(served.getData().readAllBytes(), served.getEncoding()));
    }
}
