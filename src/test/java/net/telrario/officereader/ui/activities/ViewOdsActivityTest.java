/*
 * Robolectric tests for the ODS viewer. Each test writes a small .ods zip into a temporary folder
 * and starts ViewOdsActivity on it. It then waits until the activity holds either a parsed
 * document or a load failure. Robolectric's WebView runs no script, so the success test plays the
 * page's part: it fires onPageFinished itself, reads cells back through the object registered as
 * "OdsBridge", and reports readiness through a SpreadsheetReadyCallback. The error tests read the
 * text placed in odsError, and the thumbnail test drives OdsThumbnail.render directly with a
 * cancel signal.
 */
package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.OdsJsBridge;

/**
 * The ODS viewer: the file is read, the bundled page is asked to open its sheets and the bridge
 * hands the page the cells. The host's WebView runs no page, so the test answers in its place.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewOdsActivityTest {
    /**
     * The wait ends on either outcome, document set or loadFailed true, so the helper serves the
     * damaged-file test as well as the success test.
     */
    private static ViewOdsActivity open(File ods) throws InterruptedException {
        ViewOdsActivity activity = ViewerTestSupport.start(ViewOdsActivity.class, ods, "application/vnd.oasis.opendocument.spreadsheet");
        ViewerTestSupport.idleUntil(() -> activity.document != null || activity.loadFailed);
        return activity;
    }

    /**
     * Expected as the WebView's last loaded URL, and passed back to onPageFinished so the client
     * sees the URL it asked for.
     */
    private static final String PAGE = "file:///android_asset/ods_viewer/index.html";

    /**
     * A JUnit rule that gives each test a fresh folder and deletes it afterwards, so files with
     * the same name never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An .ods file whose one spreadsheet holds the given tables. */
    private File spreadsheet(String name, String tables) throws Exception {
        // The archive has only a mimetype entry and content.xml, with no manifest. The tables
        // argument is raw table:table markup placed straight inside office:spreadsheet. Each
        // putNextEntry closes the previous entry, and closing the stream finishes the archive.
        File ods = folder.newFile(name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ods))) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/vnd.oasis.opendocument.spreadsheet".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(("<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                    + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\">"
                    + "<office:body><office:spreadsheet>" + tables
                    + "</office:spreadsheet></office:body></office:document-content>").getBytes(StandardCharsets.UTF_8));
        }
        return ods;
    }

    @Test
    public void opensSheetsThroughThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File ods = spreadsheet("book.ods", "<table:table table:name=\"Sales\"><table:table-row>"
                + "<table:table-cell><text:p>Item</text:p></table:table-cell>"
                + "<table:table-cell office:value-type=\"float\" office:value=\"4.5\"><text:p>4.5</text:p></table:table-cell>"
                + "</table:table-row></table:table><table:table table:name=\"Notes\"/>");
        ViewOdsActivity activity = open(ods);
        ShadowWebView web = shadowOf(activity.binding.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        // Finishing the page load is what makes the activity evaluate a script that calls
        // window.odsOpen and names both sheets, Sales and Notes.
        web.getWebViewClient().onPageFinished(activity.binding.webView, PAGE);
        String script = web.getLastEvaluatedJavascript();
        assertTrue(script, script.contains("window.odsOpen") && script.contains("Sales") && script.contains("Notes"));
        OdsJsBridge bridge = (OdsJsBridge) web.getJavascriptInterface("OdsBridge");
        // The one row comes back as a JSON array of string rows, and the float cell is given as
        // its text "4.5".
        assertEquals("[[\"Item\",\"4.5\"]]", bridge.cells(0, 0, 0, 64, 24));
        // Answering "true", as the page would, is expected to set documentReady and make the
        // WebView visible.
        new SpreadsheetReadyCallback(activity).onReceiveValue("true");
        assertTrue(activity.documentReady);
        assertEquals(View.VISIBLE, activity.binding.webView.getVisibility());
        // The bundled grid.js must define window.odsOpen, the function named in the script the
        // activity sends.
        try (java.io.InputStream page = context.getAssets().open("ods_viewer/grid.js")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.odsOpen"));
        }
    }

    @Test
    public void damagedFileShowsTheLoadError() throws Exception {
        // Plain ASCII text is not a zip archive, so loading fails and odsError shows
        // err_msg_load_file.
        File ods = folder.newFile("broken.ods");
        java.nio.file.Files.write(ods.toPath(), "not a zip archive".getBytes(StandardCharsets.US_ASCII));
        ViewOdsActivity activity = open(ods);
        assertTrue(activity.loadFailed);
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_load_file), activity.binding.odsError.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.odsError.getVisibility());
        // a manifest that declares content.xml encrypted: the password message
        File locked = folder.newFile("locked.ods");
        // This manifest marks content.xml with an empty encryption-data element, and the entry
        // itself holds 64 zero bytes; the test expects ods_viewer_encrypted rather than the
        // generic load error.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(locked))) {
            zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
            zip.write(("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                    + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.spreadsheet\"/>"
                    + "<manifest:file-entry manifest:full-path=\"content.xml\"><manifest:encryption-data/></manifest:file-entry>"
                    + "</manifest:manifest>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(new byte[64]);
        }
        activity = open(locked);
        assertEquals(activity.getString(net.telrario.officereader.R.string.ods_viewer_encrypted), activity.binding.odsError.getText().toString());
    }

    @Test
    public void thumbnailIsDrawnUnlessTheTaskIsCancelled() throws Exception {
        File ods = spreadsheet("thumb.ods", "<table:table table:name=\"Sales\"><table:table-row>"
                + "<table:table-cell><text:p>Item</text:p></table:table-cell></table:table-row></table:table>");
        // the thumbnail task's signal answers whether it was cancelled
        assertNotNull(net.telrario.officereader.ods.OdsThumbnail.render(ods, 320, () -> false));
        // The third argument is polled as the cancel signal: when it answers false render returns
        // a thumbnail, and when it answers true render returns null.
        assertNull(net.telrario.officereader.ods.OdsThumbnail.render(ods, 320, () -> true));
    }
}
