/*
 * Robolectric tests of ViewFb2Activity opened on FB2 files that ViewerTestSupport writes, each
 * opened with the FictionBook MIME type. Every test first waits until the WebView has been given a
 * URL, then acts in place of the page. Robolectric's WebView runs no script, so the tests call the
 * Java object registered as "AndroidThumbnail" directly, or answer the last evaluated script's
 * callback by hand. The checks cover the asset URL, the book bytes served back through
 * interception, a thumbnail saved from a data URL, the toast after a load failure, and night mode
 * reaching the page from the reading settings sheet.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An FB2 book opened from another app: the viewer page (an app asset) is loaded and gets the book from the WebView client; a book the page can't read is refused. */
@RunWith(RobolectricTestRunner.class)
public class ViewFb2ActivityTest {
    @Test
    public void viewerPageGetsTheBook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The final assertEquals compares the served bytes with this whole string, decoded with
        // the encoding the response reports, so any rewrite of the book by the activity fails it.
        String book = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">"
                + "<body><section><title><p>One</p></title><p>First.</p></section><section><title><p>Two</p></title><p>Second.</p></section></body></FictionBook>";
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, ViewerTestSupport.write("book.fb2", book), "application/x-fictionbook+xml");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix of the URL is checked: it must point at the fb2_viewer asset and carry a
        // query string, whatever that query holds.
        assertTrue(url, url.startsWith("file:///android_asset/fb2_viewer/index.html?"));
        // The asset itself is read to confirm it mentions loadFB2Document, which ties the loaded
        // URL to a page that can take the book.
        try (InputStream page = context.getAssets().open("fb2_viewer/index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("loadFB2Document"));
        }
        // document.fb2 is not one of the assets; the WebView client is asked for it, and the false
        // argument is passed to ViewerTestSupport.intercept as it stands.
        WebResourceResponse served = ViewerTestSupport.intercept(webView, "file:///android_asset/fb2_viewer/document.fb2", false);
        assertEquals(book, new String(served.getData().readAllBytes(), served.getEncoding()));
    }

    @Test
    public void thumbnailThePageDrawsIsSavedForTheBook() throws Exception {
        // A minimal book without a namespace; the page is never run here, so only the thumbnail
        // handed to the bridge matters.
        String book = "<?xml version=\"1.0\"?><FictionBook><body><section><p>Cover text.</p></section></body></FictionBook>";
        File file = ViewerTestSupport.write("cover.fb2", book);
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, file, "application/x-fictionbook+xml");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // A 60 by 80 ARGB bitmap is PNG-encoded at quality 100 and wrapped as a base64 data URL;
        // NO_WRAP keeps line breaks out of the string given to onThumbnailReady.
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        ((unnamed.Fb2JsBridge) shadowOf(activity.binding.webView).getJavascriptInterface("AndroidThumbnail"))
                .onThumbnailReady("data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
        ViewerTestSupport.idle();
        // The expected path comes from ThumbnailManager for the book's path, so the test needs no
        // knowledge of the cache layout; the save can finish later, hence the second wait.
        String saved = net.telrario.officereader.tasks.ThumbnailManager.getThumbnailFilePath(activity, file.getPath());
        ViewerTestSupport.idleUntil(() -> android.graphics.BitmapFactory.decodeFile(saved) != null);
        assertTrue(android.graphics.BitmapFactory.decodeFile(saved) != null);
        // The book file must be unchanged, because the thumbnail is written to its own path.
        assertEquals(book, new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void bookThatThePageCannotReadIsRefused() throws Exception {
        // The XML breaks off inside a section; the failure is then reported through the bridge, as
        // the page would report it.
        File file = ViewerTestSupport.write("torn.fb2", "<?xml version=\"1.0\"?><FictionBook><body><section>");
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, file, "application/x-fictionbook+xml");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        unnamed.Fb2JsBridge bridge = (unnamed.Fb2JsBridge) shadowOf(activity.binding.webView).getJavascriptInterface("AndroidThumbnail");
        // currentMessage is cleared first, so the assertion can pass only on a message set after
        // this onLoadFailed call.
        unnamed.ToastUtils.currentMessage = null;
        bridge.onLoadFailed("parse");
        ViewerTestSupport.idle();
        // The message must equal err_msg_load_file exactly, so the "parse" reason is not added to
        // the text.
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_load_file), unnamed.ToastUtils.currentMessage);
    }

    @Test
    public void firstContentEnablesReadingSettingsWhoseNightModeReachesThePage() throws Exception {
        File file = ViewerTestSupport.write("night.fb2", "<?xml version=\"1.0\"?><FictionBook><body><section><p>Text.</p></section></body></FictionBook>");
        ViewFb2Activity activity = ViewerTestSupport.open(ViewFb2Activity.class, file, "application/x-fictionbook+xml");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        WebView webView = activity.binding.webView;
        ((unnamed.Fb2JsBridge) shadowOf(webView).getJavascriptInterface("AndroidThumbnail")).onFirstContent("Text.");
        ViewerTestSupport.idle();
        // the page answers the viewer's state and style scripts (Robolectric's WebView runs no script)
        for (int i = 0; i < 4 && !activity.contentReady; i++) {
            // Each "true" answers whichever script was evaluated last; the loop stops once
            // contentReady is set or after four answers, so fewer questions also work.
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            ViewerTestSupport.idle();
        }
        activity.binding.bottomButtons.viewMenuButton.performClick();
        // The sheet is looked up by the tag markdown_reading_settings, and getDialog gives the
        // views that hold the night switch.
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings");
        sheet.getDialog().findViewById(net.telrario.officereader.R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // Only the last evaluated script is checked, so the night-mode call has to be the final
        // script sent after the click.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().contains("fb2SetNightMode(true)"));
    }
}
