package net.telrario.officereader.ui.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.ferfalk.simplesearchview.SimpleSearchView;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.telrario.officereader.utils.ViewerActivityUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens files in the viewers as another app would, waits for the screen, reads its texts and what a viewer's WebView is served. */
public final class ViewerTestSupport {
    private ViewerTestSupport() {
    }

    /** The viewer the program picks for the file's name, started with an ACTION_VIEW intent (type may be null). */
    public static <T extends Activity> T start(Class<T> expected, File file, String type) {
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        Intent target = ViewerActivityUtils.resolveViewerIntent(context, file.getName());
        assertEquals(expected.getName(), target.getComponent().getClassName());
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
                .setComponent(target.getComponent());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** start(), then a second for the viewer to read the file. */
    public static <T extends Activity> T open(Class<T> expected, File file, String type) throws Exception {
        T activity = start(expected, file, type);
        idle();
        return activity;
    }

    /** The home screen as the launcher starts it, once it has settled. */
    public static MainActivity startHome() throws Exception {
        ShadowEnvironment.addExternalDir("emulated");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /** The office viewer started as another app's ACTION_VIEW would (type may be null); its controller follows it when it is recreated. */
    public static ActivityController<ViewOfficeActivity> startOffice(File file, String type) {
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
                .setClassName(RuntimeEnvironment.getApplication(), ViewOfficeActivity.class.getName());
        return Robolectric.buildActivity(ViewOfficeActivity.class, intent).setup();
    }

    /** The office viewer started as another app would, once it has read the file or shown a new dialog (30 s at most). */
    public static ViewOfficeActivity openOffice(File file, String type) throws Exception {
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewOfficeActivity activity = startOffice(file, type).get();
        for (int i = 0; i < 1500 && !activity.documentLoaded && (org.robolectric.shadows.ShadowDialog.getLatestDialog() == before
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()); i++) idle(20);
        idle(200);
        return activity;
    }

    /**
     * An unpaid user's Convert on a device with a WebView (which the host lacks): the feature sheet's
     * "Watch ad", the ads stand-in's blank ad shown and closed, then Convert again. The shared ad's
     * state is static, which Robolectric keeps between tests; a device's new process starts without it.
     */
    public static void watchAdThenConvert(BaseViewerActivity activity, View convertButton) throws Exception {
        net.telrario.officereader.global.AdmobHelper.interstitialState = net.telrario.officereader.global.AdmobHelper.InterstitialAdState.IDLE;
        net.telrario.officereader.OfficeApp.isSupportWebView = true;
        convertButton.performClick();
        idle();
        activity.interstitialDialog.findViewById(net.telrario.officereader.R.id.feature_unlock_watch).performClick();
        idle();
        android.app.Dialog ad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no ad shown", ad.isShowing() && !activity.interstitialDialog.isShowing());
        row(ad.getWindow().getDecorView(), "Close", View::isClickable).performClick();
        idle();
        assertTrue("ad not closed", !ad.isShowing());
        convertButton.performClick();
        idle();
    }

    /** The list row (the RecyclerView's child) that shows the text, or null. */
    public static View row(View view, String text) {
        return row(view, text, row -> row.getParent() instanceof androidx.recyclerview.widget.RecyclerView);
    }

    /** The first ancestor-or-self of the TextView that shows the text that isRow accepts, or null. */
    public static View row(View view, String text, java.util.function.Predicate<View> isRow) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!isRow.test(row)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text, isRow);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A Word 97 file: one piece of UTF-16 text (paragraphs end in \r), the first paragraph bold. */
    public static byte[] legacyWord(String text) throws java.io.IOException {
        java.nio.ByteBuffer main = java.nio.ByteBuffer.allocate(1536 + text.length() * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        main.putShort(0, (short) 0xA5EC).putShort(2, (short) 0xC1).putShort(6, (short) 0x409)
                .putShort(10, (short) 0x1200).putShort(12, (short) 0xBF).putShort(32, (short) 14).putShort(62, (short) 22)
                .putInt(64, main.capacity()).putInt(76, text.length()).putShort(152, (short) 0x5D);
        java.nio.ByteBuffer table = java.nio.ByteBuffer.allocate(2048).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int first = text.indexOf('\r') + 1, end = 1536 + 2 * text.length();
        table.putShort(0, (short) 18).put(64, (byte) 2).putInt(65, 16).putInt(73, text.length()).putInt(79, 1536)
                .putInt(96, 1536).putInt(100, end).putInt(104, 2);
        // fc/lcb pairs: style sheet, font table, document properties, piece table, character runs' bin table
        int[][] fcLcb = {{1, 0, 20}, {15, 32, 4}, {31, 512, 1024}, {33, 64, 21}, {12, 96, 12}};
        for (int[] f : fcLcb) main.putInt(154 + 8 * f[0], f[1]).putInt(158 + 8 * f[0], f[2]);
        // one page of character runs: the first paragraph bold (sprmCFBold), the rest plain
        main.putInt(1024, 1536).putInt(1028, 1536 + 2 * first).putInt(1032, end).put(1036, (byte) 250).put(1535, (byte) 2)
                .put(1524, (byte) 3).put(1525, (byte) 0x35).put(1526, (byte) 0x08).put(1527, (byte) 1);
        for (int i = 0; i < text.length(); i++) main.putChar(1536 + 2 * i, text.charAt(i));
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem()) {
            fs.createDocument(new java.io.ByteArrayInputStream(main.array()), "WordDocument");
            fs.createDocument(new java.io.ByteArrayInputStream(table.array()), "1Table");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            fs.writeFilesystem(out);
            return out.toByteArray();
        }
    }

    /** A copy of the package with 20001 more (empty) parts, past what the office engine's zip limits allow. */
    public static File crowded(File pkg, File copy) throws Exception {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(pkg);
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(copy))) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries())) {
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.getInputStream(entry).transferTo(out);
            }
            for (int i = 0; i <= 20000; i++) out.putNextEntry(new java.util.zip.ZipEntry("customXml/item" + i + ".xml"));
        }
        return copy;
    }

    /** The text of the Word document that the office viewer shows. */
    public static String wordText(ViewOfficeActivity activity) {
        net.telrario.office.wp.control.Word word = (net.telrario.office.wp.control.Word) activity.currentView;
        return word.getDocument().getText(0, word.getDocument().getLength());
    }

    /** Runs what is due on the main looper, a second long, while background work goes on. */
    public static void idle() throws InterruptedException {
        idleRounds(50);
    }

    /** Rounds of running what is due on the main looper, 20 ms of waiting each. */
    public static void idleRounds(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Rounds of running what is due on the main looper, 20 ms of waiting each, until done holds (background work such
     * as a load, search or save has shown its result) or 30 s have passed; the caller's own assertion then tells a miss.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.nanoTime() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, and waits as long. */
    public static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /** The texts that are shown under the view, a line each: visible TextViews, no input fields. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof EditText)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Every TextView's text under the view, a line each, hidden ones and input fields too. */
    public static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The parent of the first TextView under the view that shows the text (a row or a button), or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps an item of the office viewer's Reading sheet (footer "Reading") by its label, as a user would. */
    public static void readingOption(ViewOfficeActivity activity, String label) throws Exception {
        activity.binding.bottomButtons.viewMenuButton.performClick();
        idle(300);
        View row = findText(((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("office_view_options")).requireView(), label);
        android.widget.GridView grid = (android.widget.GridView) row.getParent();
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        idle(200);
    }

    /**
     * More > Print in the office viewer, as a user taps it; waits for the print job and spools it into out. The print throttle's
     * stamp is cleared first: it is static and outlives a test, while this host's clock starts again in each test.
     */
    public static File printFromMoreSheet(ViewOfficeActivity activity, File out) throws Exception {
        net.telrario.officereader.utils.PrintUtils.lastPrintStartMillis.set(Long.MIN_VALUE);
        activity.binding.bottomButtons.moreButton.performClick();
        idle(300);
        findText(activity.getSupportFragmentManager().findFragmentByTag("office_more").requireView(), "Print").performClick();
        for (int i = 0; i < 1500 && net.telrario.officereader.ShadowPrintManager.jobs().isEmpty(); i++) idle(20);
        assertEquals(1, net.telrario.officereader.ShadowPrintManager.jobs().size());
        return net.telrario.officereader.ShadowPrintManager.spool(net.telrario.officereader.ShadowPrintManager.jobs().get(0), out);
    }

    static File write(String name, String content) throws Exception {
        return write(name, content.getBytes(StandardCharsets.UTF_8));
    }

    static File write(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** What the WebView's client answers to a GET of the URL, for the page itself (mainFrame) or for a part of it. */
    static WebResourceResponse intercept(WebView webView, String url, boolean mainFrame) {
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
    }

    /** A PDF of the given pages ("Page n cherry" on each), locked with the password unless it is null. */
    public static File writePdf(File file, int pages, String password) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 14);
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + (i + 1) + " cherry");
                    text.endText();
                }
            }
            if (password != null) {
                document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    /** Starts a pass-through activity on the URI as another app would, waits until it finishes: the intent it handed on, or null. */
    public static Intent handedOn(Class<? extends Activity> type, Uri uri) throws Exception {
        Activity activity = Robolectric.buildActivity(type, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The media store as another app hands its rows on: one column, the display name that name() gives a row's URI. */
    public abstract static class NamedMedia extends ContentProvider {
        protected abstract String name(Uri uri);

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {name(uri)});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The body that the WebView's client serves for a URL ("status\nbody"), the way the page would fetch it. */
    static String serve(WebView webView, String url) throws Exception {
        WebResourceResponse response = intercept(webView, url, true);
        return response.getStatusCode() + "\n"
                + new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Each test has its own storage folders, but the file provider keeps the roots it first read in a static cache. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The WebView reports that its page has started and finished loading (the host's WebView loads none). */
    public static void pageLoads(WebView webView) throws InterruptedException {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        idle();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
    }

    /** Plays the page's answer to the last script the viewer ran in it (the host's WebView runs none). */
    public static void answer(WebView webView, String value) throws InterruptedException {
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        idle();
    }

    /** Opens the viewer's reading settings sheet with its footer button: the sheet's views. */
    public static View readingSettings(AppCompatActivity activity, View button) throws InterruptedException {
        button.performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("markdown_reading_settings"))
                .getDialog().getWindow().getDecorView();
    }

    /**
     * The reading settings sheet's night switch sends the page its night call and keeps night for the
     * file; its larger-text button zooms the page's text.
     */
    public static void nightThenLargerText(BaseViewerActivity activity, View menuButton, WebView webView,
            String nightCall) throws InterruptedException {
        int zoom = webView.getSettings().getTextZoom();
        View sheet = readingSettings(activity, menuButton);
        sheet.findViewById(net.telrario.officereader.R.id.md_reading_night).performClick();
        idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains(nightCall));
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        sheet.findViewById(net.telrario.officereader.R.id.md_font_increase).performClick();
        idle();
        assertTrue(webView.getSettings().getTextZoom() > zoom);
    }

    /**
     * Types a query into the viewer's search bar: the viewer sends its page the highlighting search for
     * it; the page answers two matches; next steps to the second. Checks the count that the bar shows.
     */
    public static void searchStepsThroughMatches(SimpleSearchView bar, WebView webView) throws Exception {
        bar.showSearch(true);
        idle();
        bar.getSearchEditText().setText("alpha");
        // The search waits for typing to pause.
        idle(500);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("__office_reader_accent_search_match") && script.endsWith("})(\"alpha\")\n"));
        answer(webView, "{\"current\":1,\"count\":2}");
        assertEquals("1 / 2", searchCount(bar));
        bar.findViewById(net.telrario.officereader.R.id.search_edit_frame).performClick();
        idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("})(true)\n"));
        answer(webView, "{\"current\":2,\"count\":2}");
        assertEquals("2 / 2", searchCount(bar));
    }

    /** The result count that the search bar shows ("1 / 2"). */
    public static String searchCount(SimpleSearchView bar) {
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView && !(child instanceof EditText)) return ((TextView) child).getText().toString();
        }
        return null;
    }
}
