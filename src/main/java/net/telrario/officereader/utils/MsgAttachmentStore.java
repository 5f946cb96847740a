/*
 * Writes raw attachment bytes to a new file inside its own freshly created "msg-attachment-"
 * directory under the app cache directory, and deletes such files later. export resolves the cache
 * directory to its canonical form, creates the private directory, builds a reduced file name,
 * checks that the file and directory sit where expected, and then writes the data in chunks.
 * Interruption is checked before, between and after the chunk writes; a failure at any step
 * removes the partial file and its directory. discard deletes only files inside a directory that
 * export could have made, and removes that directory once it is empty.
 */
package net.telrario.officereader.utils;

import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Objects;

import unnamed.Logger2;

public final class MsgAttachmentStore {
    /**
     * Chunk size for the write loop, so an interrupt is noticed at least once every 8192 bytes.
     */
    private static final int COPY_BUFFER_SIZE = 8192;
    /**
     * Upper bound, in UTF-16 chars, on the stored file name before the extension handling in
     * safeAttachmentName.
     */
    private static final int MAXIMUM_NAME_LENGTH = 80;

    /**
     * Returns null when the cache directory or the data is missing, or when the cache path is not
     * a directory. It throws on I/O failure or cancellation.
     */
    public static File export(@Nullable File cacheDir, @Nullable String fileName, @Nullable byte[] data) throws IOException {
        if (cacheDir == null || data == null) {
            Logger2.log("Missing attachment data");
            return null;
        }
        checkCancelled();

        // The canonical form is kept so later parent comparisons are made against a resolved path
        // and not a path containing "..".
        final File privateCacheDir = cacheDir.getCanonicalFile();
        if (!privateCacheDir.isDirectory()) {
            Logger2.log("Attachment cache is unavailable");
            return null;
        }

        // A fresh random directory per export means two attachments with the same name never
        // collide, and CREATE_NEW below can never find an existing file.
        final File privateDir = Files.createTempDirectory(
                privateCacheDir.toPath(),
                "msg-attachment-").toFile();
        final File target = new File(privateDir, safeAttachmentName(fileName));
        try {
            // The written file's parent must be the private directory, and that directory's parent
            // must be the cache directory, or nothing is written.
            if (!target.getCanonicalFile().getParentFile().equals(privateDir.getCanonicalFile())
                    || !privateDir.getCanonicalFile().getParentFile().equals(privateCacheDir)) {
                throw new IOException("Attachment path is outside its private directory");
            }
            try (OutputStream output = new BufferedOutputStream(Files.newOutputStream(
                    target.toPath(),
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE))) {
                // For 20000 bytes this writes 8192, 8192 and then 3616 bytes. Empty data writes
                // nothing and still returns an empty file.
                for (int offset = 0; offset < data.length; offset += COPY_BUFFER_SIZE) {
                    checkCancelled();
                    output.write(data, offset, Math.min(COPY_BUFFER_SIZE, data.length - offset));
                }
            }
            checkCancelled();
            return target;
        } catch (Throwable error) {
            // The file is removed first because deleteIfExists on a directory fails while it is
            // not empty.
            Files.deleteIfExists(target.toPath());
            Files.deleteIfExists(privateDir.toPath());
            throw error;
        }
    }

    public static void discard(@Nullable File cacheDir, @Nullable File attachment) throws IOException {
        if (cacheDir == null || attachment == null) {
            return;
        }
        final File privateCacheDir = cacheDir.getCanonicalFile();
        final File privateDir = attachment.getParentFile();
        // Any attachment whose parent is not a "msg-attachment-" directory directly inside the
        // cache directory is left alone, with no error.
        if (privateDir == null
                || !privateDir.getName().startsWith("msg-attachment-")
                || !Objects.equals(privateDir.getCanonicalFile().getParentFile(), privateCacheDir)
                || !Objects.equals(attachment.getCanonicalFile().getParentFile(),
                privateDir.getCanonicalFile())) {
            return;
        }
        Files.deleteIfExists(attachment.toPath());
        if (!privateDir.isDirectory()) {
            return;
        }
        // list() can return null on an I/O error; in that case the directory is kept.
        final String[] children = privateDir.list();
        if (children != null && children.length == 0) {
            Files.deleteIfExists(privateDir.toPath());
        }
    }

    /**
     * Keeps only the last path segment after backslashes are treated as slashes, drops control
     * characters, and falls back to "attachment" for an empty name, "." or "..". For example,
     * "C:\docs\report.pdf" becomes "report.pdf".
     */
    private static String safeAttachmentName(@Nullable String rawName) {
        if (rawName == null) {
            rawName = "";
        }
        String name = rawName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1)
                .replaceAll("[\\p{Cntrl}]", "").trim();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            name = "attachment";
        }
        if (name.length() > MAXIMUM_NAME_LENGTH) {
            int dot = name.lastIndexOf('.');
            // An extension is kept only if the dot is not the first char and the suffix, dot
            // included, is at most 20 chars long.
            String suffix = dot > 0 && name.length() - dot <= 20
                    ? name.substring(dot) : "";
            // A 100-char name ending in ".pdf" gives a base of 80 − 4 = 76, so the result is 76
            // chars plus ".pdf", 80 in all.
            int base = MAXIMUM_NAME_LENGTH - suffix.length();
            // Do not cut a surrogate pair in half
            if (Character.isHighSurrogate(name.charAt(base - 1))) base--;
            name = name.substring(0, base).concat(suffix);
        }
        return name;
    }

    /**
     * Throws InterruptedIOException when the current thread is interrupted. The interrupt flag
     * is left set.
     */
    public static void checkCancelled() throws java.io.InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new java.io.InterruptedIOException("Attachment export cancelled");
        }
    }
}
