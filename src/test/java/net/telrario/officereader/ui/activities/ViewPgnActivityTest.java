/*
 * Tests the PGN viewer, which loads the bundled page pgn_viewer/index.html in a WebView with the
 * game file's URI and a load generation in its query. The page reports back through a JavaScript
 * interface registered as "ThumbnailReadyBridge"; the tests call its onReady or onFailed
 * themselves, as the page's script would, and answer pending scripts through ViewerTestSupport.
 * Once a game counts as drawn, reading settings, search and print are checked through the scripts
 * the viewer sends and the state it keeps.
 */
package net.telrario.officereader.ui.activities;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.telrario.officereader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.ReaderScriptBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewPgnActivityTest {

    @Test
    public void loadsThePgnPageWithTheGame() throws Exception {
        // A short legal game with headers; this test checks only how the viewer loads the page.
        File file = ViewerTestSupport.write("game.pgn",
                "[Event \"Casual\"]\n[White \"Alice\"]\n[Black \"Bob\"]\n\n1. e4 e5 2. Nf3 Nc6 1-0\n");
        ViewPgnActivity activity = ViewerTestSupport.open(ViewPgnActivity.class, file, "application/x-chess-pgn");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        Uri page = Uri.parse(shadowOf(activity.binding.webView).getLastLoadedUrl());
        assertEquals("/android_asset/pgn_viewer/index.html", page.getPath());
        assertEquals(Uri.fromFile(file).toString(), page.getQueryParameter("file"));
        // The generation in the URL is the value the page passes back to bridge.onReady, which
        // openDrawn copies from loadGeneration.
        assertEquals(String.valueOf(activity.loadGeneration), page.getQueryParameter("generation"));
        try (InputStream in = activity.getAssets().open("pgn_viewer/index.html")) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The bundled page must define the night-mode function the viewer calls and report
            // readiness with the generation read from its own query.
            assertTrue(html.contains("window.pgnSetNightMode") && html.contains("bridge.onReady(q.get('generation'))"));
        }
    }

    @Test
    public void aGameThePageCannotReadClosesTheViewerWithAMessage() throws Exception {
        ViewPgnActivity activity = ViewerTestSupport.open(ViewPgnActivity.class,
                ViewerTestSupport.write("illegal.pgn", "1. Ke5 e5\n"), "application/x-chess-pgn");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        // The page's parser throws on the illegal first move and reports it through its bridge.
        ((ReaderScriptBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onFailed("Illegal move Ke5");
        ViewerTestSupport.idle();
        // On failure the viewer shows the generic load-error toast and finishes itself.
        assertEquals(activity.getString(R.string.err_msg_load_file), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void readingSettingsTurnThePageNightAndEnlargeItsText() throws Exception {
        ViewPgnActivity activity = openDrawn("night.pgn");
        // The font size before the change, compared with the size after it.
        int size = activity.readingPreferences.getFontSize();
        View sheet = ViewerTestSupport.readingSettings(activity, activity.binding.bottomButtons.viewMenuButton);
        sheet.findViewById(R.id.md_reading_night).performClick();
        ViewerTestSupport.idle();
        // Night mode reaches the page as an evaluated script and is remembered for this file's
        // path.
        String script = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("pgnSetNightMode(true)"));
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        sheet.findViewById(R.id.md_font_increase).performClick();
        ViewerTestSupport.idle();
        assertTrue(activity.readingPreferences.getFontSize() > size);
        script = shadowOf(activity.binding.webView).getLastEvaluatedJavascript();
        // The new font size must be the first argument of the reading-style script.
        assertTrue(script, script.contains("pgnSetReadingStyle(" + activity.readingPreferences.getFontSize() + ","));
    }

    @Test
    public void searchHighlightsTheMatchesOnThePage() throws Exception {
        ViewPgnActivity activity = openDrawn("find.pgn");
        ViewerTestSupport.searchStepsThroughMatches(activity.binding.appbar.searchview, activity.binding.webView);
    }

    /** A game whose page has drawn it and taken the viewer's reading style. */
    private static ViewPgnActivity openDrawn(String name) throws Exception {
        // Both players are named alpha, so that word occurs twice in the file.
        ViewPgnActivity activity = ViewerTestSupport.open(ViewPgnActivity.class,
                ViewerTestSupport.write(name, "[White \"alpha\"]\n[Black \"alpha\"]\n\n1. e4 e5 *\n"), "application/x-chess-pgn");
        ViewerTestSupport.idleUntil(() -> shadowOf(activity.binding.webView).getLastLoadedUrl() != null);
        ((ReaderScriptBridge) shadowOf(activity.binding.webView).getJavascriptInterface("ThumbnailReadyBridge"))
                .onReady(String.valueOf(activity.loadGeneration));
        ViewerTestSupport.idle();
        // Answers the viewer's pending script with "null".
        ViewerTestSupport.answer(activity.binding.webView, "null");
        return activity;
    }

    /**
     * Only this test of the class installs ShadowPageWebView.
     */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void printHandsThePageToThePrintSystem() throws Exception {
        ViewPgnActivity activity = openDrawn("print.pgn");
        // ShadowPageWebView.print, given the print button, must return the file's name.
        assertEquals("print.pgn", ShadowPageWebView.print(activity.binding.bottomButtons.printButton));
    }
}
