/*
 * Builds minimal PalmDOC books in memory and opens them in the MOBI viewer. A book's HTML is split
 * into pages at its page-break tags. Each page is loaded into the WebView of a WebFragment held by
 * the pager. The contents dialog lists those parts, and picking one moves the pager. A truncated
 * book must leave no pager adapter and show an open-failed snackbar instead.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.ui.activities.epub.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A PalmDOC/MOBI book opened from another app: its text is shown as e-book pages; a damaged one gets a message. */
@RunWith(RobolectricTestRunner.class)
public class ViewMobiActivityTest {
    /** A PalmDOC database: header, record table, record 0 (uncompressed, one text record), the text. */
    private static byte[] mobi(String html) throws Exception {
        byte[] text = html.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The database name is zero-padded to 32 bytes.
        out.write(java.util.Arrays.copyOf("Test_Book".getBytes(StandardCharsets.US_ASCII), 32));
        // The 28 bytes of header fields after the name are left zero, so the type and creator
        // written next start at offset 60 (32 + 28).
        out.write(new byte[28]);
        out.writeBytes("TEXtREAd");
        out.write(new byte[8]);
        // The record count, 2, ends the 78-byte header (32 + 28 + 8 + 8 + 2).
        out.writeShort(2);
        // Record 0 starts after the 78-byte header, the two 8-byte record entries and a 2-byte
        // gap: 78 + 16 + 2 = 96.
        int first = 78 + 16 + 2;
        // Each entry is a 4-byte offset followed by a 4-byte word ending in the record's id.
        // Record 1, the text, starts at 112, because record 0 is 16 bytes long.
        out.writeInt(first);
        out.writeInt(0);
        out.writeInt(first + 16);
        out.writeInt(1);
        // The 2-byte gap after the record table.
        out.writeShort(0);
        // Record 0 holds: compression 1 (uncompressed in PalmDOC), 2 unused bytes, the text
        // length, a count of one text record, a 4096-byte record size and 4 zero bytes, 16 bytes
        // in all.
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(text.length);
        out.writeShort(1);
        out.writeShort(4096);
        out.writeInt(0);
        // The HTML follows as record 1 at offset 112.
        out.write(text);
        return bytes.toByteArray();
    }

    @Test
    public void textIsShown() throws Exception {
        File file = ViewerTestSupport.write("book.mobi", mobi("<html><body><h1>Chapter One</h1><p>First text.</p><mbp:pagebreak/>"
                + "<h1>Chapter Two</h1><p>Second text.</p></body></html>"));
        ViewMobiActivity activity = ViewerTestSupport.open(ViewMobiActivity.class, file, "application/x-mobipocket-ebook");
        WebView page = page(activity, 0);
        // The single page break splits the sample into two pages, and the first page holds only
        // chapter one.
        assertEquals(2, activity.pagerAdapter.getItemCount());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Chapter One") && !html.contains("Chapter Two"));
    }

    /** Page index's WebView once its part of the book is loaded into it. */
    private static WebView page(ViewMobiActivity activity, int index) throws Exception {
        // Up to 1500 rounds, each a looper idle plus a 20 ms real sleep. Fragments are searched
        // afresh every round, since the pager creates them as pages are needed. A page counts only
        // once its WebView has received content through loadDataWithBaseURL.
        for (int i = 0; i < 1500; i++) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof WebFragment && ((WebFragment) f).pageIndex == index && ((WebFragment) f).webView != null
                        && shadowOf(((WebFragment) f).webView).getLastLoadDataWithBaseURL() != null) return ((WebFragment) f).webView;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test, naming the index, when the page never loads.
        throw new AssertionError("page " + index + " never loaded");
    }

    @Test
    public void contentsListsThePartsAndPickingOneLoadsIt() throws Exception {
        File file = ViewerTestSupport.write("parts.mobi", mobi("<html><body><h1>Chapter One</h1><p>First text.</p><mbp:pagebreak/>"
                + "<h1>Chapter Two</h1><p>Second text.</p></body></html>"));
        ViewMobiActivity activity = ViewerTestSupport.open(ViewMobiActivity.class, file, "application/x-mobipocket-ebook");
        page(activity, 0);
        activity.binding.bottomButtons.bottomContentsButton.performClick();
        android.widget.ListView contents = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        // There is one entry per page, matching the two parts.
        assertEquals(2, contents.getCount());
        // Clicking the second entry, position 1, must move the pager to page 1 and load chapter
        // two there.
        contents.performItemClick(contents.getChildAt(1), 1, 1);
        ViewerTestSupport.idle();
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        String html = shadowOf(page(activity, 1)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Chapter Two") && !html.contains("Chapter One"));
    }

    @Test
    public void damagedBookGetsAMessage() throws Exception {
        // Cut to 90 bytes, the book ends before record 0 at offset 96, so the header names records
        // the file does not have.
        byte[] torn = java.util.Arrays.copyOf(mobi("<html><body><p>Lost.</p></body></html>"), 90);
        // The snackbars' queue is one for the process: a bar that an earlier test left current, whose timeout and
        // dismissal went with that test's looper, would hold this one back for good; a device never reuses a process
        // so. The queue starts empty here.
        java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        queue.setAccessible(true);
        queue.set(null, null);
        ViewMobiActivity activity = ViewerTestSupport.open(ViewMobiActivity.class, ViewerTestSupport.write("torn.mobi", torn), "application/x-mobipocket-ebook");
        // The clock moves on too: the snackbars' queue runs on timeouts.
        for (int i = 0; i < 1500 && findBar(activity.getWindow().getDecorView()) == null; i++) ViewerTestSupport.idle(20);
        // A null adapter shows that no pages were built for the torn book.
        org.junit.Assert.assertNull(activity.pagerAdapter);
        // If the loop ran out of rounds without finding a bar, this lookup returns null and the
        // next line fails.
        com.google.android.material.snackbar.Snackbar.SnackbarLayout bar = findBar(activity.getWindow().getDecorView());
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_open_failed),
                ((android.widget.TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    /**
     * Searches the view tree depth-first and returns the first SnackbarLayout, or null when there
     * is none. The test starts the search at the window's decor view.
     */
    private static com.google.android.material.snackbar.Snackbar.SnackbarLayout findBar(android.view.View view) {
        if (view instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) return (com.google.android.material.snackbar.Snackbar.SnackbarLayout) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.google.android.material.snackbar.Snackbar.SnackbarLayout found = findBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
