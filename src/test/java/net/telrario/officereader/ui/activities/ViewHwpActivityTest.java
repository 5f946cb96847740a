/*
 * Robolectric tests of ViewHwpActivity on a file that holds ASCII text under an .hwp name. Once
 * the page URL is set, the tests speak for the renderer by passing JSON to webBridge.postStatus,
 * always tagged with the activity's current loadGeneration. They then check the activity fields,
 * toasts, dialogs and last evaluated script that follow. Search replies carry their own
 * generation, and one from an earlier search is dropped. Sheets are reached by their fragment
 * tags, and in the print test ShadowPageWebView answers the renderer's export scripts before
 * ShadowPrintManager records a job.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

/** An HWP file opened from another app: the renderer page is loaded, and the page and the document are served on its host; the renderer's reports show pages, report a failure, ask for a password. */
@RunWith(RobolectricTestRunner.class)
public class ViewHwpActivityTest {
    @Test
    public void rendererPageAndDocumentAreServed() throws Exception {
        ViewHwpActivity activity = open("doc.hwp");
        WebView webView = activity.binding.webView;
        // The last loaded URL is parsed as a Uri because the document's address travels in its
        // documentUrl query parameter.
        assertNotNull(shadowOf(webView).getLastLoadedUrl());
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        WebResourceResponse served = ViewerTestSupport.intercept(webView, page.toString(), false);
        // Only a status other than 403 and at least one byte are required, so the renderer page's
        // content is free to change.
        assertTrue(served.getStatusCode() != 403 && served.getData().read() >= 0);
        served = ViewerTestSupport.intercept(webView, page.getQueryParameter("documentUrl"), false);
        // The document URL must return the file's exact bytes, compared as ASCII.
        assertArrayEquals("HWP Document File bytes".getBytes(StandardCharsets.US_ASCII), served.getData().readAllBytes());
    }

    /** The options sheet's grid of items. */
    private static android.widget.GridView find(android.view.View view) {
        // Depth-first search: the view itself, then each child in order; a view that is not a
        // ViewGroup ends the loop at once, and null means no GridView below.
        if (view instanceof android.widget.GridView) return (android.widget.GridView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.GridView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static ViewHwpActivity open(String name) throws Exception {
        // Every file holds the same ASCII text; no renderer runs in these tests, so only the name
        // differs between them.
        File file = ViewerTestSupport.write(name, "HWP Document File bytes");
        ViewHwpActivity activity = ViewerTestSupport.open(ViewHwpActivity.class, file, "application/x-hwp");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        return activity;
    }

    private static void report(ViewHwpActivity activity, String json) throws Exception {
        // loadGeneration is read at call time, so each report matches the load in progress; the
        // idle afterwards lets the posted handling run.
        activity.webBridge.postStatus("{\"loadGeneration\":" + activity.loadGeneration + "," + json + "}");
        ViewerTestSupport.idle();
    }

    @Test
    public void renderedPagesAreShownAndARenderFailureIsReported() throws Exception {
        ViewHwpActivity activity = open("two.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":2,\"page\":1");
        assertEquals(2, activity.pageCount);
        // Rendering sets documentReady and leaves the activity open.
        assertTrue(activity.documentReady && !activity.isFinishing());
        report(activity, "\"type\":\"page_changed\",\"page\":2");
        // Page 5 lies beyond the two-page count and is dropped, so currentPage stays at 2 from the
        // previous report.
        report(activity, "\"type\":\"page_changed\",\"page\":5");
        assertEquals(2, activity.currentPage);

        activity = open("torn.hwp");
        report(activity, "\"type\":\"error\",\"message\":\"bad record\"");
        // A render error leaves the document not ready and the activity open, and the toast shows
        // document_error_render rather than the renderer's message.
        assertTrue(!activity.documentReady && !activity.isFinishing());
        assertEquals(activity.getString(net.telrario.officereader.R.string.document_error_render), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the shown page hides or shows the reading bars. */
    @Test
    public void aTapOnThePageTogglesTheBars() throws Exception {
        ViewHwpActivity activity = open("tap.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":1,\"page\":1");
        // The bar state is read after rendering, so the test checks a flip rather than a fixed
        // state.
        boolean shown = activity.systemUiVisible;
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point, 40 ms apart, make a tap; idle(400) then runs the
        // looper on, so any delayed handling of the tap has run.
        activity.binding.webView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 40, 40, 0));
        activity.binding.webView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 40, 40, 0));
        ViewerTestSupport.idle(400);
        assertEquals(!shown, activity.systemUiVisible);
    }

