/*
 * Loads RTF files as ISO-8859-1 text of at most MAX_BYTES and saves edited text back with conflict
 * detection. read and readDraft pass the file through readDocumentBytes and decode, which
 * validates the text with RtfRichDocument and returns a LoadedDocument holding the source, the
 * byte count and a SHA-256 digest. save takes that snapshot as the expected disk state and encodes
 * the new text. Under a striped lock it checks the file against the snapshot both before writing a
 * temporary file and before atomically moving it into place. It then returns a fresh snapshot for
 * the next save.
 */
package net.telrario.officereader.services;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import net.telrario.officereader.ui.edit.RtfRichDocument;

import unnamed.ErrorReporter2;
import unnamed.Logger2;

public final class RtfEditorDocumentStore {

    /**
     * 8 MiB is 8,388,608 bytes. Because ISO-8859-1 maps one byte to one char, the same cap serves
     * for byte counts and string lengths.
     */
    public static final int MAX_BYTES = 8 * 1024 * 1024;
    // Striped locks, chosen by the hash of the normalized target path.
    public static final Object[] lockPool = new Object[32];

    static {
        for (int index = 0; index < lockPool.length; index++) {
            lockPool[index] = new Object();
        }
    }

    /**
     * A snapshot of a file as read or saved. byteCount and digest are what verifyUnchanged
     * compares against the disk. sourceBase is the text as first decoded, and save carries it
     * across saves unchanged.
     */
    public static final class LoadedDocument {
        public final int byteCount;
        public final String source;
        public final String sourceBase;
            public final byte[] digest;

            public LoadedDocument(int byteCount, String source, String sourceBase, byte[] digest) {
                this.source = source;
                this.sourceBase = sourceBase;
                // The digest is cloned, so later changes to the caller's array cannot alter the
                // snapshot.
                this.digest = digest.clone();
                this.byteCount = byteCount;
            }

            /**
             * The charset is fixed to ISO-8859-1 with no byte-order mark, so this is always empty.
             */
            public byte[] getBom() {
                return new byte[0];
            }

            public int getByteCount() {
                return byteCount;
            }

            public Charset getCharset() {
                return StandardCharsets.ISO_8859_1;
            }

            public String getCharsetName() {
                return StandardCharsets.ISO_8859_1.name();
            }

            public String getSource() {
                return source;
            }

            public boolean hasBom() {
                return false;
            }
    }

    public static final class SizeLimitException extends IOException {
        public SizeLimitException() {
            super("RTF editor size limit exceeded");
        }
    }

    public static final class UnsupportedDocumentException extends IOException {
        public UnsupportedDocumentException() {
            super("RTF structure is not safely editable");
        }
    }

    public static final class EncodingException extends IOException {
        public EncodingException() {
            super("RTF source is not a lossless byte container");
        }
    }

    public static final class ConflictException extends IOException {
        public ConflictException() {
            super("RTF document changed outside the editor");
        }
    }

    /**
     * Returns null instead of throwing when either argument is null; save turns that into
     * UnsupportedDocumentException.
     */
    public static byte[] encode(LoadedDocument document, String source) throws IOException {
        if (document == null || source == null) {
            Logger2.log("RTF editor state is unavailable");
            return null;
        }
        if (source.length() > MAX_BYTES) {
            throw new SizeLimitException();
        }
        // A char above 0xff has no single ISO-8859-1 byte, so text containing for example U+2019
        // throws here.
        for (int index = 0; index < source.length(); index++) {
            if (source.charAt(index) > 0xff) {
                throw new EncodingException();
            }
        }
        if (source.length() > MAX_BYTES) {
            throw new SizeLimitException();
        }
        try {
            RtfRichDocument.validateSource(source);
        } catch (IllegalArgumentException ignored) {
            throw new UnsupportedDocumentException();
        }
        try {
            // Checks the edit against sourceBase, the originally decoded text, not against the
            // last saved text.
            RtfRichDocument.validateSourceMappedEdit(document.sourceBase, source);
        } catch (IllegalArgumentException ignored) {
            throw new UnsupportedDocumentException();
        }
        // Every char is in 0..0xff here, so each becomes exactly one byte and the array length
        // equals source.length().
        return source.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] encodeDraft(LoadedDocument document, String source) throws IOException {
        return encode(document, source);
    }

