/*
 * Robolectric test of back presses in the RTF viewer. It writes a small RTF, opens it and waits
 * for the WebView's loadUrl. It then plays by hand what the page would do:
 * ThumbnailReadyBridge.onReady with the loaded URL, then two script answers. It opens search
 * through the options menu and sends back presses through the OnBackPressedDispatcher.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.ThumbnailReadyBridge;

/** Back in a viewer unwinds one level a press: an open search closes first, then the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewerBackPressedCallbackTest {

    @Test
    public void backClosesTheOpenSearchBeforeTheViewer() throws Exception {
        File file = ViewerTestSupport.write("letter.rtf", "{\\rtf1\\ansi\\pard Body text.\\par}");
        ViewRtfActivity activity = ViewerTestSupport.open(ViewRtfActivity.class, file, "application/rtf");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        ((ThumbnailReadyBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge")).onReady(url);
        ViewerTestSupport.idle();
        // It answers the viewer's layout question and takes the reading style.
        ViewerTestSupport.answer(activity.binding.webView, "{\"token\":\"t1\",\"nativeFrame\":false}");
        ViewerTestSupport.answer(activity.binding.webView, "null");
        // Search is opened through the options menu item, as a tap would open it.
        activity.optionsMenu.performIdentifierAction(R.id.menu_search, 0);
        ViewerTestSupport.idle();
        assertTrue(activity.binding.appbar.searchview.searchOpen);

        // The first back press only closes the search bar, and the viewer stays open.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(activity.binding.appbar.searchview.searchOpen);
        assertFalse(activity.isFinishing());

        // With search closed, the second back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