    @Test
    public void searchAsksThePageAndShowsItsCurrentHitOnly() throws Exception {
        ViewHwpActivity activity = open("find.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":2,\"page\":1");
        com.ferfalk.simplesearchview.SimpleSearchView search = activity.binding.appbar.searchview;
        search.showSearch(true);
        search.setQuery("plum", false);
        // 200 ms of looper time are run so that any delayed sending of the query happens before
        // the last script is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // searchGeneration is read after sending, and the script carries it so that the page's
        // reply can be matched to this query.
        int generation = activity.searchGeneration;
        assertEquals("if(window.rhwpSearch)window.rhwpSearch(\"plum\"," + generation + ");", shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
        report(activity, "\"type\":\"search_result\",\"generation\":" + generation + ",\"count\":3,\"current\":1");
        // This reply has the previous generation and is ignored, so a count of 9 never replaces 3.
        report(activity, "\"type\":\"search_result\",\"generation\":" + (generation - 1) + ",\"count\":9,\"current\":0");
        assertEquals(3, activity.searchMatchCount);
        // current is zero-based: the page's 1 is shown as 2 / 3.
        assertTrue(ViewerTestSupport.texts(search).contains("2 / 3"));
    }

    @Test
    public void pagesSheetJumpAsksThePageForThePage() throws Exception {
        ViewHwpActivity activity = open("three.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":3,\"page\":1");
        activity.binding.bottomButtons.pagesButton.performClick();
        ViewerTestSupport.idle();
        android.app.Dialog sheet = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hwp_pages")).getDialog();
        ((android.widget.EditText) sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_input)).setText("3");
        sheet.findViewById(net.telrario.officereader.R.id.pdf_pages_jump_go).performClick();
        ViewerTestSupport.idle();
        WebView webView = activity.binding.webView;
        // The typed page goes unchanged to rhwpGoToPage, and Boolean turns the result into true or
        // false for the callback.
        assertEquals("Boolean(window.rhwpGoToPage&&window.rhwpGoToPage(3))", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void readingOptionsNightModeIsSavedAndReachesThePage() throws Exception {
        ViewHwpActivity activity = open("night.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":2,\"page\":1");
        activity.binding.bottomButtons.viewMenuButton.performClick();
        ViewerTestSupport.idle();
        // The view-options sheet fills its grid with MenuItem objects, so the night item is found
        // by its id rather than by its position.
        android.widget.GridView options = find(((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("hwp_view_options")).requireView());
        for (int i = 0; i < options.getCount(); i++) {
            if (((android.view.MenuItem) options.getItemAtPosition(i)).getItemId() == net.telrario.officereader.R.id.menu_view_night_mode) options.performItemClick(options.getChildAt(i), i, i);
        }
        ViewerTestSupport.idle();
        // Choosing night mode stores it per file through rememberService and sends the page a
        // guarded rhwpSetNightMode call.
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        assertEquals("if (window.rhwpSetNightMode) window.rhwpSetNightMode(true);", shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void lockedDocumentAsksForThePasswordAndSaysWhenItIsWrong() throws Exception {
        ViewHwpActivity activity = open("locked.hwp");
        report(activity, "\"type\":\"password_required\"");
        // A second password_required with incorrect set keeps the same dialog showing and puts
        // msg_password_incorrect on its input layout.
        assertTrue(activity.passwordDialog != null && activity.passwordDialog.isShowing());
        report(activity, "\"type\":\"password_required\",\"incorrect\":true");
        assertTrue(activity.passwordDialog.isShowing());
        assertEquals(activity.getString(net.telrario.officereader.R.string.msg_password_incorrect), String.valueOf(activity.passwordDialog.inputLayout.getError()));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowPageWebView.class)
    public void printWaitsForThePageToPrepareItsPagesThenHandsThemToThePrintManager() throws Exception {
        ViewHwpActivity activity = open("print.hwp");
        report(activity, "\"type\":\"rendered\",\"pageCount\":2,\"page\":1");
        // Setting lastPrintStartMillis to Long.MIN_VALUE puts the last print as far back as
        // possible, so a print time left by an earlier test cannot affect this one.
        net.telrario.officereader.utils.PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
        activity.handleMenuItem(net.telrario.officereader.R.id.menu_print);
        ViewerTestSupport.idle();
        ShadowPageWebView.answer(activity.binding.webView, "rhwpPrepareExport", "true");
        // Preparing alone starts no print job; the job is made only after rhwpExportState answers
        // ready.
        assertEquals(0, net.telrario.officereader.ShadowPrintManager.jobs().size());
        // A WebView hands a string result on JSON-encoded.
        ShadowPageWebView.answer(activity.binding.webView, "rhwpExportState", "\"ready\"");
        assertEquals(1, net.telrario.officereader.ShadowPrintManager.jobs().size());
    }
}
