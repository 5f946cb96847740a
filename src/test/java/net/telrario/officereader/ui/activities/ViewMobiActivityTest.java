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

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.telrario.officereader.ui.activities.epub.WebFragment;
import net.telrario.officereader.utils.ViewerActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A PalmDOC/MOBI book opened from another app: its text is shown as e-book pages; a damaged one gets a message. */
@RunWith(RobolectricTestRunner.class)
public class ViewMobiActivityTest {
    /** A PalmDOC database: header, record table, record 0 (uncompressed, one text record), the text. */
    private static byte[] mobi(String html) throws Exception {
        byte[] text = html.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(java.util.Arrays.copyOf("Test_Book".getBytes(StandardCharsets.US_ASCII), 32));
        out.write(new byte[28]);
        out.writeBytes("TEXtREAd");
        out.write(new byte[8]);
        out.writeShort(2);
        int first = 78 + 16 + 2;
        out.writeInt(first);
        out.writeInt(0);
        out.writeInt(first + 16);
        out.writeInt(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(0);
        out.writeInt(text.length);
        out.writeShort(1);
        out.writeShort(4096);
        out.writeInt(0);
        out.write(text);
        return bytes.toByteArray();
    }

    @Test
    public void textIsShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        File file = new File(context.getCacheDir(), "book.mobi");
        Files.write(file.toPath(), mobi("<html><body><h1>Chapter One</h1><p>First text.</p><mbp:pagebreak/>"
                + "<h1>Chapter Two</h1><p>Second text.</p></body></html>"));
        Intent intent = ViewerActivityUtils.resolveViewerIntent(context, file.getName())
                .setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/x-mobipocket-ebook");
        ViewMobiActivity activity = Robolectric.buildActivity(ViewMobiActivity.class, intent).setup().get();
        WebView page = null;
        for (int i = 0; i < 150 && (page == null || shadowOf(page).getLastLoadDataWithBaseURL() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof WebFragment && ((WebFragment) f).pageIndex == 0) page = ((WebFragment) f).webView;
            }
        }
        assertEquals(2, activity.pagerAdapter.getItemCount());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Chapter One") && !html.contains("Chapter Two"));
    }

    @Test
    public void damagedBookGetsAMessage() throws Exception {
        byte[] torn = java.util.Arrays.copyOf(mobi("<html><body><p>Lost.</p></body></html>"), 90);
        ViewMobiActivity activity = ViewerTestSupport.open(ViewMobiActivity.class, ViewerTestSupport.write("torn.mobi", torn), "application/x-mobipocket-ebook");
        for (int i = 0; i < 3; i++) ViewerTestSupport.idle();
        org.junit.Assert.assertNull(activity.pagerAdapter);
        com.google.android.material.snackbar.Snackbar.SnackbarLayout bar = findBar(activity.getWindow().getDecorView());
        assertEquals(activity.getString(net.telrario.officereader.R.string.err_msg_open_failed),
                ((android.widget.TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    private static com.google.android.material.snackbar.Snackbar.SnackbarLayout findBar(android.view.View view) {
        if (view instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) return (com.google.android.material.snackbar.Snackbar.SnackbarLayout) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.google.android.material.snackbar.Snackbar.SnackbarLayout found = findBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
