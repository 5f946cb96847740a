/*
 * Opens a file as a 7-Zip-readable archive and serves its image entries as comic pages by index.
 * The constructor keeps only non-folder entries whose path ends in a supported image extension and
 * sorts them with PageComparator. getPageBitmap extracts one entry into memory on demand, decodes
 * it and caches it through the BitmapSource base, all under the object's lock. releaseResources
 * takes the same lock, closes the archive and stream, and empties the page list. The native
 * library is initialized at most once per process, before the first archive is opened.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;
import net.telrario.officereader.ui.activities.comic.BitmapSource;
import net.telrario.officereader.ui.activities.comic.MappedFileInStream;

public abstract class ArchiveComicSource extends BitmapSource {
    /**
     * Volatile so that the unlocked first check in the constructor sees a write made under
     * initLock by another thread, which makes the double-checked initialization work.
     */
    public static volatile boolean sevenZipInitialized;
    public static final Object initLock = new Object();
    public final String tag;
    public MappedFileInStream stream;
    public IInArchive archive;
    /**
     * Starts as an empty immutable list, so getPageCount returns 0 until an open succeeds and
     * again after releaseResources.
     */
    public List<PageEntry> pages = Collections.emptyList();

    public ArchiveComicSource(Context context, String path, String tag)
            throws IOException, SevenZipNativeInitializationException {
        super(context);
        this.tag = tag;
        // Resources are held in locals until every step succeeds, so a failed open never leaves
        // half-set fields, and the catch block can close whatever was already opened.
        MappedFileInStream openedStream = null;
        IInArchive openedArchive = null;
        try {
            openedStream = new MappedFileInStream(new FileInputStream(path).getChannel());
            // The native 7-Zip library is loaded once per process.
            if (!sevenZipInitialized) {
                synchronized (initLock) {
                    if (!sevenZipInitialized) {
                        SevenZip.initSevenZipFromPlatformJAR();
                        sevenZipInitialized = true;
                    }
                }
            }
            // A null format argument lets the library detect the archive format from the stream
            // contents.
            openedArchive = SevenZip.openInArchive(null, openedStream);
            List<PageEntry> pageList = new ArrayList<>();
            int itemCount = openedArchive.getNumberOfItems();
            for (int index = 0; index < itemCount; index++) {
                Object folder = openedArchive.getProperty(index, PropID.IS_FOLDER);
                // Only an explicit Boolean.TRUE skips the entry; a null or non-Boolean property is
                // treated as a file.
                if (Boolean.TRUE.equals(folder)) continue;
                Object pathProperty = openedArchive.getProperty(index, PropID.PATH);
                // A missing path becomes an empty string, which matches no extension and is
                // therefore skipped.
                String entryPath = pathProperty == null ? "" : pathProperty.toString();
                // Locale.ROOT makes the result independent of the device locale, so "PAGE01.JPG"
                // becomes "page01.jpg" and matches ".jpg".
                String lowerPath = entryPath.toLowerCase(Locale.ROOT);
                if (!lowerPath.endsWith(".jpg") && !lowerPath.endsWith(".jpeg") && !lowerPath.endsWith(".png")
                        && !lowerPath.endsWith(".webp") && !lowerPath.endsWith(".gif") && !lowerPath.endsWith(".bmp")) {
                    continue;
                }
                // The stored index is the item's position in the archive, not in pageList;
                // getPageBitmap later passes it to getProperty and extractSlow.
                pageList.add(new PageEntry(index, entryPath));
            }
            pageList.sort(new PageComparator((byte) 21));
            // An archive that holds only folders or non-image files fails here, and the catch
            // block then closes the archive and stream.
            if (pageList.isEmpty()) {
                throw new IOException("Archive contains no supported image pages");
            }
            this.stream = openedStream;
            this.archive = openedArchive;
            this.pages = Collections.unmodifiableList(pageList);
        } catch (Throwable exception) {
            if (openedArchive != null) {
                try {
                    openedArchive.close();
                } catch (Exception ignored) {
                }
            }
            if (openedStream != null) {
                openedStream.close();
            }
            abortConstruction();
            if (exception instanceof SevenZipNativeInitializationException) {
                throw (SevenZipNativeInitializationException) exception;
            }
            if (exception instanceof IOException) {
                throw (IOException) exception;
            }
            if (exception instanceof RuntimeException) {
                throw (RuntimeException) exception;
            }
            if (exception instanceof Error) {
                throw (Error) exception;
            }
            // Reached only for checked throwables other than the two declared ones; they go to
            // ExceptionHelper.failWithCause with a message.
            ExceptionHelper.failWithCause("Unable to open comic archive", exception);
            throw null;
        }
    }

    @Override
    public final int getPageCount() {
        return pages.size();
    }

    @Override
    public final Bitmap getPageBitmap(int pageIndex) {
        // Locking on this serializes extraction with the synchronized releaseResources, so the
        // archive cannot be closed mid-extract, and the cache check and later store act as one
        // step.
        synchronized (this) {
            Bitmap cached = getCached(pageIndex);
            if (cached != null) return cached;
            // The cache is checked before the closed and bounds checks. An out-of-range index
            // returns null rather than throwing.
            if (isClosed() || pageIndex < 0 || pageIndex >= pages.size()) return null;
            try {
                PageEntry pageEntry = pages.get(pageIndex);
                Object sizeProperty = archive.getProperty(pageEntry.index, PropID.SIZE);
                // When the size property is missing or is not a Number, the size is treated as
                // unknown (-1).
                long size = sizeProperty instanceof Number ? ((Number) sizeProperty).longValue() : -1L;
                // Entries over 64 MiB (67,108,864 bytes) are never extracted. A placeholder is
                // returned instead and is not cached.
                if (size > 64L * 1024L * 1024L) {
                    return createCorruptPlaceholder("Page is too large");
                }
                // A known size is capped at 8 MiB and the stream grows past that if needed: a
                // 3,000,000-byte page starts at 3,000,000, a 20 MiB page starts at 8,388,608. An
                // unknown or zero size starts at 32,768.
                int initialCapacity = size > 0L ? (int) Math.min(size, 8L * 1024L * 1024L) : 32 * 1024;
                LimitedByteArrayOutputStream output = new LimitedByteArrayOutputStream(initialCapacity);
                archive.extractSlow(pageEntry.index, new TaggedCallbackAdapter((byte) 24, output));
                // Only the first getCount bytes of the buffer are page data; the buffer itself may
                // be longer.
                Bitmap decoded = decodePageBitmap(output.getBuffer(), output.getCount());
                if (decoded == null) {
                    // Placeholders are not cached, so a later request for the same page tries the
                    // extraction and decode again.
                    return createCorruptPlaceholder("Corrupt page " + (pageIndex + 1));
                }
                cache(pageIndex, decoded);
                return decoded;
            } catch (Throwable exception) {
                Log.e(tag, "Failed to decode page " + pageIndex, exception);
                return createCorruptPlaceholder("Failed page " + (pageIndex + 1));
            }
        }
    }

    @Override
    public final synchronized void releaseResources() {
        // The archive is closed before the stream it reads from, the reverse of the order in which
        // they were opened.
        IInArchive archiveToClose = archive;
        MappedFileInStream streamToClose = stream;
        if (archiveToClose != null) {
            try {
                archiveToClose.close();
            } catch (Exception ignored) {
            }
        }
        if (streamToClose != null) {
            streamToClose.close();
        }
        // Nulling the fields makes repeated calls do nothing. The empty list also makes the bounds
        // check in getPageBitmap reject every index.
        archive = null;
        stream = null;
        pages = Collections.emptyList();
    }
}
