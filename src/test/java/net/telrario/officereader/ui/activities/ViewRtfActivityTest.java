package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import androidx.fragment.app.DialogFragment;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ThumbnailReadyBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewRtfActivityTest {

    @Test
    public void loadsTheRtfPageWithTheDocument() throws Exception {
        File file = ViewerTestSupport.write("letter.rtf",
                "{\\rtf1\\ansi{\\fonttbl{\\f0 Times;}}\\pard\\b Heading\\b0\\par\\pard Body text.\\par}");
        ViewRtfActivity activity = ViewerTestSupport.open(ViewRtfActivity.class, file, "application/rtf");
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        Uri page = Uri.parse(url);
        assertEquals("/android_asset/rtf_viewer/index.html", page.getPath());
        assertEquals(Uri.fromFile(file).toString(), page.getQueryParameter("file"));
        try (InputStream in = activity.getAssets().open("rtf_viewer/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("window.rtfSetNightMode") && html.contains("ThumbnailReadyBridge.onReady"));
        }
        // The page reports that it drew this load's document: the viewer leaves its loading state.
        ((ThumbnailReadyBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onReady(url);
        ViewerTestSupport.idle();
        assertEquals(View.GONE, activity.binding.loadingLayout.getRoot().getVisibility());
    }

    @Test
    public void readingSettingsTurnThePageNight() throws Exception {
        ViewRtfActivity activity = ViewerTestSupport.open(ViewRtfActivity.class,
                ViewerTestSupport.write("night.rtf", "{\\rtf1\\ansi Night\\par}"), "application/rtf");
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        ((ThumbnailReadyBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onReady(url);
        ViewerTestSupport.idle();
        activity.binding.bottomButtons.viewMenuButton.performClick();
        ViewerTestSupport.idle();
        View sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings"))
                .getDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        String script = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("rtfSetNightMode(true)"));
    }
}
