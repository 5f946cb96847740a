package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A UYAP (UDF) document opened from another app is shown as HTML and converts to DOCX; a damaged one gets a failure dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewUdfActivityTest {
    private static ViewUdfActivity open(String contentXml) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File file = new File(context.getCacheDir(), "case.udf");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(contentXml.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream");
        ViewUdfActivity activity = Robolectric.buildActivity(ViewUdfActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static final String TWO_PARAGRAPHS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><template format_id=\"1.8\">"
                + "<content><![CDATA[Page one text\nPage two text]]></content><properties/><elements resolver=\"hvl-default\">"
                + "<paragraph><content startOffset=\"0\" length=\"13\"/></paragraph>"
                + "<paragraph><content startOffset=\"14\" length=\"13\"/></paragraph></elements><styles/></template>";

    @Test
    public void paragraphsAreShownInOrderAndConvertToDocx() throws Exception {
        ViewUdfActivity activity = open(TWO_PARAGRAPHS);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.indexOf("Page one text") >= 0
                && shown.data.indexOf("Page one text") < shown.data.indexOf("Page two text"));
        // the WebView finishes the page and its line-spacing script (Robolectric's WebView runs no script)
        shadowOf(activity.binding.webView).getWebViewClient().onPageFinished(activity.binding.webView, shown.baseUrl);
        ViewerTestSupport.idle();
        System.out.println("SCRIPT: " + shadowOf(activity.binding.webView).getLastEvaluatedJavascript());
        shadowOf(activity.binding.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        ViewerTestSupport.idle();
        activity.binding.bottomButtons.convertButton.performClick();
        Dialog formats = ShadowDialog.getLatestDialog();
        android.widget.RadioGroup group = formats.findViewById(net.telrario.officereader.R.id.convert_formats);
        group.getChildAt(1).performClick();
        formats.findViewById(net.telrario.officereader.R.id.convert_confirm).performClick();
        File out = null;
        for (int i = 0; i < 10 && out == null; i++) {
            ViewerTestSupport.idle();
            File[] made = activity.conversionController.destinationDirectory().listFiles((d, n) -> n.endsWith(".docx"));
            if (made != null && made.length == 1 && !activity.conversionController.isRunning()) out = made[0];
        }
        assertNotNull(out);
        try (org.apache.poi.xwpf.usermodel.XWPFDocument docx = new org.apache.poi.xwpf.usermodel.XWPFDocument(new java.io.FileInputStream(out))) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            for (org.apache.poi.xwpf.usermodel.XWPFParagraph p : docx.getParagraphs()) if (!p.getText().isEmpty()) texts.add(p.getText());
            assertEquals(java.util.Arrays.asList("Page one text", "Page two text"), texts);
        }
    }

    @Test
    public void damagedDocumentGetsAFailureDialog() throws Exception {
        ViewUdfActivity activity = open("<template><content>unterminated");
        assertNull(shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing());
        android.widget.TextView title = dialog.findViewById(net.telrario.officereader.R.id.app_message_title);
        android.widget.TextView body = dialog.findViewById(net.telrario.officereader.R.id.app_message_body);
        assertEquals(activity.getString(net.telrario.officereader.R.string.app_name), title.getText().toString());
        assertTrue(body.getText().length() > 0);
    }
}
