/*
 * Tests for the EML viewer: each test writes a MIME message to a file, opens the viewer through
 * ViewerTestSupport.open with the type message/rfc822, and waits until the WebView has been handed
 * a URL, since the body is loaded by URL once the mail is parsed. Header rows are read from the
 * binding, while the body's HTML is fetched through ViewerTestSupport.serve on that URL. The
 * attachment test reaches views inside the dialog with find. The print test swaps in
 * ShadowPageWebView so that the page's script replies can be supplied.
 */
package net.telrario.officereader.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewEmailEmlActivityTest {

    @Test
    public void showsTheHeadersAndTheHtmlBody() throws Exception {
        // A multipart message with the HTML part first and a text attachment second; the subject
        // is an RFC 2047 encoded word, and the assertion below expects it shown decoded.
        String mail = "From: Alice Example <alice@example.org>\r\nTo: bob@example.org\r\n"
                + "Subject: =?UTF-8?B?UXVhcnRlcmx5IG7DtnRlcw==?=\r\nDate: Tue, 15 Dec 2026 10:00:00 +0000\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
                + "--b1\r\nContent-Type: text/html; charset=utf-8\r\n\r\n"
                + "<html><body><p>Hello Bob,</p><ul><li>html body item</li></ul></body></html>\r\n"
                + "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\n"
                + "attached text\r\n--b1--\r\n";
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class,
                ViewerTestSupport.write("mail.eml", mail), "message/rfc822");
        // A non-null last loaded URL marks the point at which the mail has been read and the
        // header rows have been filled.
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        assertEquals("Alice Example <alice@example.org>", activity.binding.fromValue.getText().toString());
        assertEquals("bob@example.org", activity.binding.toValue.getText().toString());
        assertEquals("Quarterly n\u00f6tes", activity.binding.subjectValue.getText().toString());
        // The message has no Cc header, so the Cc row is expected to be hidden.
        assertEquals(View.GONE, activity.binding.cc.getVisibility());
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        // The served page is passed as the assertion message, so a failure prints the whole body.
        String served = ViewerTestSupport.serve(activity.binding.webView, url);
        assertTrue(served, served.contains("<li>html body item</li>"));
    }

    @Test
    public void anAttachmentOpensInItsViewer() throws Exception {
        // The plain-text first part is the body; only the second part carries Content-Disposition
        // attachment with a filename, and that name is what the dialog must list.
        String mail = "From: a@example.org\r\nTo: b@example.org\r\nSubject: Files\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
                + "--b1\r\nContent-Type: text/plain\r\n\r\nSee attached.\r\n"
                + "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\n"
                + "attached text\r\n--b1--\r\n";
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class,
                ViewerTestSupport.write("files.eml", mail), "message/rfc822");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        activity.binding.attachements.performClick();
        ViewerTestSupport.idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("eml_attachments_dialog");
        // The grid has no id known to the test, so it is found by a depth-first search of the
        // dialog's decor view.
        GridView grid = find(sheet.getDialog().getWindow().getDecorView(), GridView.class);
        assertEquals("notes.txt", ((TextView) find(grid.getChildAt(0), TextView.class)).getText().toString());
        // Position 0 with id 0 picks the first and only attachment.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ViewerTestSupport.idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A .txt attachment is expected to be handed to the text viewer.
        assertEquals(ViewTextActivity.class.getName(), opened.getComponent().getClassName());
        // The path comes from the intent's data URI when one is set, and otherwise from the
        // "filePath" extra. The trim lets the check pass whether or not the line break before the
        // closing boundary is kept in the saved file.
        String path = opened.getData() != null ? opened.getData().getPath() : opened.getStringExtra("filePath");
        assertEquals("attached text", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void anEmptyMailShowsNoHeadersAndAnEmptyBody() throws Exception {
        // A zero-byte file: no headers and no parts.
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class,
                ViewerTestSupport.write("empty.eml", ""), "message/rfc822");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // With no From header, that row is hidden, and with no parts the attachments button is
        // hidden too.
        assertEquals(View.GONE, activity.binding.from.getVisibility());
        assertEquals(View.GONE, activity.binding.attachements.getVisibility());
        String served = ViewerTestSupport.serve(activity.binding.webView, shadowOf(activity.binding.webView).getLastLoadedUrl());
        // An empty body is still served, as an empty pre element.
        assertTrue(served, served.contains("<pre></pre>"));
    }

    /**
     * Pre-order depth-first search: it returns the view itself if it matches, otherwise the first
     * match among the children in child order, and null when nothing in the tree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void searchHighlightsTheMatchesInTheBody() throws Exception {
        // A single text/plain part whose body repeats a word, so there is more than one match to
        // step through.
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class, ViewerTestSupport.write("find.eml",
                "From: a@example.org\r\nSubject: Find\r\nContent-Type: text/plain\r\n\r\nalpha beta alpha\r\n"), "message/rfc822");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsTheMailToThePrintSystem() throws Exception {
        // A message with only a Subject header; the file name, not the subject, is what print must
        // report.
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class, ViewerTestSupport.write("print.eml",
                "Subject: Print\r\nContent-Type: text/plain\r\n\r\nbody\r\n"), "message/rfc822");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // The body page loads, takes the reading style and says it is no longer loading.
        ViewerTestSupport.pageLoads(activity.binding.webView);
        // Robolectric's WebView runs no script, so the page's replies are supplied here: "null"
        // for the reading-style script and "true" for the ready-state check.
        ShadowPageWebView.answer(activity.binding.webView, "__officeReaderHtmlReadingStyle", "null");
        ShadowPageWebView.answer(activity.binding.webView, "document.readyState !== 'loading'", "true");
        // Tapping Print is expected to give the mail's file name through ShadowPageWebView.print.
        assertEquals("print.eml", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
