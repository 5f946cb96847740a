package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.JtdNativeBridge;

/** A JTD file goes to the reader page, whose messages set the pages or fail the load; a damaged file gets a failure dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewJtdActivityTest {
    private static final String PAGE = "https://jtd.reader.invalid/viewer/index.html";

    private static void assertFailureDialog(ViewJtdActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        android.widget.TextView body = dialog.findViewById(R.id.app_message_body);
        assertEquals(activity.getString(R.string.err_msg_load_file), body.getText().toString());
    }

    @Test
    public void documentIsServedToTheReaderPageAndItsMessagesAreApplied() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (POIFSFileSystem fs = new POIFSFileSystem()) {
            fs.createDocument(new ByteArrayInputStream(("SsmgV.01" + "x".repeat(600)).getBytes(StandardCharsets.US_ASCII)), "DocumentText");
            fs.writeFilesystem(bytes);
        }
        File file = ViewerTestSupport.write("letter.jtd", bytes.toByteArray());
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, file, "application/x-js-taro");
        WebView webView = activity.binding.webView;
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertTrue(ViewerTestSupport.serve(webView, PAGE).startsWith("200\n<!doctype html>"));
        String token = activity.documentSession.getToken();
        String input = ViewerTestSupport.serve(webView, "https://jtd.reader.invalid/document/" + token + "/input");
        assertTrue(input.startsWith("200\n") && input.contains("SsmgV.01"));
        for (String refused : new String[] {"document/other/input", "viewer/secret.js", "viewer/index.html?x=1", "document/" + token + "/input#top"}) {
            assertTrue(refused, ViewerTestSupport.serve(webView, "https://jtd.reader.invalid/" + refused).startsWith("403"));
        }

        JtdNativeBridge bridge = (JtdNativeBridge) shadowOf(webView).getJavascriptInterface("JtdNative");
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"ready\",\"pages\":2,\"page\":1}");
        ViewerTestSupport.idle();
        assertEquals(2, activity.pageCount);
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"page\",\"pages\":2,\"page\":3}");
        bridge.postMessage("{\"session\":\"stale\",\"type\":\"failed\",\"reason\":\"parse\"}");
        ViewerTestSupport.idle();
        assertEquals(1, activity.currentPage);
        assertEquals("none", activity.failureReason);
        bridge.postMessage("{\"session\":\"" + token + "\",\"type\":\"failed\",\"reason\":\"made-up\"}");
        ViewerTestSupport.idle();
        assertEquals("parse", activity.failureReason);
        assertFailureDialog(activity);
    }

    @Test
    public void damagedFileGetsAFailureDialog() throws Exception {
        File file = ViewerTestSupport.write("broken.jtd", "not an Ichitaro document".repeat(40));
        ViewJtdActivity activity = ViewerTestSupport.open(ViewJtdActivity.class, file, "application/x-js-taro");
        assertEquals(null, activity.documentSession);
        assertFailureDialog(activity);
    }
}
