package net.telrario.officereader.ui.activities;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ReaderScriptBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPgnActivityTest {

    @Test
    public void loadsThePgnPageWithTheGame() throws Exception {
        File file = ViewerTestSupport.write("game.pgn",
                "[Event \"Casual\"]\n[White \"Alice\"]\n[Black \"Bob\"]\n\n1. e4 e5 2. Nf3 Nc6 1-0\n");
        ViewPgnActivity activity = ViewerTestSupport.open(ViewPgnActivity.class, file, "application/x-chess-pgn");
        Uri page = Uri.parse(shadowOf(activity.binding.webView).getLastLoadedUrl());
        assertEquals("/android_asset/pgn_viewer/index.html", page.getPath());
        assertEquals(Uri.fromFile(file).toString(), page.getQueryParameter("file"));
        assertEquals(String.valueOf(activity.loadGeneration), page.getQueryParameter("generation"));
        try (InputStream in = activity.getAssets().open("pgn_viewer/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("window.pgnSetNightMode") && html.contains("bridge.onReady(q.get('generation'))"));
        }
    }

    @Test
    public void aGameThePageCannotReadClosesTheViewerWithAMessage() throws Exception {
        ViewPgnActivity activity = ViewerTestSupport.open(ViewPgnActivity.class,
                ViewerTestSupport.write("illegal.pgn", "1. Ke5 e5\n"), "application/x-chess-pgn");
        // The page's parser throws on the illegal first move and reports it through its bridge.
        ((ReaderScriptBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onFailed("Illegal move Ke5");
        ViewerTestSupport.idle();
        assertEquals(activity.getString(R.string.err_msg_load_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
