/*
 * Saves an edited HWP document over its original file, detects changes made outside the editor,
 * and keeps a way back if the save fails. capture records a Baseline: the absolute and real path,
 * POSIX snapshots of the file and its parent directory, and the SHA-256 digest and length of the
 * bytes the caller expects on disk. It records one only after checking that the file still holds
 * those bytes. saveWith later requires that Baseline, writes the new bytes to a pending temp file
 * beside the original, copies the current original to a backup, hands the pending file to a
 * FileReplacer and then captures again. If a step fails after publishing while the published file
 * is still the one written here, the backup is moved back and RestoredSaveException carries the
 * new Baseline; if that rollback cannot be confirmed, the backup is kept and
 * RecoveryRequiredException is thrown. Saves to the same real path are serialized on one of 32
 * shared monitors.
 */
package net.telrario.officereader.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import unnamed.ConfigSerializer;
import unnamed.ErrorReporter2;
import unnamed.FileReplacer;
import unnamed.FileSnapshot;

public final class HwpOriginalDocumentStore {

    /**
     * Number of lock stripes; two different real paths can land on the same monitor, which only
     * makes their saves wait for each other.
     */
    private static final int LOCK_COUNT = 32;

    /**
     * Hard cap of 32 × 1024 × 1024 = 33,554,432 bytes on any file streamed by digest or copy,
     * applied even when the caller passes a larger maxBytes.
     */
    private static final long MAX_DOCUMENT_BYTES = 32L * 1024 * 1024;

    private static final int COPY_BUFFER_BYTES = 64 * 1024;

    /**
     * Indexed in saveWith by the real path's hash, so concurrent saves of one file always take the
     * same monitor.
     */
    public static final Object[] locks = new Object[LOCK_COUNT];

    // One monitor per hash bucket of the real document path.
    static {
        for (int i = 0; i < LOCK_COUNT; i++) {
            locks[i] = new Object();
        }
    }

    /**
     * Shared FileReplacer used by save; saveWith lets callers supply another one.
     */
    public static final ConfigSerializer replacer = new ConfigSerializer();

    /**
     * Immutable record of a file at capture time; path is absolute but unresolved, while realPath
     * is the symlink-resolved path that is read, replaced and used for locking, and the digest
     * array is cloned so the caller's array cannot alter it later.
     */
    public static final class Baseline {

        public final Path path;
        public final Path realPath;
        public final FileSnapshot snapshot;
        public final FileSnapshot parentSnapshot;
        public final byte[] digest;
        public final long length;

        public Baseline(Path path, Path realPath, FileSnapshot snapshot,
                FileSnapshot parentSnapshot, byte[] digest, long length) {
            this.path = path;
            this.realPath = realPath;
            this.snapshot = snapshot;
            this.parentSnapshot = parentSnapshot;
            this.digest = digest.clone();
            this.length = length;
        }

        public long getDevice() {
            return snapshot.fileKey;
        }

        public long getInode() {
            return snapshot.deviceKey;
        }
    }

    /**
     * Thrown when the file on disk no longer matches its Baseline; saveWith and verifyUnchanged
     * throw fresh instances, so the underlying cause is not attached.
     */
    public static final class ConflictException extends IOException {

        public ConflictException() {
            super("HWP document changed outside the editor");
        }
    }

    /**
     * Thrown only when a rollback after publishing could not be confirmed; the backup temp file is
     * then left in the directory instead of being deleted.
     */
    public static final class RecoveryRequiredException extends IOException {

        public RecoveryRequiredException() {
            super("HWP save could not complete; recovery data was retained");
        }
    }

    /**
     * Means the save failed after publishing but the original bytes were put back; the carried
     * Baseline describes the restored file and replaces the one used for the save.
     */
    public static final class RestoredSaveException extends IOException {

        public final Baseline baseline;

        public RestoredSaveException(Baseline baseline) {
            super("HWP original could not be saved safely");
            this.baseline = baseline;
        }

        public Baseline getRestoredBaseline() {
            return baseline;
        }
    }

