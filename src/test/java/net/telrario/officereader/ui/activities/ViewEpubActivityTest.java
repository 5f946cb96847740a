package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** An EPUB opened from another app: its chapters become pages, the first one shown in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class ViewEpubActivityTest {
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String chapter(String title) {
        return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>Text of " + title + ".</p></body></html>";
    }

    @Test
    public void chaptersOpenAsPages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File file = new File(context.getCacheDir(), "book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title><dc:identifier id=\"id\">t1</dc:identifier></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/c1.xhtml", chapter("Chapter One"));
            put(zip, "OEBPS/c2.xhtml", chapter("Chapter Two"));
        }
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/epub+zip");
        ViewEpubActivity activity = Robolectric.buildActivity(ViewEpubActivity.class, intent).setup().get();
        WebView page = null;
        for (int i = 0; i < 100 && (page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof WebFragment && ((WebFragment) f).pageIndex == 0) page = ((WebFragment) f).webView;
            }
        }
        assertEquals(2, activity.pagerAdapter.getItemCount());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Chapter One</h1>"));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().baseUrl, shadowOf(page).getLastLoadDataWithBaseURL().baseUrl.endsWith("/document/OEBPS/c1.xhtml"));
    }
}
