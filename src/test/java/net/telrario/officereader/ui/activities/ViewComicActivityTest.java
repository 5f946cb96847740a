package net.telrario.officereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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
import net.telrario.officereader.ui.fragments.dialogs.ComicPagesDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.ToastUtils;

/** A CBZ opened from another app shows its image pages in name order and bookmarks and jumps between them, reading settings switch night mode and vertical scrolling; a damaged one, or one without pages, is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewComicActivityTest.ZipSevenZip.class, instrumentedPackages = "net.sf.sevenzipjbinding")
public class ViewComicActivityTest {
    /** The host has no 7-Zip native library for every machine: its archive calls are answered from the zip's entries. */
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
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(all.toByteArray()))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    names.add(e.getName());
                    data.add(zip.readAllBytes());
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

    private static void page(ZipOutputStream zip, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        zip.putNextEntry(new ZipEntry(name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip);
        zip.closeEntry();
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
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.err_msg_load_file), ToastUtils.currentMessage);
        }
    }
}
