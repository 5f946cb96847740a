package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.IInStream;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.telrario.officereader.R;
import net.telrario.officereader.ui.activities.comic.CbrFileSource;
import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.ToastUtils;

/** A CBZ (or CBR) opened from another app shows its image pages in name order and bookmarks and jumps between them, reading settings switch night mode and vertical scrolling; a damaged one, or one without pages, is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewComicActivityTest.ZipSevenZip.class, instrumentedPackages = "net.sf.sevenzipjbinding")
public class ViewComicActivityTest {
    /** The host has no 7-Zip native library for every machine: its archive calls are answered from the zip's entries, or a stored RAR 4's. */
    @Implements(SevenZip.class)
    public static class ZipSevenZip {
        @Implementation
        protected static void initSevenZipFromPlatformJAR() {
        }

        @Implementation
        protected static IInArchive openInArchive(ArchiveFormat format, IInStream stream) throws Exception {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) all.write(buffer, 0, n);
            List<String> names = new ArrayList<>();
            List<byte[]> data = new ArrayList<>();
            ByteBuffer rar = ByteBuffer.wrap(all.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            if (all.toString(StandardCharsets.ISO_8859_1).startsWith(RAR_MARKER)) {
                // RAR 4 blocks: CRC, type, flags, header size; a file header (0x74) holds the packed size at 7, the name's length at 26, the name at 32, and the stored bytes follow it
                for (int start = RAR_MARKER.length(); start + 7 <= rar.limit(); start = rar.position()) {
                    int size = rar.getShort(start + 5) & 0xffff;
                    rar.position(start + size);
                    if (rar.get(start + 2) != 0x74) continue;
                    names.add(new String(all.toByteArray(), start + 32, rar.getShort(start + 26), StandardCharsets.US_ASCII));
                    data.add(new byte[rar.getInt(start + 7)]);
                    rar.get(data.get(data.size() - 1));
                }
            } else {
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(all.toByteArray()))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        names.add(e.getName());
                        data.add(zip.readAllBytes());
                    }
                }
            }
            if (names.isEmpty()) throw new SevenZipException("not an archive");
            return (IInArchive) Proxy.newProxyInstance(IInArchive.class.getClassLoader(), new Class<?>[] {IInArchive.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getNumberOfItems": return names.size();
                    case "getProperty":
                        int i = (Integer) a[0];
                        return a[1] == PropID.PATH ? names.get(i) : a[1] == PropID.SIZE ? (long) data.get(i).length
                                : a[1] == PropID.IS_FOLDER ? names.get(i).endsWith("/") : null;
                    case "extractSlow": ((ISequentialOutStream) a[1]).write(data.get((Integer) a[0])); return null;
                    default: return null;
                }
            });
        }
    }

    private static final String RAR_MARKER = "Rar!\u001a\u0007\u0000";

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void page(ZipOutputStream zip, String name, int color) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(png(color));
        zip.closeEntry();
    }

    /** A RAR 4 archive of stored entries: marker, archive header, each entry's file header (CRC32 of its bytes) and bytes, end block. */
    private static byte[] rar(String[] names, byte[][] data) {
        ByteBuffer out = ByteBuffer.allocate(100_000).order(ByteOrder.LITTLE_ENDIAN);
        out.put(RAR_MARKER.getBytes(StandardCharsets.ISO_8859_1));
        rarBlock(out, 0x73, 0, new byte[6]);
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(data[i]);
            ByteBuffer header = ByteBuffer.allocate(25 + name.length).order(ByteOrder.LITTLE_ENDIAN);
            header.putInt(data[i].length).putInt(data[i].length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x5a210000)
                    .put((byte) 20).put((byte) 0x30).putShort((short) name.length).putInt(0x20).put(name);
            rarBlock(out, 0x74, 0x8000, header.array());
            out.put(data[i]);
        }
        rarBlock(out, 0x7b, 0x4000, new byte[0]);
        return java.util.Arrays.copyOf(out.array(), out.position());
    }

    /** A block: the low 16 bits of the CRC32 of the rest, then type, flags, size and the rest. */
    private static void rarBlock(ByteBuffer out, int type, int flags, byte[] rest) {
        ByteBuffer block = ByteBuffer.allocate(5 + rest.length).order(ByteOrder.LITTLE_ENDIAN);
        block.put((byte) type).putShort((short) flags).putShort((short) (7 + rest.length)).put(rest);
        CRC32 crc = new CRC32();
        crc.update(block.array());
        out.putShort((short) crc.getValue()).put(block.array());
    }

    @Test
    public void pagesAreShownInOrderAndTheJumpMovesToAPage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            page(zip, "pages/page10.png", 0xff0000ff);
            zip.putNextEntry(new ZipEntry("ComicInfo.xml"));
            zip.write("<ComicInfo/>".getBytes());
            zip.closeEntry();
            page(zip, "pages/page2.png", 0xffff0000);
        }
        File file = ViewerTestSupport.write("story.cbz", bytes.toByteArray());
        ViewComicActivity activity = ViewerTestSupport.open(ViewComicActivity.class, file, "application/vnd.comicbook+zip");
        ViewerTestSupport.idleUntil(() -> activity.comicSource != null);
        assertEquals(2, activity.comicSource.getPageCount());
        assertEquals(2, activity.binding.viewPager.getAdapter().getItemCount());
        assertEquals(0xffff0000, activity.comicSource.getPageBitmap(0).getPixel(5, 5));
        activity.binding.bottomButtons.jumpPageButton.performClick();
        ViewerTestSupport.idle();
        android.app.Dialog pages = ((ComicPagesDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("comic_pages")).getDialog();
        pages.findViewById(R.id.pages_current_bookmark).performClick();
        ViewerTestSupport.idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_confirm).performClick();
        ViewerTestSupport.idle();
        assertEquals("1", ((android.widget.TextView) pages.findViewById(R.id.comic_pages_bookmarks_count)).getText().toString());
        ((android.widget.EditText) pages.findViewById(R.id.pdf_pages_jump_input)).setText("2");
        pages.findViewById(R.id.pdf_pages_jump_go).performClick();
        ViewerTestSupport.idle();
        assertEquals(1, activity.getComicCurrentPage());
        assertEquals(1, activity.binding.viewPager.getCurrentItem());
        pages.dismiss();
        ViewerTestSupport.idle();

        activity.binding.bottomButtons.viewMenuButton.performClick();
        androidx.fragment.app.DialogFragment reading = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("comic_reading_settings");
        reading.getDialog().findViewById(R.id.comic_reading_night).performClick();
        ViewerTestSupport.idle();
        assertTrue(activity.rememberService.isDarkMode(activity.filePath));
        reading.getDialog().findViewById(R.id.comic_mode_vertical).performClick();
        ViewerTestSupport.idle();
        assertEquals(android.view.View.VISIBLE, activity.binding.comicContinuousPages.getVisibility());
        assertEquals(2, activity.binding.comicContinuousPages.getAdapter().getItemCount());
    }

    @Test
    public void pageLeftOnIsWhereTheComicOpensNextTime() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            page(zip, "1.png", 0xffff0000);
            page(zip, "2.png", 0xff0000ff);
        }
        File file = ViewerTestSupport.write("place.cbz", bytes.toByteArray());
        ViewComicActivity activity = ViewerTestSupport.open(ViewComicActivity.class, file, "application/vnd.comicbook+zip");
        ViewerTestSupport.idleUntil(() -> activity.comicSource != null);
        activity.binding.viewPager.setCurrentItem(1, false);
        ViewerTestSupport.idle();
        activity.onPause();
        ViewComicActivity again = ViewerTestSupport.open(ViewComicActivity.class, file, "application/vnd.comicbook+zip");
        ViewerTestSupport.idleUntil(() -> again.comicSource != null);
        assertEquals(1, again.binding.viewPager.getCurrentItem());
    }

    @Test
    public void cbrPagesAreShownInOrder() throws Exception {
        File file = ViewerTestSupport.write("story.cbr", rar(new String[] {"b/002.png", "b/001.png"}, new byte[][] {png(0xff0000ff), png(0xff00ff00)}));
        ViewComicActivity activity = ViewerTestSupport.open(ViewComicActivity.class, file, "application/vnd.comicbook-rar");
        ViewerTestSupport.idleUntil(() -> activity.comicSource != null);
        assertTrue(activity.comicSource instanceof CbrFileSource);
        assertEquals(2, activity.binding.viewPager.getAdapter().getItemCount());
        assertEquals(0xff00ff00, activity.comicSource.getPageBitmap(0).getPixel(5, 5));
        assertEquals(0xff0000ff, activity.comicSource.getPageBitmap(1).getPixel(5, 5));
    }

    @Test
    public void damagedArchiveOrOneWithoutPagesIsRefused() throws Exception {
        ByteArrayOutputStream textOnly = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(textOnly)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("no pictures here".getBytes());
            zip.closeEntry();
        }
        for (byte[] bytes : new byte[][] {"PK\u0003\u0004 torn".getBytes(), textOnly.toByteArray()}) {
            ToastUtils.currentMessage = null;
            ViewComicActivity activity = ViewerTestSupport.open(ViewComicActivity.class, ViewerTestSupport.write("torn.cbz", bytes), "application/vnd.comicbook+zip");
            ViewerTestSupport.idleUntil(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.err_msg_load_file), ToastUtils.currentMessage);
        }
    }
}
