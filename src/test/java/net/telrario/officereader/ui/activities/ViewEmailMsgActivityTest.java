/*
 * Tests for the Outlook .msg viewer against a compound file built in memory with Apache POI: msg()
 * creates a root properties stream, one UTF-16LE string stream per property through string(), and
 * one attachment directory holding a name and raw data. Each test writes those bytes to a file and
 * opens the viewer with the type application/vnd.ms-outlook. Unlike the EML viewer, this one hands
 * its page to the WebView through loadDataWithBaseURL, so the tests wait on that. They then check
 * the headers, the body, search, print, or the failure path for a file that is no compound file.
 */
package net.telrario.officereader.ui.activities;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewEmailMsgActivityTest {

    /** An Outlook message as its compound file holds it: one string stream per property (UTF-16LE), one attachment. */
    static byte[] msg() throws Exception {
        // Try-with-resources closes both the file system and the stream; writeFilesystem must run
        // before toByteArray, or the array would be empty.
        try (POIFSFileSystem fs = new POIFSFileSystem(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            DirectoryEntry root = fs.getRoot();
            root.createDocument("__properties_version1.0", new java.io.ByteArrayInputStream(new byte[32]));
            string(root, "0037", "Budget review");
            string(root, "0C1A", "Carol Sender");
            string(root, "0C1F", "carol@example.org");
            string(root, "0E04", "Dave Receiver");
            string(root, "1000", "Hello Dave,\nthe figures are attached.");
            // The attachment's directory has its own properties stream, a string stream for its
            // name and a data stream.
            DirectoryEntry attach = root.createDirectory("__attach_version1.0_#00000000");
            attach.createDocument("__properties_version1.0", new java.io.ByteArrayInputStream(new byte[8]));
            string(attach, "3707", "figures.txt");
            // The data stream holds the file's raw UTF-8 bytes rather than a UTF-16LE string, so
            // it is written directly instead of through string().
            attach.createDocument("__substg1.0_37010102", new java.io.ByteArrayInputStream("1,2,3\n".getBytes(StandardCharsets.UTF_8)));
            fs.writeFilesystem(out);
            return out.toByteArray();
        }
    }

    static void string(DirectoryEntry dir, String id, String value) throws Exception {
        // The stream name is the prefix, the given id and "001F"; UTF_16LE encoding writes no
        // byte-order mark and no terminator.
        dir.createDocument("__substg1.0_" + id + "001F", new java.io.ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16LE)));
    }

    @Test
    public void showsTheHeadersTheBodyAndTheAttachmentsButton() throws Exception {
        ViewEmailMsgActivity activity = ViewerTestSupport.open(ViewEmailMsgActivity.class,
                ViewerTestSupport.write("budget.msg", msg()), "application/vnd.ms-outlook");
        // The viewer loads HTML data rather than a URL, so the wait is on the last
        // loadDataWithBaseURL call.
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        // The sender is shown as display name followed by the address in angle brackets; the
        // recipient row shows the single name the message carries.
        assertEquals("Carol Sender <carol@example.org>", activity.binding.fromValue.getText().toString());
        assertEquals("Dave Receiver", activity.binding.toValue.getText().toString());
        assertEquals("Budget review", activity.binding.subjectValue.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.attachements.getVisibility());
        String page = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL().data;
        // The plain-text body is wrapped in a pre element with its newline kept.
        assertTrue(page, page.contains("<pre>Hello Dave,\nthe figures are attached.</pre>"));
    }

    @Test
    public void aFileThatIsNoMessageClosesTheViewerWithAMessage() throws Exception {
        ViewEmailMsgActivity activity = ViewerTestSupport.open(ViewEmailMsgActivity.class,
                ViewerTestSupport.write("broken.msg", "not a compound file"), "application/vnd.ms-outlook");
        ViewerTestSupport.idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.err_msg_load_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchHighlightsTheMatchesInTheBody() throws Exception {
        ViewEmailMsgActivity activity = ViewerTestSupport.open(ViewEmailMsgActivity.class,
                ViewerTestSupport.write("find.msg", msg()), "application/vnd.ms-outlook");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsTheMailToThePrintSystem() throws Exception {
        ViewEmailMsgActivity activity = ViewerTestSupport.open(ViewEmailMsgActivity.class,
                ViewerTestSupport.write("print.msg", msg()), "application/vnd.ms-outlook");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        // The body page loads and shows this load's marker.
        ViewerTestSupport.pageLoads(activity.binding.webView);
        // Robolectric's WebView runs no script, so the reply "true" is given to the script that
        // checks for the load marker.
        ShadowPageWebView.answer(activity.binding.webView, "office-reader-msg-load", "true");
        // The print result is expected to be the message's file name.
        assertEquals("print.msg", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
