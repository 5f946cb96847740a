package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ToastUtils;
import org.robolectric.shadows.ShadowWebView;

/** An ODF text opened from another app is shown as HTML with its reading settings and more sheet; an encrypted one opens with its password only; a damaged one is refused with a message. */
@RunWith(RobolectricTestRunner.class)
public class ViewOdfActivityTest {
    private static ViewOdfActivity open(File file) throws Exception {
        return ViewerTestSupport.open(ViewOdfActivity.class, file, "application/vnd.oasis.opendocument.text");
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static File odt(String name, String manifestEntries) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/vnd.oasis.opendocument.text");
            put(zip, "META-INF/manifest.xml", "<?xml version=\"1.0\"?><manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                    + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
                    + manifestEntries + "</manifest:manifest>");
            put(zip, "content.xml", "<?xml version=\"1.0\"?><office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                    + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\"><office:body><office:text>"
                    + "<text:h text:outline-level=\"1\">Chapter One</text:h><text:p>First paragraph.</text:p>"
                    + "<text:h text:outline-level=\"1\">Chapter Two</text:h><text:p>Second paragraph.</text:p></office:text></office:body></office:document-content>");
        }
        return file;
    }

    @Test
    public void textDocumentIsShownWithReadingSettingsAndMore() throws Exception {
        File file = odt("text.odt", "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>");
        ViewOdfActivity activity = open(file);
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL();
        assertTrue(shown.data, shown.data.contains("Chapter One") && shown.data.contains("Second paragraph."));
        assertTrue(shown.data.indexOf("Chapter One") < shown.data.indexOf("Chapter Two"));
        activity.binding.bottomButtons.viewMenuButton.performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings") != null);
        activity.binding.bottomButtons.moreButton.performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("odf_more") != null);
    }

    @Test
    public void searchShowsTheHitsThePageCounts() throws Exception {
        ViewOdfActivity activity = open(odt("find.odt", "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"));
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        com.ferfalk.simplesearchview.SimpleSearchView search = activity.binding.appbar.searchview;
        search.showSearch(true);
        search.setQuery("paragraph", false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertTrue(shadowOf(activity.binding.webView).getLastEvaluatedJavascript().contains("(\"paragraph\")"));
        shadowOf(activity.binding.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"current\":1,\"count\":2}");
        assertTrue(ViewerTestSupport.texts(search).contains("1 / 2"));
    }

    /** Left and opened again, a text comes back where it was read. */
    @Test
    public void reopenedTextReturnsToWhereItWasLeft() throws Exception {
        File file = odt("long.odt", "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>");
        org.robolectric.android.controller.ActivityController<ViewOdfActivity> first =
                org.robolectric.Robolectric.buildActivity(ViewOdfActivity.class, open(file).getIntent()).setup();
        ViewerTestSupport.idleUntil(() -> first.get().documentReady);
        first.get().binding.webView.scrollTo(0, 300);
        first.pause().stop().destroy();
        ViewOdfActivity again = open(file);
        ViewerTestSupport.idleUntil(() -> again.documentReady);
        assertTrue(again.documentReady);
        assertEquals(300, again.binding.webView.getScrollY());
    }

    /** content.xml encrypted as ODF 1.2 does it: raw deflate, AES-256-CBC, key PBKDF2-HMAC-SHA1(SHA-256(password)), SHA-256/1K checksum. */
    private static File encryptedOdt(String name, String password, String content) throws Exception {
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
        byte[] plain = content.getBytes(StandardCharsets.UTF_8);
        deflater.setInput(plain);
        deflater.finish();
        java.io.ByteArrayOutputStream deflated = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) deflated.write(buffer, 0, deflater.deflate(buffer));
        byte[] salt = new byte[16], iv = new byte[16];
        new java.util.Random(7).nextBytes(salt);
        new java.util.Random(8).nextBytes(iv);
        byte[] startKey = java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(startKey, "HmacSHA1"));
        byte[] key = new byte[32];
        for (int block = 1, done = 0; done < 32; block++) {
            byte[] u = mac.doFinal(java.nio.ByteBuffer.allocate(salt.length + 4).put(salt).putInt(block).array());
            byte[] t = u.clone();
            for (int i = 1; i < 1000; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++) t[j] ^= u[j];
            }
            System.arraycopy(t, 0, key, done, Math.min(20, 32 - done));
            done += 20;
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(deflated.toByteArray());
        byte[] checksum = java.security.MessageDigest.getInstance("SHA-256").digest(java.util.Arrays.copyOf(deflated.toByteArray(), Math.min(1024, deflated.size())));
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/vnd.oasis.opendocument.text");
            put(zip, "META-INF/manifest.xml", "<?xml version=\"1.0\"?><manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                    + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
                    + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\" manifest:size=\"" + plain.length + "\">"
                    + "<manifest:encryption-data manifest:checksum-type=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k\" manifest:checksum=\"" + b64.encodeToString(checksum) + "\">"
                    + "<manifest:algorithm manifest:algorithm-name=\"http://www.w3.org/2001/04/xmlenc#aes256-cbc\" manifest:initialisation-vector=\"" + b64.encodeToString(iv) + "\"/>"
                    + "<manifest:start-key-generation manifest:start-key-generation-name=\"http://www.w3.org/2000/09/xmldsig#sha256\" manifest:key-size=\"32\"/>"
                    + "<manifest:key-derivation manifest:key-derivation-name=\"PBKDF2\" manifest:key-size=\"32\" manifest:iteration-count=\"1000\" manifest:salt=\"" + b64.encodeToString(salt) + "\"/>"
                    + "</manifest:encryption-data></manifest:file-entry></manifest:manifest>");
            ZipEntry entry = new ZipEntry("content.xml");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(sealed.length);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(sealed);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(sealed);
            zip.closeEntry();
        }
        return file;
    }

    private static void submit(ViewOdfActivity activity, String password) throws Exception {
        activity.passwordDialog.editText.setText(password);
        activity.passwordDialog.confirmButton.performClick();
        for (int i = 0; i < 4; i++) ViewerTestSupport.idle();
    }

    @Test
    public void encryptedDocumentOpensWithItsPasswordAndRefusesAWrongOne() throws Exception {
        ViewOdfActivity activity = open(encryptedOdt("locked.odt", "s3cret", "<?xml version=\"1.0\"?><office:document-content"
                + " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\">"
                + "<office:body><office:text><text:p>Hidden words.</text:p></office:text></office:body></office:document-content>"));
        ViewerTestSupport.idleUntil(() -> activity.passwordDialog != null && activity.passwordDialog.isShowing());
        assertNull(shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL());
        submit(activity, "wrong");
        ViewerTestSupport.idleUntil(() -> activity.passwordDialog.inputLayout.getError() != null);
        assertTrue(activity.passwordDialog.isShowing());
        assertEquals(activity.getString(R.string.msg_password_incorrect), String.valueOf(activity.passwordDialog.inputLayout.getError()));
        submit(activity, "s3cret");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL();
        assertTrue(String.valueOf(shown), shown != null && shown.data.contains("Hidden words."));
        // The prompt held the screen's orientation while it showed; closed, it lets it go.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void damagedFileIsRefused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.odt");
        Files.write(file.toPath(), "PK\u0003\u0004 not really a zip".getBytes(StandardCharsets.ISO_8859_1));
        ToastUtils.currentMessage = null;
        ViewOdfActivity activity = open(file);
        ViewerTestSupport.idleUntil(activity::isFinishing);
        assertNull(shadowOf(activity.binding.webView).getLastLoadDataWithBaseURL());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.err_msg_open_failed), ToastUtils.currentMessage);
    }
}
