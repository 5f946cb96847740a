/*
 * Tests the code viewer's XML-to-JSON conversion by reading the file it writes. The convert helper
 * writes the content into a new external directory and launches ViewCodeActivity on it. It waits
 * for the WebView to get a URL and fires onPageFinished by hand, then picks option 1 of the
 * convert choices. Next it polls StructuredTextConverter.runningTasks until the viewer's entry
 * disappears. It returns the text of the first Converted Files entry whose name starts with the
 * source's base name, or null. The static viewer field carries the activity out of convert so that
 * a test can read its strings and toasts afterwards.
 */
package net.telrario.officereader.converters;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.ConvertOptionSelectListener;
import net.telrario.officereader.ui.activities.ViewCodeActivity;
import net.telrario.officereader.ui.activities.ViewerTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XmlToJsonConverterTest {

    /** Converts the file from the code viewer's convert dialog (option 1); returns the converted text, or null. */
    static ViewCodeActivity viewer;

    /**
     * The name must contain a dot, because the base name is cut at the last one. For example,
     * books.xml gives "books", and any converted file starting with "books" is accepted.
     */
    static String convert(String name, String content) throws Exception {
        File file = new File(ShadowEnvironment.addExternalDir("sdcard"), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        viewer = Robolectric.buildActivity(ViewCodeActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                        .setClass(RuntimeEnvironment.getApplication(), ViewCodeActivity.class)).setup().get();
        android.webkit.WebView web = viewer.binding.webView;
        // The file is read off the main thread and then loaded into the page (30 s at most).
        for (int i = 0; i < 1500 && shadowOf(web).getLastLoadedUrl() == null; i++) ViewerTestSupport.idle(20);
        // Robolectric's WebView does not run page loads, so the client's onPageFinished is called
        // directly with the last loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Choice 1 goes straight to the listener instead of tapping a row in the dialog.
        new ConvertOptionSelectListener(viewer, (byte) 0).accept(1);
        // The conversion runs off the main thread; it is done once its entry is gone (30 s at most).
        for (int i = 0; i < 1500 && StructuredTextConverter.runningTasks.containsKey(viewer); i++) ViewerTestSupport.idle(20);
        File dir = new File(Environment.getExternalStorageDirectory(), "Office Reader/Converted Files");
        String base = name.substring(0, name.lastIndexOf('.'));
        File[] out = dir.listFiles((d, n) -> n.startsWith(base));
        // listFiles returns null when the folder does not exist. That case and an empty listing
        // both give null, meaning no output was written.
        return out == null || out.length == 0 ? null : new String(Files.readAllBytes(out[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void xmlBecomesJsonWithRepeatedElementsAsArrays() throws Exception {
        String json = convert("books.xml", "<?xml version=\"1.0\"?><books><book id=\"1\">Alpha</book>"
                + "<book id=\"2\"><title>Beta</title></book></books>");
        // Expected shape: repeated book elements become one array, attributes become keys, and
        // text beside attributes is stored under "content".
        JSONArray books = new JSONObject(json).getJSONObject("books").getJSONArray("book");
        assertEquals(2, books.length());
        assertEquals("1", books.getJSONObject(0).getString("id"));
        assertEquals("Alpha", books.getJSONObject(0).getString("content"));
        assertEquals("Beta", books.getJSONObject(1).getString("title"));
    }

    @Test
    public void malformedXmlLeavesNoFileAndSaysSo() throws Exception {
        // The book element is never closed, so parsing fails. The test expects no output file and
        // the convert error toast.
        assertNull(convert("broken.xml", "<books><book></books>"));
        assertEquals(viewer.getString(R.string.msg_convert_file_err), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
