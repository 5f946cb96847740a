/*
 * Robolectric tests of the UDF viewer. Each test builds a minimal .udf file, a zip whose only
 * entry is content.xml, and opens it with the type application/octet-stream. start() asserts that
 * the viewer picked for that file name is ViewUdfActivity. A document that reads correctly is
 * shown as HTML through loadDataWithBaseURL, which the shadow WebView records. The shadow runs
 * neither pages nor scripts, so finish() plays the page-finished callback and the script's answer
 * by hand. The tests cover paragraph order with conversion to DOCX, the loading view with night
 * mode, and a damaged document.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** A UYAP (UDF) document opened from another app is shown as HTML and converts to DOCX; a damaged one gets a failure dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewUdfActivityTest {
    /**
     * Every call overwrites the same case.udf in the cache directory.
     */
    private static ViewUdfActivity open(String contentXml) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "case.udf");
        // try-with-resources closes the zip, which writes its central directory, before the viewer
        // reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(contentXml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return ViewerTestSupport.open(ViewUdfActivity.class, file, "application/octet-stream");
    }

    /**
     * The paragraphs point into the CDATA text by offset and length. Offset 0 with length 13 gives
     * "Page one text". Offset 14 skips the newline at 13, and length 13 then gives "Page two
     * text".
     */
    private static final String TWO_PARAGRAPHS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><template format_id=\"1.8\">"
                + "<content><![CDATA[Page one text\nPage two text]]></content><properties/><elements resolver=\"hvl-default\">"
                + "<paragraph><content startOffset=\"0\" length=\"13\"/></paragraph>"
                + "<paragraph><content startOffset=\"14\" length=\"13\"/></paragraph></elements><styles/></template>";

    @Test
    public void paragraphsAreShownInOrderAndConvertToDocx() throws Exception {
        ViewUdfActivity activity = open(TWO_PARAGRAPHS);
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL();
        // Both texts must be present, with the first one earlier in the HTML. The HTML itself is
        // the failure message.
        assertTrue(shown.data, shown.data.indexOf("Page one text") >= 0
                && shown.data.indexOf("Page one text") < shown.data.indexOf("Page two text"));
        // Convert is tapped only after finish() has played the page's load and its script answer.
        finish(activity);
        activity.binding.bottomButtons.convertButton.performClick();
        Dialog formats = ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = formats.findViewById(net.telrario.officereader.R.id.convert_formats);
        // Child 1 of the format group is the choice that the loop below expects to produce a .docx
        // file.
        group.getChildAt(1).performClick();
        formats.findViewById(net.telrario.officereader.R.id.convert_confirm).performClick();
        File out = null;
        // This runs up to 30 rounds of about a second each. It stops once exactly one .docx exists
        // and the controller is no longer running, so a file still being written is not read.
        for (int i = 0; i < 30 && out == null; i++) {
            ViewerTestSupport.idle();
            File[] made = activity.conversionController.destinationDirectory().listFiles((d, n) -> n.endsWith(".docx"));
            if (made != null && made.length == 1 && !activity.conversionController.isRunning()) out = made[0];
        }
        assertNotNull(out);
        try (org.apache.poi.xwpf.usermodel.XWPFDocument docx = new org.apache.poi.xwpf.usermodel.XWPFDocument(new java.io.FileInputStream(out))) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            // Empty paragraphs are skipped, so only the text paragraphs are compared, in order.
            for (org.apache.poi.xwpf.usermodel.XWPFParagraph p : docx.getParagraphs()) if (!p.getText().isEmpty()) texts.add(p.getText());
            assertEquals(java.util.Arrays.asList("Page one text", "Page two text"), texts);
        }
    }

    /** The WebView finishes the page and its line-spacing script (Robolectric's WebView runs no script). */
    private static void finish(ViewUdfActivity activity) throws Exception {
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        // onPageFinished is called with the base URL that the viewer loaded the HTML with.
        shadowOf(activity.binding.webView).getWebViewClient().onPageFinished(activity.binding.webView, shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL().baseUrl);
        ViewerTestSupport.idle();
        // The line-spacing script's callback receives "null", as a page would answer.
        shadowOf(activity.binding.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        ViewerTestSupport.idle();
    }

    @Test
    public void loadedDocumentLeavesTheLoadingViewAndKeepsNightModeFromReadingSettings() throws Exception {
        ViewUdfActivity activity = open(TWO_PARAGRAPHS);
        finish(activity);
        // Once the page and script have finished, the loading view must be hidden.
        assertEquals(android.view.View.GONE, activity.findViewById(net.telrario.officereader.R.id.loading_layout).getVisibility());
        activity.binding.bottomButtons.viewMenuButton.performClick();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings");
        sheet.getDialog().findViewById(net.telrario.officereader.R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        assertTrue(activity.isReadingNightMode());
    }

    @Test
    public void damagedDocumentGetsAFailureDialog() throws Exception {
        // The XML is cut off, so parsing fails.
        ViewUdfActivity activity = open("<template><content>unterminated");
        ViewerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A failed document must load nothing into the WebView.
        assertNull(shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing());
        android.widget.TextView title = dialog.findViewById(net.telrario.officereader.R.id.app_message_title);
        android.widget.TextView body = dialog.findViewById(net.telrario.officereader.R.id.app_message_body);
        // The dialog's title is the app name, and its body must carry some message.
        assertEquals(activity.getString(net.telrario.officereader.R.string.app_name), title.getText().toString());
        assertTrue(body.getText().length() > 0);
    }
}
