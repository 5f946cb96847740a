/*
 * Robolectric tests of the XDW viewer, which hosts a bundled page in its WebView and talks with it
 * in both directions. The page's engine reports through a JavaScript interface registered as
 * "XdwHost", an XdwBridge. The activity calls window.XdwViewer functions through
 * evaluateJavascript, and the shadow WebView records the last script. open() writes a file holding
 * "%XDWFILE bytes", opens it and waits for the first loadUrl. The tests then call bridge methods
 * as the engine would and check fields, dialogs and scripts. Content the page would fetch is read
 * through ViewerTestSupport.intercept, which calls the client's shouldInterceptRequest.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An XDW file opened from another app: the bundled viewer page is loaded, and the page and the document are served on its host; the engine's reports count pages and name failures. */
@RunWith(RobolectricTestRunner.class)
public class ViewXdwActivityTest {
    @Test
    public void rendererPageAndDocumentAreServed() throws Exception {
        ViewXdwActivity activity = open("doc.xdw");
        WebView webView = activity.binding.webView;
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // The viewer page's own URL must be served with status 200 and at least one byte.
        WebResourceResponse served = ViewerTestSupport.intercept(webView, page.toString(), false);
        assertTrue(served.getStatusCode() == 200 && served.getData().read() >= 0);
        // The document's address is the page URL's "file" query parameter. It must be answered
        // with exactly the bytes that open() wrote.
        served = ViewerTestSupport.intercept(webView, page.getQueryParameter("file"), false);
        assertArrayEquals("%XDWFILE bytes".getBytes(StandardCharsets.US_ASCII), served.getData().readAllBytes());
    }

    private static ViewXdwActivity open(String name) throws Exception {
        // the host's WebView package, which the viewer checks for first
        net.telrario.officereader.Host.webView();
        // The file goes into the cache directory, so reopening the same name overwrites it.
        File file = ViewerTestSupport.write(name, "%XDWFILE bytes");
        ViewXdwActivity activity = ViewerTestSupport.open(ViewXdwActivity.class, file, "application/vnd.fujixerox.docuworks");
        // The test waits until the viewer has called loadUrl.
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        return activity;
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
        // ready(3) reports three pages, and pageChanged(2) then moves the current page to 2.
        bridge.ready(3);
        ViewerTestSupport.idle();
        bridge.pageChanged(2);
        ViewerTestSupport.idle();
        org.junit.Assert.assertEquals(3, activity.pageCount);
        org.junit.Assert.assertEquals(2, activity.currentPage);
        // INVALID_FILE must be shown as xdw_open_failed.
        org.junit.Assert.assertEquals(activity.getString(net.telrario.officereader.R.string.xdw_open_failed), failureMessage(activity, "INVALID_FILE"));
    }

    @Test
    public void searchGoesToTheEngineAndItsCountForTheCurrentQueryIsShown() throws Exception {
        ViewXdwActivity activity = open("find.xdw");
        WebView webView = activity.binding.webView;
        ViewXdwActivity.XdwBridge bridge = (ViewXdwActivity.XdwBridge) shadowOf(webView).getJavascriptInterface("XdwHost");
        bridge.ready(2);
        ViewerTestSupport.idle();
        com.ferfalk.simplesearchview.SimpleSearchView search = activity.binding.appbar.searchview;
        search.showSearch(true);
        // The query is set without submitting. idleFor then moves the clock 250 ms ahead so the
        // delayed search runs.
        search.setQuery("plum", false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        int query = activity.searchController.queryId;
        // The script carries both the query and its id. With a queryId of 4, it would be
        // window.XdwViewer.search("plum",4).
        org.junit.Assert.assertEquals("window.XdwViewer && window.XdwViewer.search(\"plum\"," + query + ")", shadowOf(webView).getLastEvaluatedJavascript());
        // A stale answer for the previous id, claiming 9 matches, arrives first. The bar must
        // still show "2 / 3" and matchCount must be 3, so only results for the current id count.
        bridge.searchResults(query - 1, 1, 9, true, false);
        bridge.searchResults(query, 2, 3, true, false);
        ViewerTestSupport.idle();
        assertTrue(ViewerTestSupport.texts(search).contains("2 / 3"));
        org.junit.Assert.assertEquals(3, activity.searchController.matchCount);
    }

    @Test
    public void pagesSheetJumpAsksTheEngineForThePage() throws Exception {
        ViewXdwActivity activity = open("three.xdw");
        ((ViewXdwActivity.XdwBridge) shadowOf(activity.binding.webView).getJavascriptInterface("XdwHost")).ready(3);
        ViewerTestSupport.idle();
        activity.binding.bottomButtons.pagesButton.performClick();
        ViewerTestSupport.idle();
        // The pages sheet is tagged "xdw_pages". Typing 3 and tapping Go must ask the engine for
        // page 3.
        android.view.View sheet = activity.getSupportFragmentManager().findFragmentByTag("xdw_pages").requireView();
        ((android.widget.EditText) sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_input)).setText("3");
        sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_go).performClick();
        ViewerTestSupport.idle();
        org.junit.Assert.assertEquals("window.XdwViewer && window.XdwViewer.goToPage(3)", shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void readingSettingsNightModeIsSavedAndReachesTheEngine() throws Exception {
        ViewXdwActivity activity = open("night.xdw");
        ((ViewXdwActivity.XdwBridge) shadowOf(activity.binding.webView).getJavascriptInterface("XdwHost")).ready(2);
        ViewerTestSupport.idle();
        activity.binding.bottomButtons.viewMenuButton.performClick();
        // The reading sheet here is tagged "xdw_reading".
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("xdw_reading");
        sheet.getDialog().findViewById(net.telrario.officereader.R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // Night mode is stored per file in rememberService. The engine gets setNightMode(true, …),
        // and only its first argument is checked.
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        assertTrue(shadowOf(activity.binding.webView).getLastEvaluatedJavascript().startsWith("window.XdwViewer && window.XdwViewer.setNightMode(true,"));
    }

    @Test
    public void pageLeftOnIsWhereTheFileOpensNextTime() throws Exception {
        ViewXdwActivity activity = open("place.xdw");
        ViewXdwActivity.XdwBridge bridge = (ViewXdwActivity.XdwBridge) shadowOf(activity.binding.webView).getJavascriptInterface("XdwHost");
        bridge.ready(3);
        ViewerTestSupport.idle();
        bridge.pageChanged(3);
        ViewerTestSupport.idle();
        // onPause is called directly, as when the user leaves the viewer. Reopening the same name
        // must pass initialPage=3 in the page URL.
        activity.onPause();
        ViewXdwActivity again = open("place.xdw");
        org.junit.Assert.assertEquals("3", Uri.parse(shadowOf(again.binding.webView).getLastLoadedUrl()).getQueryParameter("initialPage"));
    }

    @Test
    public void aProtectedFileIsNamedAsSuch() throws Exception {
        ViewXdwActivity activity = open("locked.xdw");
        // PROTECTED must be shown as xdw_protected.
        org.junit.Assert.assertEquals(activity.getString(net.telrario.officereader.R.string.xdw_protected), failureMessage(activity, "PROTECTED"));
    }
}
