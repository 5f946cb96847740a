/*
 * Opens real viewers in Robolectric and checks three things: the convert feature's gate for an
 * unpaid user, the per-file keep-screen-on setting, and that a rotation leaves the text viewer
 * instance in place. The RTF helper walks the viewer through its asynchronous load so each test
 * starts from a drawn document. It waits for the WebView's URL, reports the page ready through the
 * JavaScript bridge and answers its two pending evaluations. A static WebView flag is reset after
 * each test.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import net.telrario.officereader.OfficeApp;
import net.telrario.officereader.R;
import net.telrario.officereader.services.OptionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.ThumbnailReadyBridge;

/** A viewer's paid feature (convert) for an unpaid user: it waits for an ad unless one was just shown. */
@RunWith(RobolectricTestRunner.class)
public class BaseViewerActivityTest {

    /** An RTF document in its viewer, drawn (the page reports it ready). */
    private static ViewRtfActivity openRtf() throws Exception {
        return openRtf("letter.rtf");
    }

    /**
     * The file name matters to the keep-screen-on test, which opens a second document under
     * another name.
     */
    private static ViewRtfActivity openRtf(String name) throws Exception {
        File file = ViewerTestSupport.write(name, "{\\rtf1\\ansi\\pard Body text.\\par}");
        ViewRtfActivity activity = ViewerTestSupport.open(ViewRtfActivity.class, file, "application/rtf");
        // The URL is loaded only after queued work, so the main looper runs until the shadow
        // WebView records one; that same URL is then handed to onReady.
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        ((ThumbnailReadyBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge")).onReady(url);
        ViewerTestSupport.idle();
        // It answers the viewer's layout question and takes the reading style.
        ViewerTestSupport.answer(activity.binding.webView, "{\"token\":\"t1\",\"nativeFrame\":false}");
        ViewerTestSupport.answer(activity.binding.webView, "null");
        return activity;
    }

    @Test
    public void withoutAWebViewNoAdLoadsSoTheSheetShowsItsError() throws Exception {
        // The host, like a device without a WebView package, gets no ad.
        ViewRtfActivity activity = openRtf();

        // No ad has been shown, so asking to convert opens the unlock sheet rather than the
        // formats, and its title names the convert feature.
        activity.showConvertDialog();
        ViewerTestSupport.idle();
        assertTrue(activity.interstitialDialog.isShowing());
        // The watch button's root view is the whole sheet, used to find its title and error views.
        View sheet = activity.interstitialDialog.findViewById(R.id.feature_unlock_watch).getRootView();
        assertEquals(activity.getString(R.string.lbl_convert),
                ((TextView) sheet.findViewById(R.id.feature_unlock_title)).getText().toString());

        sheet.findViewById(R.id.feature_unlock_watch).performClick();
        ViewerTestSupport.idle();
        // The failed ad load shows the sheet's own error, keeps the sheet open, raises no toast
        // and leaves adState FAILED.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.feature_unlock_error).getVisibility());
        assertTrue(activity.interstitialDialog.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(BaseViewerActivity.ViewerAdState.FAILED, activity.adState);
    }

    @Test
    public void withinTheAdIntervalAfterAnAdConvertOffersTheFormatsDirectly() throws Exception {
        // An ad timestamp of now puts the user inside the interval, so the interstitial dialog is
        // never created.
        new OptionService(RuntimeEnvironment.getApplication()).setAdTimestamp(System.currentTimeMillis());
        ViewRtfActivity activity = openRtf();
        activity.showConvertDialog();
        ViewerTestSupport.idle();
        assertTrue(activity.convertDialog.isShowing());
        assertNull(activity.interstitialDialog);
    }

    @Test
    public void keepScreenOnIsKeptForItsFileOnly() throws Exception {
        ViewRtfActivity activity = openRtf();
        // Turning keep-screen-on on sets the window flag; reopening the same letter.rtf after
        // finishing sets it again, while other.rtf does not, so the choice is tied to the file.
        activity.onMarkdownScreenOnChanged(true);
        assertTrue(keepsScreenOn(activity));
        activity.finish();
        assertTrue(keepsScreenOn(openRtf()));
        assertFalse(keepsScreenOn(openRtf("other.rtf")));
    }

    private static boolean keepsScreenOn(ViewRtfActivity activity) {
        // The flag is one bit of the window's layout flags, so it is masked out rather than
        // compared.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void aRotationIsHandledByTheOpenViewerItself() throws Exception {
        // Adds external storage so the text viewer can read the file URI.
        ShadowEnvironment.addExternalDir("sdcard");
        File file = ViewerTestSupport.write("turn.txt", "kept\n");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(RuntimeEnvironment.getApplication(), ViewTextActivity.class);
        ActivityController<ViewTextActivity> controller = Robolectric.buildActivity(ViewTextActivity.class, intent).setup();
        ViewerTestSupport.idle();
        ViewTextActivity shown = controller.get();
        // A copy of the current configuration with only the orientation changed.
        Configuration turned = new Configuration(shown.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        ViewerTestSupport.idle();
        // The controller still holds the same instance, so the activity handled the change itself
        // instead of being recreated, and the text list still shows the file's line.
        assertSame(shown, controller.get());
        assertEquals("kept\n", ((TextView) shown.binding.largeTextList.getChildAt(0)).getText().toString());
    }

    @After
    public void noWebView() {
        // OfficeApp.isSupportWebView is static and outlives the activity, so it is put back to
        // false after each test.
        OfficeApp.isSupportWebView = false;
    }
}
