/*
 * Keeps a reading position (page count and current page) for each source file as a fixed 64-byte
 * record in the app's no-backup directory, with one record per file named after the SHA-256 of its
 * absolute path. record stores writes in a pending map guarded by the queue's monitor and
 * schedules them on a single-threaded executor after a debounce delay. writeEntry serializes the
 * record, adds a CRC32 and publishes it through a temp file and an atomic move. readEntry reads
 * exactly 64 bytes and accepts the record only if the magic, checksum, path hash and page range
 * are valid and the source's size and modification time match before and after the read. Any
 * record whose source file has changed is therefore treated as absent.
 */
package net.telrario.officereader.services;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import unnamed.ErrorReporter2;
import unnamed.NamedThreadFactory;
import unnamed.PaginationTask;
import unnamed.PendingPagination;
import unnamed.PaginationQueue;

public final class WordPaginationStore {
    /**
     * readEntry rejects any record whose first int differs from this value.
     */
    private static final int MAGIC = 0x57504731;
    /**
     * Layout: 4 magic + 8 size + 8 modified time + 4 total + 4 position + 32 path hash + 4
     * checksum = 64 bytes.
     */
    private static final int ENTRY_SIZE = 64;
    /**
     * The CRC32 covers bytes 0 to 59 and is stored in the last four bytes, starting at 60.
     */
    private static final int CHECKSUM_OFFSET = 60;
    /**
     * A write runs this long after the first record for a file; later records inside the window
     * only change the values it will write.
     */
    private static final long DEBOUNCE_MILLIS = 250;
    /**
     * When this many files are pending, a new file evicts the earliest-inserted one and cancels
     * its write.
     */
    private static final int MAX_PENDING = 64;
    // Holds the single-threaded write scheduler and the pending writes keyed by file path.
    public static final PaginationQueue EXECUTOR;

    static {
        NamedThreadFactory threadFactory = new NamedThreadFactory((byte) 11, "word-pagination");
        // A single thread makes the scheduled writes run one at a time.
        ScheduledThreadPoolExecutor service = new ScheduledThreadPoolExecutor(1, threadFactory);
        // Cancelled writes, such as evicted ones, leave the queue at once instead of waiting out
        // their delay.
        service.setRemoveOnCancelPolicy(true);
        EXECUTOR = new PaginationQueue(service);
    }

    /**
     * An immutable snapshot of a record; size and modified time identify the version of the source
     * the position belongs to.
     */
    public static final class Entry {
        public final int total;
        public final int position;
        public final long sourceSize;
        public final long sourceLastModified;

        public Entry(long sourceSize, long sourceLastModified, int total, int position) {
            this.total = total;
            this.position = position;
            this.sourceSize = sourceSize;
            this.sourceLastModified = sourceLastModified;
        }
    }

