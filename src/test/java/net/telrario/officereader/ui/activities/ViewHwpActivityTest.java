package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** An HWP file opened from another app: the renderer page is loaded, and the page and the document are served on its host; the renderer's reports show pages, close on failure, ask for a password. */
@RunWith(RobolectricTestRunner.class)
public class ViewHwpActivityTest {
    private static WebResourceRequest get(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void rendererPageAndDocumentAreServed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File file = new File(context.getCacheDir(), "doc.hwp");
        byte[] bytes = "HWP Document File test bytes".getBytes(StandardCharsets.US_ASCII);
        Files.write(file.toPath(), bytes);
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/x-hwp");
        ViewHwpActivity activity = Robolectric.buildActivity(ViewHwpActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && activity.loadedUrl == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        WebView webView = activity.binding.webView;
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        WebResourceResponse served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(page));
        assertTrue(served.getStatusCode() != 403 && served.getData().read() >= 0);
        Uri document = Uri.parse(page.getQueryParameter("documentUrl"));
        served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(document));
        assertArrayEquals(bytes, served.getData().readAllBytes());
    }

    private static ViewHwpActivity open(String name) throws Exception {
        File file = ViewerTestSupport.write(name, "HWP Document File bytes");
        return ViewerTestSupport.open(ViewHwpActivity.class, file, "application/x-hwp");
    }

    private static void report(ViewHwpActivity activity, String json) throws Exception {
        activity.webBridge.postStatus("{\"loadGeneration\":" + activity.loadGeneration + "," + json + "}");
        ViewerTestSupport.idle();
    }

    @Test
    public void renderedPagesAreShownAndARenderFailureClosesTheViewer() throws Exception {
        ViewHwpActivity activity = open("two.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":2,\"page\":1");
        assertEquals(2, activity.pageCount);
        assertTrue(activity.documentReady && !activity.isFinishing());
        report(activity, "\"type\":\"page_changed\",\"page\":2");
        report(activity, "\"type\":\"page_changed\",\"page\":5");
        assertEquals(2, activity.currentPage);

        activity = open("torn.hwp");
        unnamed.ToastUtils.currentMessage = null;
        report(activity, "\"type\":\"error\",\"message\":\"bad record\"");
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_open_failed), String.valueOf(unnamed.ToastUtils.currentMessage));
    }

    @Test
    public void lockedDocumentAsksForThePasswordAndSaysWhenItIsWrong() throws Exception {
        ViewHwpActivity activity = open("locked.hwp");
        report(activity, "\"type\":\"password_required\"");
        assertTrue(activity.passwordDialog != null && activity.passwordDialog.isShowing());
        report(activity, "\"type\":\"password_required\",\"incorrect\":true");
        assertTrue(activity.passwordDialog.isShowing());
        assertEquals(activity.getString(net.telrario.officereader.R.string.msg_password_incorrect), String.valueOf(activity.passwordDialog.inputLayout.getError()));
    }
}
