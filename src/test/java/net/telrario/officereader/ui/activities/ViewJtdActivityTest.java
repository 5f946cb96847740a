/*
 * Robolectric tests of ViewJtdActivity, which serves a reader page and the document from the host
 * jtd.reader.invalid. It takes the page's messages through the JtdNative bridge as JSON tagged
 * with the token of documentSession. jtd builds a small OLE2 file with POI, and ready carries it
 * through the ready message and the scripts that follow until documentReady is set. The tests
 * check the saved thumbnail, the search count, page jumps, night mode, and which URLs are served
 * or refused. They also check that messages from another session or with an out-of-range page are
 * ignored, and that a damaged file gets the failure dialog.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.JtdNativeBridge;

/** A JTD file goes to the reader page, whose messages set the pages or fail the load; a damaged file gets a failure dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewJtdActivityTest {
    /**
     * The .invalid top-level domain never resolves, so only the WebView client can answer requests
     * to this host.
     */
    private static final String PAGE = "https://jtd.reader.invalid/viewer/index.html";

    private static void assertFailureDialog(ViewJtdActivity activity) {
        // The most recently shown dialog is taken, so this check has to run right after the
        // failure is expected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        android.widget.TextView body = dialog.findViewById(R.id.app_message_body);
        assertEquals(activity.getString(R.string.err_msg_load_file), body.getText().toString());
    }

    /** An Ichitaro document (an OLE2 file whose DocumentText starts with the format's mark). */
    private static File jtd(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The POIFSFileSystem is closed by the try block after it has written the whole container
        // into memory.
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            fs.createDocument(new ByteArrayInputStream(("SsmgV.01" + "x".repeat(600)).getBytes(StandardCharsets.US_ASCII)), "DocumentText");
            fs.writeFilesystem(bytes);
        }
        // The container is binary, so it is written from raw bytes rather than text.
        return ViewerTestSupport.write(name, bytes.toByteArray());
    }

    /** The page reports 2 pages, then answers the layout and spacing scripts and, with true, the script that restores the reading place. */
    private static JtdNativeBridge ready(ViewJtdActivity activity) throws Exception {
        WebView webView = activity.binding.webView;
        ViewerTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        JtdNativeBridge bridge = (JtdNativeBridge) shadowOf(webView).getJavascriptInterface("JtdNative");
        // The session must equal the token of documentSession, or the message is ignored, as the
        // stale session in a later test shows.
        bridge.postMessage("{\"session\":\"" + activity.documentSession.getToken() + "\",\"type\":\"ready\",\"pages\":2,\"page\":1}");
        ViewerTestSupport.idle();
        // Each turn answers the last evaluated script by what it holds: true for restorePosition,
        // a token object for the layout question, and JSON null for anything else, for at most six
        // turns.
        for (int i = 0; i < 6 && !activity.documentReady; i++) {
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(script.contains("restorePosition") ? "true"
                    : script.contains("__officeReaderLayoutToken") ? "{\"token\":\"page1\",\"nativeFrame\":false}" : "null");
            ViewerTestSupport.idle();
        }
        assertTrue(activity.documentReady);
        return bridge;
    }

    @Test
    public void thumbnailThePageDrawsIsSavedForTheFile() throws Exception {
        File file = jtd("thumb.jtd");
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, file, "application/x-js-taro");
        JtdNativeBridge bridge = ready(activity);
        // The viewer awaits the page's thumbnail once its worker has found none saved.
        ViewerTestSupport.idleUntil(() -> activity.thumbnailCache != null && activity.thumbnailCache.awaitingResponse);
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(60, 80, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The thumbnail carries the session token, like every other message from the page.
        bridge.postThumbnail(activity.documentSession.getToken(), "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
        String saved = net.telrario.officereader.tasks.ThumbnailManager.getThumbnailFilePath(activity, file.getPath());
        // The wait needs the file to exist and to decode, so a half-written file does not end it.
        ViewerTestSupport.idleUntil(() -> new File(saved).isFile() && android.graphics.BitmapFactory.decodeFile(saved) != null);
        assertTrue(new File(saved).isFile() && android.graphics.BitmapFactory.decodeFile(saved) != null);
        // ISO_8859_1 maps each byte to one char, which lets the binary file be searched for the
        // ASCII mark; the mark must still be there.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("SsmgV.01"));
    }

    @Test
    public void searchCountFromThePageIsShownWhenInRange() throws Exception {
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, jtd("find.jtd"), "application/x-js-taro");
        JtdNativeBridge bridge = ready(activity);
        String session = "{\"session\":\"" + activity.documentSession.getToken() + "\",\"type\":\"search\",";
        bridge.postMessage(session + "\"total\":3,\"index\":1}");
        // With total 3, index 3 falls outside 0 to 2 and is ignored, so the zero-based index 1
        // from the previous message still shows as 2 / 3.
        bridge.postMessage(session + "\"total\":3,\"index\":3}");
        ViewerTestSupport.idle();
        assertTrue(ViewerTestSupport.texts(activity.binding.appbar.searchview).contains("2 / 3"));
    }

    @Test
    public void pagesSheetJumpAsksTheReaderForThePage() throws Exception {
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, jtd("jump.jtd"), "application/x-js-taro");
        ready(activity);
        activity.binding.bottomButtons.jumpPageButton.performClick();
        ViewerTestSupport.idle();
        android.view.View sheet = activity.getSupportFragmentManager().findFragmentByTag("jtd_pages").requireView();
        ((android.widget.EditText) sheet.findViewById(R.id.pdf_pages_jump_input)).setText("2");
        sheet.findViewById(R.id.pdf_pages_jump_go).performClick();
        ViewerTestSupport.idle();
        // The one-based page typed into the sheet goes unchanged to JtdReader.goToPage, and each
        // step of the script is guarded with &&.
        assertEquals("window.JtdReader&&window.JtdReader.goToPage&&window.JtdReader.goToPage(2)", shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void readingSettingsNightModeIsSavedAndReachesTheReader() throws Exception {
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, jtd("night.jtd"), "application/x-js-taro");
        ready(activity);
        activity.binding.bottomButtons.viewMenuButton.performClick();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings");
        sheet.getDialog().findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // isReadingNightMode reports the saved setting, and the same choice is sent to the page as
        // JtdReader.night(true).
        assertTrue(activity.isReadingNightMode());
        assertEquals("window.JtdReader&&window.JtdReader.night(true)", shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void documentIsServedToTheReaderPageAndItsMessagesAreApplied() throws Exception {
        File file = jtd("letter.jtd");
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, file, "application/x-js-taro");
        WebView webView = activity.binding.webView;
        ViewerTestSupport.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The page URL is exactly PAGE, with no query, so the session token does not appear in it.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(ViewerTestSupport.serve(webView, PAGE).startsWith("200\n<!doctype html>"));
        String token = activity.documentSession.getToken();
        // The document is served under a path that holds its own session token.
        String input = ViewerTestSupport.serve(webView, "https://jtd.reader.invalid/document/" + token + "/input");
        assertTrue(input.startsWith("200\n") && input.contains("SsmgV.01"));
        // Each refused URL differs from an allowed one in a single way: another token, a viewer
        // file other than the index, a query string, or a fragment.
        for (String refused : new String[] {"document/other/input", "viewer/secret.js", "viewer/index.html?x=1", "document/" + token + "/input#top"}) {
            assertTrue(refused, ViewerTestSupport.serve(webView, "https://jtd.reader.invalid/" + refused).startsWith("403"));
        }

        JtdNativeBridge bridge = (JtdNativeBridge) shadowOf(webView).getJavascriptInterface("JtdNative");
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"ready\",\"pages\":2,\"page\":1}");
        ViewerTestSupport.idle();
        assertEquals(2, activity.pageCount);
        // Page 3 of 2 is out of range, so currentPage stays 1.
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"page\",\"pages\":2,\"page\":3}");
        // "stale" is not the session token, so this failure is ignored and failureReason keeps
        // "none".
        bridge.postMessage("{\"session\":\"stale\",\"type\":\"failed\",\"reason\":\"parse\"}");
        ViewerTestSupport.idle();
        assertEquals(1, activity.currentPage);
        assertEquals("none", activity.failureReason);
        // A reason the activity does not know is recorded as "parse", and the failure dialog is
        // shown.
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"failed\",\"reason\":\"made-up\"}");
        ViewerTestSupport.idle();
        assertEquals("parse", activity.failureReason);
        assertFailureDialog(activity);
    }

    @Test
    public void damagedFileGetsAFailureDialog() throws Exception {
        // Plain text repeated 40 times is not an OLE2 container.
        File file = ViewerTestSupport.write("broken.jtd", "not an Ichitaro document".repeat(40));
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, file, "application/x-js-taro");
        ViewerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The file fails before any documentSession is made, yet the same failure dialog is shown.
        assertEquals(null, activity.documentSession);
        assertFailureDialog(activity);
    }
}
