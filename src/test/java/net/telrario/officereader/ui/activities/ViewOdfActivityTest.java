package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telrario.officereader.R;
import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import unnamed.ToastUtils;
import org.robolectric.shadows.ShadowWebView;

/** An ODF text opened from another app is shown as HTML; a damaged one is refused with a message. */
@RunWith(RobolectricTestRunner.class)
public class ViewOdfActivityTest {
    private static ViewOdfActivity open(File file) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.oasis.opendocument.text");
        ViewOdfActivity activity = Robolectric.buildActivity(ViewOdfActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void textDocumentIsShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.odt");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/vnd.oasis.opendocument.text");
            put(zip, "META-INF/manifest.xml", "<?xml version=\"1.0\"?><manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                    + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
                    + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>");
            put(zip, "content.xml", "<?xml version=\"1.0\"?><office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                    + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"><office:body><office:text>"
                    + "<text:h text:outline-level=\"1\">Chapter One</text:h><text:p>First paragraph.</text:p>"
                    + "<text:h text:outline-level=\"1\">Chapter Two</text:h><text:p>Second paragraph.</text:p></office:text></office:body></office:document-content>");
        }
        ViewOdfActivity activity = open(file);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("Chapter One") && shown.data.contains("Second paragraph."));
        assertTrue(shown.data.indexOf("Chapter One") < shown.data.indexOf("Chapter Two"));
    }

    @Test
    public void damagedFileIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.odt");
        Files.write(file.toPath(), "PK\u0003\u0004 not really a zip".getBytes(StandardCharsets.ISO_8859_1));
        ViewOdfActivity activity = open(file);
        assertNull(shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.err_msg_open_failed), ToastUtils.currentMessage);
    }
}
