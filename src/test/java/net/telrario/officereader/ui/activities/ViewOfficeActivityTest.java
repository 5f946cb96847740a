package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.telrario.office.wp.control.Word;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewOfficeActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A report: heading, 40 paragraphs, a table and a picture, written with POI. */
    private File makeDocx(String name) throws Exception {
        XWPFDocument doc = new XWPFDocument();
        XWPFRun heading = doc.createParagraph().createRun();
        heading.setText("Quarterly Report");
        heading.setBold(true);
        heading.setFontSize(20);
        for (int i = 1; i <= 40; i++) {
            doc.createParagraph().createRun().setText("Paragraph " + i + ": the quick brown fox jumps over the lazy dog, and sales rose in every region.");
            if (i == 5) {
                XWPFTable table = doc.createTable(2, 2);
                table.getRow(0).getCell(0).setText("Region");
                table.getRow(0).getCell(1).setText("Sales");
                table.getRow(1).getCell(0).setText("North");
                table.getRow(1).getCell(1).setText("120");
            }
        }
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        doc.createParagraph().createRun().addPicture(new ByteArrayInputStream(png.toByteArray()),
                XWPFDocument.PICTURE_TYPE_PNG, "p.png", Units.toEMU(40), Units.toEMU(20));
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            doc.write(out);
        }
        return file;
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
            fs.createDocument(new ByteArrayInputStream(main.array()), "WordDocument");
            fs.createDocument(new ByteArrayInputStream(table.array()), "1Table");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            fs.writeFilesystem(out);
            return out.toByteArray();
        }
    }

    /** Starts the viewer as another app's ACTION_VIEW would, and lets it read the file. */
    private ViewOfficeActivity open(File file) throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                .setClassName(RuntimeEnvironment.getApplication(), ViewOfficeActivity.class.getName());
        ViewOfficeActivity activity = Robolectric.buildActivity(ViewOfficeActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && !activity.documentLoaded; i++) {
            idle(20);
        }
        idle(200);
        return activity;
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof EditText)) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void docxOpensWithItsTextOnPages() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("report.docx"));
        assertTrue(activity.documentLoaded);
        assertEquals("report.docx", activity.getSupportActionBar().getTitle().toString());
        View content = activity.binding.officeContent.getChildAt(0);
        assertTrue(content instanceof Word);
        Word word = (Word) content;
        assertTrue("pages: " + word.getPageCount(), word.getPageCount() >= 2);
        String text = word.getDocument().getText(0, word.getDocument().getLength());
        assertTrue(text.contains("Quarterly Report"));
        assertTrue(text.contains("North"));
        assertTrue(text.contains("Paragraph 40"));
        Bitmap page = word.pageToImage(1);
        int dark = 0;
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (Color.red(page.getPixel(x, y)) < 128) dark++;
            }
        }
        assertTrue("no text drawn on page 1", dark > 100);
    }

    @Test
    public void searchCountsMatchesInTheDocument() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("search.docx"));
        activity.binding.appbar.searchview.showSearch(true);
        activity.binding.appbar.searchview.setQuery("lazy dog", true);
        for (int i = 0; i < 250 && !texts(activity.binding.appbar.searchview).contains("1 / 40"); i++) idle(20);
        assertTrue(texts(activity.binding.appbar.searchview), texts(activity.binding.appbar.searchview).contains("1 / 40"));
        activity.binding.appbar.searchview.setQuery("no such words", true);
        for (int i = 0; i < 250 && !texts(activity.binding.appbar.searchview).contains("0 / 0"); i++) idle(20);
        assertTrue(texts(activity.binding.appbar.searchview), texts(activity.binding.appbar.searchview).contains("0 / 0"));
    }

    private static View find(ViewOfficeActivity activity, String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View view = activity.findViewById(res);
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (view == null && fragment.getView() != null) view = fragment.getView().findViewById(res);
        }
        return view;
    }

    @Test
    public void pagesSheetCountsWordsAndJumpsToAPage() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("pages.docx"));
        Word word = (Word) activity.currentView;
        int pages = word.getPageCount();
        find(activity, "pages_button").performClick();
        idle(200);
        assertEquals("686", ((TextView) find(activity, "office_pages_words")).getText().toString());
        ((TextView) find(activity, "pdf_pages_jump_input")).setText(String.valueOf(pages));
        find(activity, "pdf_pages_jump_go").performClick();
        idle(500);
        assertEquals(pages, word.getCurrentPageNumber());
        assertEquals(pages + "/" + pages, activity.pageNumberItem.getTitle().toString());
    }

    @Test
    public void damagedLockedAndOversizedFilesShowTheirMessages() throws Exception {
        File good = makeDocx("good.docx");
        File damaged = new File(folder.getRoot(), "damaged.docx");
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(good.toPath()), 600);
        java.nio.file.Files.write(damaged.toPath(), head);
        ViewOfficeActivity activity = open(damaged);
        assertTrue(!activity.documentLoaded);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).contains(activity.getString(net.telrario.officereader.R.string.document_error_parse)));

        File locked = new File(folder.getRoot(), "locked.docx");
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem fs = new org.apache.poi.poifs.filesystem.POIFSFileSystem()) {
            org.apache.poi.poifs.crypt.Encryptor encryptor = new org.apache.poi.poifs.crypt.EncryptionInfo(
                    org.apache.poi.poifs.crypt.EncryptionMode.agile).getEncryptor();
            encryptor.confirmPassword("secret");
            try (java.io.OutputStream out = encryptor.getDataStream(fs)) {
                java.nio.file.Files.copy(good.toPath(), out);
            }
            try (FileOutputStream out = new FileOutputStream(locked)) {
                fs.writeFilesystem(out);
            }
        }
        activity = open(locked);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("locked.docx") && dialog.findViewById(
                activity.getResources().getIdentifier("password_edittext", "id", activity.getPackageName())) != null);

        File crowded = new File(folder.getRoot(), "crowded.docx");
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(good);
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(crowded))) {
            for (java.util.zip.ZipEntry entry : java.util.Collections.list(zip.entries())) {
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                zip.getInputStream(entry).transferTo(out);
            }
            for (int i = 0; i <= 20000; i++) out.putNextEntry(new java.util.zip.ZipEntry("customXml/item" + i + ".xml"));
        }
        activity = open(crowded);
        assertTrue(!activity.documentLoaded);
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()),
                texts(dialog.getWindow().getDecorView()).contains(activity.getString(net.telrario.officereader.R.string.document_error_limit)));
    }

    @Test
    public void thumbnailsDrawEveryPage() throws Exception {
        ViewOfficeActivity activity = open(makeDocx("thumbs.docx"));
        int pages = ((Word) activity.currentView).getPageCount();
        find(activity, "pages_button").performClick();
        idle(200);
        View thumbnails = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null) thumbnails = findText(fragment.getView(), "Thumbnails");
        }
        thumbnails.performClick();
        for (int i = 0; i < 100; i++) {
            idle(20);
        }
        androidx.recyclerview.widget.RecyclerView grid = (androidx.recyclerview.widget.RecyclerView) find(activity, "recyclerview");
        assertEquals(pages, grid.getAdapter().getItemCount());
        android.widget.ImageView first = grid.getChildAt(0).findViewById(
                activity.getResources().getIdentifier("item_imageview", "id", activity.getPackageName()));
        assertTrue("page 1 thumbnail not drawn", first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        File file = makeDocx("shared.docx");
        File onCard = new File(android.os.Environment.getExternalStorageDirectory(), "shared.docx");
        java.nio.file.Files.copy(file.toPath(), onCard.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ViewOfficeActivity activity = open(onCard);
        find(activity, "share_button").performClick();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            idle(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("shared.docx"));
    }

    @Test
    public void docOpensWithItsParagraphs() throws Exception {
        File file = new File(folder.getRoot(), "memo.doc");
        java.nio.file.Files.write(file.toPath(), legacyWord("Legacy memo\rSecond paragraph of the memo\r"));
        ViewOfficeActivity activity = open(file);
        Word word = (Word) activity.currentView;
        String text = word.getDocument().getText(0, word.getDocument().getLength());
        assertTrue(text, text.contains("Legacy memo") && text.contains("Second paragraph of the memo"));
    }

    /** A double tap on a page zooms in to 2x about the middle; another returns to the fit zoom. */
    @Test
    public void doubleTapTogglesBetweenFitAndDoubleZoom() throws Exception {
        Word word = (Word) open(makeDocx("zoom.docx")).currentView;
        float fit = word.getFitZoom();
        android.view.MotionEvent tap = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        word.onEvent(tap, null, 0, 0, (byte) 8);
        assertEquals(2f, word.getZoom(), 0.001f);
        word.onEvent(tap, null, 0, 0, (byte) 8);
        assertEquals(fit, word.getZoom(), 0.001f);
    }
}
