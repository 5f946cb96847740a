package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A DjVu file opened from another app goes to the bundled decoder page; its page reports set the pages and make it ready for reading settings, its failure closes the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewDjvuActivityTest {
    @Test
    public void decoderPageGetsTheFileAndItsReportsAreApplied() throws Exception {
        File file = ViewerTestSupport.write("scan.djvu", "AT&TFORM\u0000\u0000\u0000\u0004DJVU".getBytes(StandardCharsets.ISO_8859_1));
        ViewDjvuActivity activity = ViewerTestSupport.open(ViewDjvuActivity.class, file, "image/vnd.djvu");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(activity.binding.webView).getLastLoadedUrl());
        assertEquals("/android_asset/djvu_viewer/index.html", page.getPath());
        assertEquals(file.getPath(), Uri.parse(page.getQueryParameter("file")).getPath());

        ViewDjvuActivity.JSBridge bridge = (ViewDjvuActivity.JSBridge) shadowOf(activity.binding.webView).getJavascriptInterface("Android");
        bridge.onPageChanged(2, 3);
        ViewerTestSupport.idle();
        assertEquals(2, activity.currentPage);
        assertEquals(3, activity.pageCount);
        bridge.onPageChanged(4, 3);
        ViewerTestSupport.idle();
        assertEquals(2, activity.currentPage);

        bridge.onPageLoaded();
        ViewerTestSupport.idle();
        // the page answers the chrome-spacing script (Robolectric's WebView runs no script)
        shadowOf(activity.binding.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        ViewerTestSupport.idle();
        assertTrue(activity.viewerReady);
        activity.binding.bottomButtons.viewMenuButton.performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("djvu_reading_options") != null);

        bridge.onLoadFailed();
        ViewerTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.err_msg_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
