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

/** An FB2 book opened from another app: the viewer page (an app asset) is loaded and gets the book from the WebView client; a book the page can't read is refused. */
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

    @Test
    public void bookThatThePageCannotReadIsRefused() throws Exception {
        File file = ViewerTestSupport.write("torn.fb2", "<?xml version=\"1.0\"?><FictionBook><body><section>");
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, file, "application/x-fictionbook+xml");
        unnamed.Fb2JsBridge bridge = (unnamed.Fb2JsBridge) shadowOf(activity.binding.webView).getJavascriptInterface("AndroidThumbnail");
        unnamed.ToastUtils.currentMessage = null;
        bridge.onLoadFailed("parse");
        ViewerTestSupport.idle();
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_load_file), unnamed.ToastUtils.currentMessage);
    }

    @Test
    public void firstContentEnablesReadingSettingsWhoseNightModeReachesThePage() throws Exception {
        File file = ViewerTestSupport.write("night.fb2", "<?xml version=\"1.0\"?><FictionBook><body><section><p>Text.</p></section></body></FictionBook>");
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, file, "application/x-fictionbook+xml");
        WebView webView = activity.binding.webView;
        ((unnamed.Fb2JsBridge) shadowOf(webView).getJavascriptInterface("AndroidThumbnail")).onFirstContent("Text.");
        ViewerTestSupport.idle();
        // the page answers the viewer's state and style scripts (Robolectric's WebView runs no script)
        for (int i = 0; i < 4 && !activity.contentReady; i++) {
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            ViewerTestSupport.idle();
        }
        activity.binding.bottomButtons.viewMenuButton.performClick();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings");
        sheet.getDialog().findViewById(net.telrario.officereader.R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("fb2SetNightMode(true)"));
    }
}
