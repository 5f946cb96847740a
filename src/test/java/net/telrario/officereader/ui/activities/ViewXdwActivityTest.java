package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertArrayEquals;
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

/** An XDW file opened from another app: the bundled viewer page is loaded, and the page and the document are served on its host; the engine's reports count pages and name failures. */
@RunWith(RobolectricTestRunner.class)
public class ViewXdwActivityTest {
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
        // the host's WebView provider, which the viewer checks for first
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        File file = new File(context.getCacheDir(), "doc.xdw");
        byte[] bytes = "%XDWFILE test bytes".getBytes(StandardCharsets.US_ASCII);
        Files.write(file.toPath(), bytes);
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.fujixerox.docuworks");
        ViewXdwActivity activity = Robolectric.buildActivity(ViewXdwActivity.class, intent).setup().get();
        for (int i = 0; i < 50 && shadowOf(activity.binding.webView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        WebView webView = activity.binding.webView;
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        WebResourceResponse served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(page));
        assertTrue(served.getStatusCode() == 200 && served.getData().read() >= 0);
        Uri document = Uri.parse(page.getQueryParameter("file"));
        served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, get(document));
        assertArrayEquals(bytes, served.getData().readAllBytes());
    }

    private static ViewXdwActivity open(String name) throws Exception {
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        File file = ViewerTestSupport.write(name, "%XDWFILE bytes");
        return ViewerTestSupport.open(ViewXdwActivity.class, file, "application/vnd.fujixerox.docuworks");
    }

    private static String failureMessage(ViewXdwActivity activity, String code) throws Exception {
        ((ViewXdwActivity.XdwBridge) shadowOf(activity.binding.webView).getJavascriptInterface("XdwHost")).failed(code, "from the engine");
        ViewerTestSupport.idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((android.widget.TextView) dialog.findViewById(net.telrario.officereader.R.id.app_message_body)).getText().toString();
    }

    @Test
    public void enginePagesAreCountedAndADamagedFileIsRefused() throws Exception {
        ViewXdwActivity activity = open("two.xdw");
        ViewXdwActivity.XdwBridge bridge = (ViewXdwActivity.XdwBridge) shadowOf(activity.binding.webView).getJavascriptInterface("XdwHost");
        bridge.ready(3);
        ViewerTestSupport.idle();
        bridge.pageChanged(2);
        ViewerTestSupport.idle();
        org.junit.Assert.assertEquals(3, activity.pageCount);
        org.junit.Assert.assertEquals(2, activity.currentPage);
        org.junit.Assert.assertEquals(activity.getString(net.telrario.officereader.R.string.xdw_open_failed), failureMessage(activity, "INVALID_FILE"));
    }

    @Test
    public void aProtectedFileIsNamedAsSuch() throws Exception {
        ViewXdwActivity activity = open("locked.xdw");
        org.junit.Assert.assertEquals(activity.getString(net.telrario.officereader.R.string.xdw_protected), failureMessage(activity, "PROTECTED"));
    }
}