    public static LoadedDocument read(File file) throws IOException {
        // The name must end in ".rtf" in any case; the readDraft overloads skip this check.
        if (file == null || !supportsPath(file.getName())) {
            throw new UnsupportedDocumentException();
        }
        // If reading fails, readDocumentBytes returns null and decode returns null, so the caller
        // gets null rather than an exception.
        return decode(readDocumentBytes(file));
    }

    public static LoadedDocument readDraft(File file, String fileName) throws IOException {
        return readDraft(file);
    }

    public static LoadedDocument readDraft(File file) throws IOException {
        return decode(readDocumentBytes(file));
    }

    public static LoadedDocument save(File file, LoadedDocument expected, String source)
            throws IOException {
        if (file == null || expected == null || !supportsPath(file.getName())) {
            throw new UnsupportedDocumentException();
        }
        final byte[] document = encode(expected, source);
        if (document == null) {
            throw new UnsupportedDocumentException();
        }
        try {
            // The previously loaded text must parse and offer at least one editable block,
            // otherwise nothing is written.
            if (RtfRichDocument.parse(expected.source).getEditableBlockCount() == 0) {
                throw new UnsupportedDocumentException();
            }
        } catch (IllegalArgumentException ignored) {
            throw new UnsupportedDocumentException();
        }
        final Path destination;
        try {
            // Normalizing makes "dir/../doc.rtf" and "doc.rtf" resolve to one path, and so to one
            // lock stripe.
            destination = file.toPath().toAbsolutePath().normalize();
        } catch (RuntimeException exception) {
            Logger2.log("RTF editor target is unavailable");
            return null;
        }
        // The mask clears the sign bit so the index stays in 0..31. For example, a hash of -5
        // becomes 2147483643, and 2147483643 % 32 = 27.
        final Object lock = lockPool[(destination.hashCode() & Integer.MAX_VALUE) % lockPool.length];
        synchronized (lock) {
            // Runs before the no-op shortcut, so even saving unchanged text reports a file that
            // was altered outside the editor.
            verifyUnchanged(file, expected);
            if (source.equals(expected.source)) {
                return expected;
            }
            Path temporary = null;
            try {
                try {
                    final Path parent = destination.getParent();
                    if (parent == null || !Files.isDirectory(parent)) {
                        throw new IOException("RTF document could not be saved");
                    }
                    // Creating the temporary file in the destination's own directory keeps the
                    // later move on one file system, which ATOMIC_MOVE needs.
                    temporary = Files.createTempFile(parent, ".rtf-editor-", ".tmp");
                    try (FileChannel channel = FileChannel.open(
                            temporary, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                        final ByteBuffer buffer = ByteBuffer.wrap(document);
                        // A channel write may consume only part of the buffer, so it loops until
                        // nothing remains.
                        while (buffer.hasRemaining()) {
                            channel.write(buffer);
                        }
                        // Forces the bytes and metadata to storage before the rename makes them
                        // visible.
                        channel.force(true);
                    }
                    // A second check narrows the window between the first check and the replace.
                    verifyUnchanged(file, expected);
                    Files.move(
                            temporary,
                            destination,
                            StandardCopyOption.ATOMIC_MOVE,
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (ConflictException exception) {
                    // ConflictException passes through as is so callers can tell it apart. Other
                    // I/O and security failures collapse into one generic save error.
                    throw exception;
                } catch (IOException | SecurityException exception) {
                    throw new IOException("RTF document could not be saved");
                }
            } catch (Throwable throwable) {
                // On any failure the temporary file is removed. Deletion errors are ignored so the
                // original exception propagates.
                if (temporary != null) {
                    try {
                        Files.deleteIfExists(temporary);
                    } catch (IOException | SecurityException ignored) {
                    }
                }
                throw throwable;
            }
            // Digesting the bytes just written lets the next save's verifyUnchanged match the new
            // file.
            return new LoadedDocument(document.length, source, expected.sourceBase, sha256Digest(document));
        }
    }

    public static boolean supportsFileName(String fileName) {
        return supportsPath(fileName);
    }

    public static boolean supportsPath(String fileName) {
        // Locale.ROOT keeps the lowercase conversion independent of the device locale, so
        // "NOTE.RTF" always matches.
        return fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".rtf");
    }

    public static LoadedDocument decode(byte[] bytes) throws IOException {
        if (bytes == null) {
            Logger2.log("RTF document bytes are unavailable");
            return null;
        }
        if (bytes.length > MAX_BYTES) {
            throw new SizeLimitException();
        }
        // One char per byte, so this string's length equals bytes.length.
        final String source = new String(bytes, StandardCharsets.ISO_8859_1);
        if (source.length() > MAX_BYTES) {
            throw new SizeLimitException();
        }
        try {
            RtfRichDocument.validateSource(source);
        } catch (IllegalArgumentException ignored) {
            throw new UnsupportedDocumentException();
        }
        // On a fresh load, the base text for edit mapping is the loaded text itself.
        return new LoadedDocument(bytes.length, source, source, sha256Digest(bytes));
    }

    public static byte[] sha256Digest(byte[] bytes) {
        try {
            // Reports the failure and returns null if the platform lacks SHA-256.
            return MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (NoSuchAlgorithmException ignored) {
            ErrorReporter2.report("Required document digest is unavailable");
            return null;
        }
    }

    public static void verifyUnchanged(File file, LoadedDocument expected) throws IOException {
        try {
            // NOFOLLOW_LINKS means a symbolic link or a missing file counts as changed. A
            // SecurityException during the check is only logged and the method returns normally.
            if (!Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                throw new ConflictException();
            }
            final byte[] source;
            try {
                source = readDocumentBytes(file);
            } catch (SizeLimitException ignored) {
                throw new ConflictException();
            } catch (IOException ignored) {
                throw new ConflictException();
            }
            if (source == null
                    || source.length != expected.byteCount
                    || !MessageDigest.isEqual(sha256Digest(source), expected.digest)) {
                throw new ConflictException();
            }
        } catch (SecurityException exception) {
            Logger2.log("RTF document could not be checked");
        }
    }

    /**
     * Returns null for a null file or for any read or security failure; only SizeLimitException
     * propagates.
     */
    public static byte[] readDocumentBytes(File file) throws IOException {
        if (file == null) {
            Logger2.log("RTF document is unavailable");
            return null;
        }
        try {
            final Path path = file.toPath();
            if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("RTF document is unavailable");
            }
            final long declaredSize = Files.size(path);
            // The declared size can change during reading, so the limit is enforced again for each
            // chunk below.
            if (declaredSize > MAX_BYTES) {
                throw new SizeLimitException();
            }
            try (InputStream input = Files.newInputStream(path);
                    ByteArrayOutputStream output = new ByteArrayOutputStream(
                            (int) Math.min(Math.max(declaredSize, 32), 65536))) {
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // The long cast keeps the sum from overflowing int before the comparison.
                    if ((long) output.size() + read > MAX_BYTES) {
                        throw new SizeLimitException();
                    }
                    output.write(buffer, 0, read);
                }
                return output.toByteArray();
            }
        } catch (SizeLimitException exception) {
            throw exception;
        } catch (IOException | SecurityException exception) {
            Logger2.log("RTF document could not be read");
            return null;
        }
    }
}
