package net.telrario.officereader.ui.activities;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewEmailEmlActivityTest {

    @Test
    public void showsTheHeadersAndTheHtmlBody() throws Exception {
        String mail = "From: Alice Example <alice@example.org>\r\nTo: bob@example.org\r\n"
                + "Subject: =?UTF-8?B?UXVhcnRlcmx5IG7DtnRlcw==?=\r\nDate: Tue, 15 Dec 2026 10:00:00 +0000\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
                + "--b1\r\nContent-Type: text/html; charset=utf-8\r\n\r\n"
                + "<html><body><p>Hello Bob,</p><ul><li>html body item</li></ul></body></html>\r\n"
                + "--b1\r\nContent-Type: text/plain\r\nContent-Disposition: attachment; filename=\"notes.txt\"\r\n\r\n"
                + "attached text\r\n--b1--\r\n";
        ViewEmailEmlActivity activity = ViewerTestSupport.open(ViewEmailEmlActivity.class,
                ViewerTestSupport.write("mail.eml", mail), "message/rfc822");
        assertEquals("Alice Example <alice@example.org>", activity.binding.fromValue.getText().toString());
        assertEquals("bob@example.org", activity.binding.toValue.getText().toString());
        assertEquals("Quarterly n\u00f6tes", activity.binding.subjectValue.getText().toString());
        assertEquals(View.GONE, activity.binding.cc.getVisibility());
        String url = shadowOf(activity.binding.webView).getLastLoadedUrl();
        String served = ViewerTestSupport.serve(activity.binding.webView, url);
        assertTrue(served, served.contains("<li>html body item</li>"));
    }
}