    /**
     * Returns null for bad arguments and for any runtime failure, so callers can treat null as "no
     * saved position".
     */
    public static Entry load(Context context, String filePath) {
        if (context == null || filePath == null || filePath.isEmpty()) return null;
        try {
            Context app = context.getApplicationContext();
            if (app == null) return null;
            File dir = app.getNoBackupFilesDir();
            // This throw is caught just below and becomes a null result.
            if (dir == null) throw new IllegalStateException("No private cache directory");
            return readEntry(new File(dir, "word-pagination-v1"), filePath);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    // Writes are debounced per file; a newer record for a pending file only updates its values.
    public static void record(Context context, String filePath, int total, int position, long sourceSize, long sourceLastModified) {
        // A quick rejection before taking the lock; the check under the lock repeats it and also
        // requires a positive size and timestamp.
        if (context == null || !isValidPosition(total, position, filePath)) return;
        Context app = context.getApplicationContext();
        if (app == null) return;
        PaginationQueue holder = EXECUTOR;
        Context writer = app;
        // Every lookup and change of the pending map in this method happens while holding the
        // queue's monitor.
        synchronized (holder) {
            if (!isValidPosition(total, position, filePath) || sourceSize <= 0 || sourceLastModified <= 0)
                return;
            // The map keeps insertion order, so its first key is the file that has been pending
            // longest.
            LinkedHashMap<String, PendingPagination> pending = (LinkedHashMap<String, PendingPagination>) holder.second;
            PendingPagination current = pending.get(filePath);
            if (current == null) {
                // Example: with 64 files already pending, a record for a 65th path drops the
                // first-inserted file, and that file's latest position is never written.
                if (pending.size() >= MAX_PENDING) {
                    String oldest = pending.keySet().iterator().next();
                    // cancel(false) does not interrupt a write that has already started.
                    pending.remove(oldest).future.cancel(false);
                }
                current = new PendingPagination(writer, filePath, total, position, sourceSize, sourceLastModified);
                pending.put(filePath, current);
                current.future = ((ScheduledThreadPoolExecutor) holder.first).schedule(
                        new PaginationTask(holder, current, (byte) 0), DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS);
                return;
            }
            // The scheduled write is not restarted, so it still fires about 250 ms after the first
            // record for this file, using the newest values.
            current.total = total;
            current.position = position;
            current.sourceSize = sourceSize;
            current.sourceLastModified = sourceLastModified;
            current.updatedAt = System.currentTimeMillis();
        }
    }

    /**
     * Returns null for any missing, malformed, stale or unreadable record, and never throws for
     * IOException or runtime failures.
     */
    public static Entry readEntry(File dir, String filePath) {
        if (filePath == null || filePath.isEmpty()) return null;
        try {
            // Returns null for a missing, empty, non-regular or zero-timestamp source; a missing
            // file throws and is caught below.
            BasicFileAttributes before = readSourceAttributes(filePath);
            if (before == null) return null;
            byte[] bytes = new byte[ENTRY_SIZE];
            try (InputStream input = java.nio.file.Files.newInputStream(cacheFile(dir, filePath).toPath())) {
                int offset = 0;
                // A single read may return fewer bytes, so this loop fills all 64; a shorter file
                // yields null.
                while (offset < bytes.length) {
                    int read = input.read(bytes, offset, bytes.length - offset);
                    if (read < 0) return null;
                    offset += read;
                }
                // Any byte beyond the 64 means the file is not a record.
                if (input.read() != -1) return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // Fields are read in the same order that writeEntry writes them.
            if (buffer.getInt() != MAGIC) return null;
            long sourceSize = buffer.getLong();
            long sourceLastModified = buffer.getLong();
            int total = buffer.getInt();
            int position = buffer.getInt();
            byte[] stored = new byte[32];
            buffer.get(stored);
            int checksum = buffer.getInt();
            CRC32 crc = new CRC32();
            crc.update(bytes, 0, CHECKSUM_OFFSET);
            // The stored hash must equal this path's hash, and the source must match both before
            // and after the read, so a source changed during the read is rejected.
            if (checksum != (int) crc.getValue() || !Arrays.equals(stored, sourceHash(filePath))
                    || !isValidPosition(total, position, filePath)
                    || !matchesSource(before, sourceSize, sourceLastModified)
                    || !matchesSource(readSourceAttributes(filePath), sourceSize, sourceLastModified))
                return null;
            return new Entry(sourceSize, sourceLastModified, total, position);
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Hex-encodes the 32-byte hash into 64 lowercase digits; for example, byte 0xA3 becomes "a3".
     * A null hash makes the loop throw NullPointerException.
     */
    public static File cacheFile(File dir, String filePath) {
        StringBuilder name = new StringBuilder(64);
        for (byte value : sourceHash(filePath))
            name.append(Character.forDigit((value & 0xff) >>> 4, 16)).append(Character.forDigit(value & 0x0f, 16));
        return new File(dir, name + ".bin");
    }

    /**
     * Hashes the absolute path in UTF-8, so a relative path and its absolute form map to the same
     * record.
     */
    public static byte[] sourceHash(String filePath) {
        try {
            return MessageDigest.getInstance("SHA-256")
                    .digest(new File(filePath).getAbsolutePath().getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException bug) {
            ErrorReporter2.report(bug);
            return null;
        }
    }

    /**
     * Skips the write when the values are invalid, the source no longer matches, or the source was
     * modified after updatedAt.
     */
    public static void writeEntry(File dir, String filePath, int total, int position, long sourceSize, long sourceLastModified, long updatedAt) throws IOException {
        if (!isValidPosition(total, position, filePath) || sourceSize <= 0 || sourceLastModified <= 0
                || !matchesSource(readSourceAttributes(filePath), sourceSize, sourceLastModified)
                || sourceLastModified > updatedAt) return;
        // An identical stored record is left untouched, which avoids rewriting the file.
        Entry existing = readEntry(dir, filePath);
        if (existing != null && existing.total == total && existing.position == position &&
                existing.sourceSize == sourceSize && existing.sourceLastModified == sourceLastModified)
            return;

        byte[] bytes = new byte[ENTRY_SIZE];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // This fills bytes 0 to 59; the 32-byte hash occupies bytes 28 to 59.
        buffer.putInt(MAGIC).putLong(sourceSize).putLong(sourceLastModified)
                .putInt(total).putInt(position).put(sourceHash(filePath));
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, CHECKSUM_OFFSET);
        buffer.putInt((int) crc.getValue());

        java.nio.file.Files.createDirectories(dir.toPath());
        // The temp file is created in the target directory so it can be moved atomically, and
        // readers never see a partly written record.
        File temp = File.createTempFile("pagination-", ".tmp", dir);
        try {
            java.nio.file.Files.write(temp.toPath(), bytes);
            // The source is checked again just before publishing; if it changed during the write,
            // the temp file is discarded.
            if (matchesSource(readSourceAttributes(filePath), sourceSize, sourceLastModified))
                java.nio.file.Files.move(temp.toPath(), cacheFile(dir, filePath).toPath(),
                        StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp path no longer exists, so this removes only the
            // leftovers of a skipped or failed move.
            java.nio.file.Files.deleteIfExists(temp.toPath());
        }
    }

    /**
     * Null attributes never match; the modified time is compared in milliseconds.
     */
    public static boolean matchesSource(BasicFileAttributes attributes, long expectedSize,
                                        long expectedLastModified) {
        return attributes != null && attributes.size() == expectedSize
                && attributes.lastModifiedTime().toMillis() == expectedLastModified;
    }

    /**
     * Throws IOException when the file cannot be read, and returns null for a non-regular, empty
     * or zero-timestamp file.
     */
    public static BasicFileAttributes readSourceAttributes(String filePath) throws IOException {
        BasicFileAttributes attributes = java.nio.file.Files.readAttributes(
                new File(filePath).toPath(), BasicFileAttributes.class);
        return attributes.isRegularFile() && attributes.size() > 0
                && attributes.lastModifiedTime().toMillis() > 0
                ? attributes : null;
    }

    /**
     * Positions count from 1; with total 10, only positions 1 to 10 pass.
     */
    public static boolean isValidPosition(int total, int position, String filePath) {
        return filePath != null && !filePath.isEmpty() && total > 0 && position >= 1 && position <= total;
    }
}