    /**
     * Validates the export first, rejects symlinks before resolving the real path, and checks
     * writability before hashing. Any IOException or RuntimeException other than ConflictException
     * becomes the generic unsafe-save error, and that includes the IllegalStateException for a
     * missing SHA-256.
     */
    public static Baseline capture(File original, byte[] expectedBytes, long maxBytes)
            throws IOException {
        try {
            HwpEditorDocumentStore.validateExport(expectedBytes, maxBytes);
            if (original == null || !HwpEditorDocumentStore.canOpen(original)) {
                throw unsafeSaveError();
            }
            Path path = original.toPath().toAbsolutePath();
            // Only the final path itself must not be a link; links in parent directories are
            // resolved by toRealPath into realPath.
            if (Files.isSymbolicLink(path)) {
                throw unsafeSaveError();
            }
            Path realPath = path.toRealPath();
            FileSnapshot snapshot = readSnapshot(realPath);
            FileSnapshot parentSnapshot = readSnapshot(realPath.getParent());
            verifyWritable(realPath, snapshot, parentSnapshot);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("HWP digest unavailable");
            }
            // The digest is taken from expectedBytes, not from the file, so the verifyUnchanged
            // call below throws ConflictException unless the file already holds exactly these
            // bytes.
            Baseline baseline = new Baseline(path, realPath, snapshot,
                    parentSnapshot, digest.digest(expectedBytes),
                    expectedBytes.length);
            verifyUnchanged(baseline, maxBytes);
            return baseline;
        } catch (ConflictException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw unsafeSaveError();
        }
    }

    public static Baseline save(File original, Baseline expected,
            byte[] expectedBytes, long maxBytes) throws IOException {
        return saveWith(original, expected, expectedBytes, maxBytes, replacer);
    }

    public static Baseline saveWith(File original, Baseline expected,
            byte[] expectedBytes, long maxBytes, FileReplacer replacer)
            throws IOException {
        if (original == null || expected == null) {
            throw unsafeSaveError();
        }
        HwpEditorDocumentStore.validateExport(expectedBytes, maxBytes);
        Path path;
        try {
            path = original.toPath().toAbsolutePath();
        } catch (RuntimeException e) {
            throw unsafeSaveError();
        }
        // The absolute path must equal the one captured, so a Baseline for one file cannot be used
        // to overwrite another.
        if (!path.equals(expected.path)) {
            throw new ConflictException();
        }
        // Masking the sign bit keeps the index non-negative: a hashCode of -5 becomes 0x7ffffffb =
        // 2147483643, and 2147483643 % 32 = 27.
        Object lock = locks[(expected.realPath.hashCode() & 0x7fffffff)
                % LOCK_COUNT];
        synchronized (lock) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("HWP digest unavailable");
            }
            byte[] newDigest = digest.digest(expectedBytes);
            // These track temp files for the finally block; each is set to null once it has been
            // moved into place, so cleanup never deletes the live document.
            Path pending = null;
            Path backup = null;
            Path restore = null;
            FileSnapshot publishedSnapshot = null;
            Baseline restored = null;
            boolean retainBackup = false;
            boolean publishAttempted = false;
            try {
                // Recheck before anything is written, so a file changed since capture fails with
                // ConflictException and leaves nothing behind.
                verifyUnchanged(expected, maxBytes);
                Path parent = expected.realPath.getParent();
                // Temp files are created in the document's own directory so that the replace and
                // the atomic move in the rollback stay within one directory.
                pending = Files.createTempFile(parent,
                        ".hwp-editor-pending-", ".hwp");
                writeBytes(pending, expectedBytes);
                // Copies owner, group and permissions from the original so the published file
                // keeps them.
                restoreAttributes(pending, expected.snapshot);
                // The pending file is read back from disk; it must open and hash to newDigest,
                // which catches short or corrupted writes before anything is published.
                if (!HwpEditorDocumentStore.canOpen(pending.toFile())
                        || !MessageDigest.isEqual(newDigest,
                                digest(pending, maxBytes))) {
                    throw unsafeSaveError();
                }
                backup = Files.createTempFile(parent,
                        ".hwp-editor-backup-", ".hwp");
                // The backup is what a rollback restores; if it does not hash to the baseline
                // digest, the original changed between the check and the copy.
                copy(expected.realPath, backup, maxBytes);
                restoreAttributes(backup, expected.snapshot);
                if (!MessageDigest.isEqual(expected.digest,
                        digest(backup, maxBytes))) {
                    throw new ConflictException();
                }
                // Makes the temp files' directory entries durable before the original is replaced.
                syncDirectory(parent);
                if (!MessageDigest.isEqual(newDigest,
                        digest(pending, maxBytes))) {
                    throw unsafeSaveError();
                }
                // Taken before replace so that isUnchanged can later tell whether realPath still
                // holds this exact file.
                publishedSnapshot = readSnapshot(pending);
                verifyUnchanged(expected, maxBytes);
                // Set before calling replace, so a failure inside replace still leads to the
                // rollback check.
                publishAttempted = true;
                replacer.replace(pending, expected.realPath);
                pending = null;
                // pending was cleared just above, so after replace the finally block no longer
                // deletes that path.
                replacer.discard(expected.realPath);
                syncDirectory(parent);
                // Catches a change to the file between publishing and this check.
                if (!isUnchanged(expected, publishedSnapshot, newDigest,
                        expectedBytes.length, maxBytes)) {
                    throw new ConflictException();
                }
                // The returned Baseline describes the new contents and must be passed to the next
                // save.
                return capture(original, expectedBytes, maxBytes);
            } catch (IOException | RuntimeException failure) {
                // Failures before publishing leave the original untouched, so only the temp files
                // are removed.
                if (publishAttempted) {
                    try {
                        // Roll back only while the published file is still the one written here.
                        if (isUnchanged(expected, publishedSnapshot,
                                newDigest, expectedBytes.length, maxBytes)) {
                            // The backup must still hash to the original digest before it can be
                            // trusted as the source of a rollback.
                            if (backup == null || !MessageDigest.isEqual(
                                    expected.digest,
                                    digest(backup, maxBytes))) {
                                throw new IOException();
                            }
                            // A fresh copy is moved into place rather than the backup, so the
                            // backup survives if the move fails.
                            restore = Files.createTempFile(
                                    expected.realPath.getParent(),
                                    ".hwp-editor-restore-", ".hwp");
                            copy(backup, restore, maxBytes);
                            restoreAttributes(restore, expected.snapshot);
                            if (!MessageDigest.isEqual(expected.digest,
                                    digest(restore, maxBytes))) {
                                throw new IOException();
                            }
                            // Checked again just before the move, so a file changed during the
                            // copy is not overwritten.
                            if (!isUnchanged(expected, publishedSnapshot,
                                    newDigest, expectedBytes.length, maxBytes)) {
                                throw new IOException();
                            }
                            Files.move(restore, expected.realPath,
                                    StandardCopyOption.ATOMIC_MOVE,
                                    StandardCopyOption.REPLACE_EXISTING);
                            restore = null;
                            syncDirectory(expected.realPath.getParent());
                            // The restored file must hold exactly the original length and digest,
                            // or recovery is required.
                            if (!matchesDigest(expected.realPath,
                                    expected.digest, expected.length, maxBytes)) {
                                throw new IOException();
                            }
                            // Fresh snapshots are read because the move put a different file at
                            // realPath.
                            restored = new Baseline(expected.path,
                                    expected.realPath,
                                    readSnapshot(expected.realPath),
                                    readSnapshot(expected.realPath.getParent()),
                                    expected.digest, expected.length);
                        } else if (!matchesDigest(expected.realPath,
                                expected.digest, expected.length, maxBytes)) {
                            // Reached when the published file is no longer the one written here
                            // and the path does not hold the original bytes either, so neither
                            // state can be confirmed.
                            throw new IOException();
                        }
                    } catch (IOException | RuntimeException recoveryFailure) {
                        // Keeps the backup on disk so the original content can still be recovered
                        // by hand.
                        retainBackup = true;
                        throw new RecoveryRequiredException();
                    }
                }
                // Without a completed rollback, only conflicts keep their type; every other
                // failure becomes the generic unsafe-save error.
                if (restored == null) {
                    if (failure instanceof ConflictException) {
                        throw new ConflictException();
                    }
                    throw unsafeSaveError();
                }
                throw new RestoredSaveException(restored);
            } finally {
                // Cleanup here is best-effort, so a failed delete never hides the exception that
                // is being thrown.
                if (pending != null) {
                    try {
                        Files.deleteIfExists(pending);
                    } catch (IOException | RuntimeException ignored) {
                        // Best-effort cleanup.
                    }
                }
                if (restore != null) {
                    try {
                        Files.deleteIfExists(restore);
                    } catch (IOException | RuntimeException ignored) {
                        // Best-effort cleanup.
                    }
                }
                // The backup is deleted on success and on ordinary failure, and kept only when
                // recovery is required.
                if (!retainBackup && backup != null) {
                    try {
                        Files.deleteIfExists(backup);
                    } catch (IOException | RuntimeException ignored) {
                        // Best-effort cleanup.
                    }
                }
            }
        }
    }

    /**
     * Returns false instead of throwing. expectedBytes is compared as a digest through
     * matchesDigest. The file's identity is checked against the given snapshot, not the
     * baseline's, while the parent is checked against the baseline. A null snapshot means nothing
     * was published and gives false.
     */
    public static boolean isUnchanged(Baseline expected, FileSnapshot snapshot,
            byte[] expectedBytes, long expectedLength, long maxBytes)
            throws IOException {
        if (snapshot == null) {
            return false;
        }
        Path path = expected.path;
        Path realPath = expected.realPath;
        if (Files.isSymbolicLink(path)
                || !expected.path.toRealPath().equals(realPath)) {
            return false;
        }
        FileSnapshot current = readSnapshot(realPath);
        return snapshot.isSameFileAs(current)
                && current.lastModified == 1L
                && expected.parentSnapshot.isSameFileAs(
                        readSnapshot(realPath.getParent()))
                && matchesDigest(realPath, expectedBytes, expectedLength,
                        maxBytes);
    }

    /**
     * Requires the same path resolution, file and parent identity, mode, owner, group and contents
     * as at capture. Every failed check and every IO or runtime error becomes ConflictException.
     */
    public static void verifyUnchanged(Baseline expected, long maxBytes)
            throws IOException {
        try {
            if (Files.isSymbolicLink(expected.path)
                    || !expected.path.toRealPath().equals(expected.realPath)) {
                throw new ConflictException();
            }
            FileSnapshot current = readSnapshot(expected.realPath);
            FileSnapshot parent = readSnapshot(expected.realPath.getParent());
            if (!expected.snapshot.isSameFileAs(current)
                    || current.lastModified != 1L
                    || !expected.parentSnapshot.isSameFileAs(parent)
                    || current.mode != expected.snapshot.mode
                    || !current.attributes.owner().equals(
                            expected.snapshot.attributes.owner())
                    || !current.attributes.group().equals(
                            expected.snapshot.attributes.group())) {
                throw new ConflictException();
            }
            verifyWritable(expected.realPath, current, parent);
            if (!matchesDigest(expected.realPath, expected.digest,
                    expected.length, maxBytes)) {
                throw new ConflictException();
            }
            // A second snapshot after hashing detects the file being swapped while it was being
            // read.
            FileSnapshot afterDigest = readSnapshot(expected.realPath);
            if (!current.isSameFileAs(afterDigest)
                    || afterDigest.lastModified != 1L) {
                throw new ConflictException();
            }
        } catch (ConflictException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw new ConflictException();
        }
    }

    /**
     * Cheap checks come first: a non-regular file or a size mismatch returns false without reading
     * the contents.
     */
    public static boolean matchesDigest(Path path, byte[] expected, long expectedLength,
            long maxBytes) throws IOException {
        return Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)
                && Files.size(path) == expectedLength
                && MessageDigest.isEqual(expected,
                        digest(path, maxBytes));
    }

    /**
     * Streams the file without following links. The running total is checked before each update,
     * so a file larger than min(maxBytes, 32 MiB) throws; with maxBytes 1,000, a 1,001-byte file
     * fails on the first read.
     */
    public static byte[] digest(Path path, long maxBytes) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.report("HWP digest unavailable");
            return null;
        }
        try (InputStream input = Files.newInputStream(path,
                LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[COPY_BUFFER_BYTES];
            long total = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                total += read;
                if (total > Math.min(maxBytes, MAX_DOCUMENT_BYTES)) {
                    throw unsafeSaveError();
                }
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }

    /**
     * The target must already exist, since it is opened with TRUNCATE_EXISTING and no CREATE; the
     * createTempFile calls in saveWith supply it. The loop handles partial channel writes, the
     * same size cap as digest applies, and force(true) flushes data and metadata before returning.
     */
    public static void copy(Path source, Path target, long maxBytes) throws IOException {
        try (InputStream input = Files.newInputStream(source,
                LinkOption.NOFOLLOW_LINKS);
                FileChannel output = FileChannel.open(target,
                        StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING,
                        LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[COPY_BUFFER_BYTES];
            long total = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                total += read;
                if (total > Math.min(maxBytes, MAX_DOCUMENT_BYTES)) {
                    throw unsafeSaveError();
                }
                ByteBuffer pendingBytes = ByteBuffer.wrap(buffer, 0, read);
                while (pendingBytes.hasRemaining()) {
                    output.write(pendingBytes);
                }
            }
            output.force(true);
        }
    }

    /**
     * Has no size cap of its own; saveWith checks the bytes with validateExport before calling it,
     * and the loop handles partial channel writes.
     */
    public static void writeBytes(Path path, byte[] bytes) throws IOException {
        try (FileChannel output = FileChannel.open(path,
                StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING,
                LinkOption.NOFOLLOW_LINKS)) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) {
                output.write(buffer);
            }
            output.force(true);
        }
    }

    /**
     * Owner and group are changed only when they differ, while permissions are always set. The
     * result is verified by comparing the low 12 mode bits (07777: permission bits plus setuid,
     * setgid and sticky) with the target's.
     */
    public static void restoreAttributes(Path path, FileSnapshot target) throws IOException {
        FileSnapshot current = readSnapshot(path);
        if (!current.attributes.isRegularFile()
                || current.lastModified != 1L) {
            throw unsafeSaveError();
        }
        PosixFileAttributeView view = Files.getFileAttributeView(path,
                PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view == null) {
            throw unsafeSaveError();
        }
        if (!current.attributes.owner().equals(
                target.attributes.owner())) {
            view.setOwner(target.attributes.owner());
        }
        if (!current.attributes.group().equals(
                target.attributes.group())) {
            view.setGroup(target.attributes.group());
        }
        view.setPermissions(target.attributes.permissions());
        FileSnapshot restored = readSnapshot(path);
        if (!current.isSameFileAs(restored)
                || restored.lastModified != 1L
                || (restored.mode & 07777)
                        != (target.mode & 07777)
                || !restored.attributes.owner().equals(
                        target.attributes.owner())
                || !restored.attributes.group().equals(
                        target.attributes.group())) {
            throw unsafeSaveError();
        }
    }

    /**
     * Rejects setuid, setgid or sticky bits (07000) and requires at least one write bit (00222) on
     * the file. The parent needs a write bit and an execute bit (00111), and the process's
     * effective access is checked as well. For example, file mode 0644 passes because 0644 & 0222
     * = 0200, while 0444 fails.
     */
    public static void verifyWritable(Path path, FileSnapshot file, FileSnapshot parent)
            throws IOException {
        if (!file.attributes.isRegularFile()
                || file.lastModified != 1L
                || (file.mode & 07000) != 0
                || (file.mode & 00222) == 0
                || !Files.isWritable(path)
                || !parent.attributes.isDirectory()
                || (parent.mode & 00222) == 0
                || (parent.mode & 00111) == 0
                || !Files.isWritable(path.getParent())
                || !Files.isExecutable(path.getParent())) {
            throw unsafeSaveError();
        }
    }

    /**
     * Reads the POSIX and "unix" attribute views without following links, so it fails on platforms
     * without them. The dev, ino, nlink and mode values must all be Numbers, dev must be
     * non-negative and ino and nlink positive. A null path, such as the parent of a root, throws.
     */
    public static FileSnapshot readSnapshot(Path path) throws IOException {
        if (path == null) {
            throw unsafeSaveError();
        }
        PosixFileAttributes posix = Files.readAttributes(path,
                PosixFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        Map<String, Object> unix = Files.readAttributes(path,
                "unix:dev,ino,nlink,mode", LinkOption.NOFOLLOW_LINKS);
        String[] names = {"dev", "ino", "nlink", "mode"};
        for (String name : names) {
            if (!(unix.get(name) instanceof Number)) {
                throw unsafeSaveError();
            }
        }
        long dev = ((Number) unix.get("dev")).longValue();
        long ino = ((Number) unix.get("ino")).longValue();
        long nlink = ((Number) unix.get("nlink")).longValue();
        if (dev < 0 || ino <= 0 || nlink <= 0) {
            throw unsafeSaveError();
        }
        return new FileSnapshot(dev, ino, nlink,
                ((Number) unix.get("mode")).intValue(), posix);
    }

    /**
     * Forcing a channel opened on the directory makes renames and creations in it durable where
     * the platform supports this; otherwise the open or the force throws.
     */
    public static void syncDirectory(Path directory) throws IOException {
        try (FileChannel channel = FileChannel.open(directory,
                StandardOpenOption.READ)) {
            channel.force(true);
        }
    }

    /**
     * Returns the exception rather than throwing it, so callers write "throw unsafeSaveError()".
     * Every use shares one message, so callers cannot tell the causes apart.
     */
    public static IOException unsafeSaveError() {
        return new IOException("HWP original could not be saved safely");
    }
}
