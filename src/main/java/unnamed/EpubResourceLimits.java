/*
 * Guards EPUB unpacking with per-entry and total size caps, an entry-count cap, a
 * compression-ratio check and a cancellation check. checkArchive screens an entry's declared size
 * before it is read and then runs checkExpansion, which can also be called with the bytes expanded
 * so far. Both report a breach through Logger2.fail and stop.
 */
package unnamed;

import java.util.Locale;
import java.util.zip.ZipEntry;

public final class EpubResourceLimits {
    /**
     * SMALL allows 16 MiB per entry and 32 MiB in total, and LARGE allows 64 MiB and 512 MiB; all
     * of these fit the int fields.
     */
    public static final EpubResourceLimits SMALL = new EpubResourceLimits(
            16L * 1024 * 1024, 32L * 1024 * 1024);
    public static final EpubResourceLimits LARGE = new EpubResourceLimits(
            64L * 1024 * 1024, 512L * 1024 * 1024);

    public final int maxEntrySize;
    public final int maxTotalSize;

    public EpubResourceLimits(long maxEntrySize, long maxTotalSize) {
        if (maxEntrySize < 1 || maxTotalSize < 1) {
            Log2.fail("Invalid EPUB limits");
            throw null;
        }
        this.maxEntrySize = (int) maxEntrySize;
        this.maxTotalSize = (int) maxTotalSize;
    }

    public static void checkCancelled() {
        if (Thread.currentThread().isInterrupted()) TypeSwitch.throwInterrupted("EPUB load cancelled");
    }

    public final void checkExpansion(ZipEntry entry, long expanded, long total) {
        checkCancelled();
        if (expanded > limitFor(entry) || total > maxTotalSize) {
            Logger2.fail("EPUB expansion exceeds resource limits");
            return;
        }
        long size = Math.max(expanded, entry.getSize());
        long compressed = entry.getCompressedSize();
        // Only entries over 1 MiB with a known compressed size get the ratio check. For example, 2
        // MiB expanded from 1 KiB gives a ratio of 2048, which is over 1000.
        if (size > 1024 * 1024 && compressed >= 0 && size / Math.max(1L, compressed) > 1000) {
            Logger2.fail("EPUB compression ratio exceeds resource limits");
        }
    }

    public final void checkArchive(ZipEntry entry, int entries, long total) {
        checkCancelled();
        // An unknown size (-1 from ZipEntry) passes the size tests. A known size must fit its type
        // limit and what remains of the total budget.
        if (entries > 10_000 || entry.getSize() > limitFor(entry)
                || entry.getSize() > 0 && entry.getSize() > maxTotalSize - total) {
            Logger2.fail("EPUB archive exceeds resource limits");
            return;
        }
        checkExpansion(entry, 0, total);
    }

    public final long limitFor(ZipEntry entry) {
        long limit = maxEntrySize;
        String name = entry.getName().toLowerCase(Locale.ROOT);
        // The name is lower-cased with Locale.ROOT, so BOOK.OPF matches. Under SMALL, a .css entry
        // gets 8 MiB and a .png gets 16 MiB.
        if (name.endsWith(".opf") || name.endsWith(".ncx") || name.endsWith(".xml")) {
            limit = Math.min(limit, 2L * 1024 * 1024);
        } else if (name.endsWith(".xhtml") || name.endsWith(".html")
                || name.endsWith(".htm") || name.endsWith(".css") || name.endsWith(".svg")) {
            limit = Math.min(limit, 8L * 1024 * 1024);
        }
        return limit;
    }
}
