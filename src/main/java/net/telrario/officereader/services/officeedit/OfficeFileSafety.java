/*
 * Guards in-place saving of legacy Office files. createBaseline hashes the content with SHA-256
 * and records the file's absolute and real paths and the identities of the file and its parent
 * directory; it only succeeds once verifyBaseline confirms the disk still matches. replaceOriginal
 * later re-verifies that baseline under a lock striped by real path. It writes the new bytes to a
 * temporary sibling, keeps a backup copy of the original, and asks the session to commit the
 * replacement. It then returns a fresh baseline. If anything fails after the commit has started,
 * it either restores the original from the backup or throws RecoveryRequiredException. Every read,
 * copy and byte array is capped at 48 MiB.
 */
package net.telrario.officereader.services.officeedit;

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
import java.util.Locale;
import java.util.Map;

import net.telrario.office.util.DocumentMemoryGuardException;

import unnamed.ErrorReporter2;
import unnamed.FileSnapshot;

public abstract class OfficeFileSafety {
    /**
     * 48 * 1024 * 1024 = 50,331,648 bytes. This cap applies to byte arrays passed in and to
     * running totals while streaming files.
     */
    private static final int MAX_OFFICE_BYTES = 48 * 1024 * 1024;
    private static final int LOCK_COUNT = 32;
    // Striped locks, picked by the hash of the original's real path
    public static final Object[] locks = new Object[LOCK_COUNT];

    static {
        // Runs during class initialization, so all 32 monitors exist before replaceOriginal can
        // synchronize on one.
        for (int i = 0; i < LOCK_COUNT; i++) {
            locks[i] = new Object();
        }
    }

    /**
     * The name is lower-cased with Locale.ROOT and must end in one of the seven extensions:
     * "Report.DOC" matches, "a.docx" does not. The file must also be a regular file without
     * following links, so a symlink or a missing file gives false.
     */
    public static boolean isLegacyOfficeFile(File file) {
        return file != null
                && file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(doc|dot|xls|xlt|ppt|pot|pps)$")
                && Files.isRegularFile(file.toPath(), LinkOption.NOFOLLOW_LINKS);
    }

    public static OfficeProviderLocalTransaction.Baseline createBaseline(File file, byte[] content)
            throws IOException {
        try {
            // Sits inside the try, so a null content also ends as safetyException through the
            // RuntimeException clause.
            if (content.length > MAX_OFFICE_BYTES) {
                throw safetyException();
            }
            if (file == null || !isLegacyOfficeFile(file)) {
                throw safetyException();
            }
            Path path = file.toPath().toAbsolutePath();
            // Only the final path element is tested for being a link; links in parent directories
            // are resolved by toRealPath, so path and realPath may differ.
            if (Files.isSymbolicLink(path)) {
                throw safetyException();
            }
            Path realPath = path.toRealPath();
            FileSnapshot fileKey = readFileIdentity(realPath);
            FileSnapshot parentKey = readFileIdentity(realPath.getParent());
            // Rejects files that cannot be replaced before any hashing work is done.
            checkWritable(realPath, fileKey, parentKey);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            // Hashes the caller's bytes, not the file. verifyBaseline then hashes the file on
            // disk, so content that differs from disk surfaces as ConflictException.
            byte[] baselineDigest = digest.digest(content);
            OfficeProviderLocalTransaction.Baseline baseline =
                    new OfficeProviderLocalTransaction.Baseline(path, realPath, fileKey, parentKey, baselineDigest,
                            content.length);
            verifyBaseline(baseline);
            return baseline;
        } catch (DocumentMemoryGuardException e) {
            throw e;
        } catch (OfficeProviderLocalTransaction.ConflictException e) {
            throw e;
        } catch (IOException | RuntimeException e) {
            throw safetyException();
        }
    }

    public static void copyFile(Path source, Path target)
            throws IOException {
        // No CREATE option is given, so target must already exist, for example from
        // Files.createTempFile; TRUNCATE_EXISTING discards its old bytes.
        try (InputStream input = Files.newInputStream(source, LinkOption.NOFOLLOW_LINKS);
             FileChannel output = FileChannel.open(target, StandardOpenOption.WRITE,
                     StandardOpenOption.TRUNCATE_EXISTING, LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                total += read;
                // The total is checked before the chunk is written, so a source over the cap
                // throws after writing at most 48 MiB to target.
                if (total > MAX_OFFICE_BYTES) {
                    throw safetyException();
                }
                ByteBuffer bytes = ByteBuffer.wrap(buffer, 0, read);
                // FileChannel.write may write fewer bytes than remain, so it loops until the
                // wrapped chunk is drained.
                while (bytes.hasRemaining()) {
                    output.write(bytes);
                }
            }
            // force(true) flushes both content and metadata before the copy counts as done.
            output.force(true);
        }
    }

    public static byte[] sha256Digest(Path file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Returns null after reporting, so callers that compare the result see no digest.
            ErrorReporter2.fail("Office digest unavailable");
            return null;
        }
        try (InputStream input = Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS)) {
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            int read;
            while ((read = input.read(buffer)) != -1) {
                total += read;
                // Files over the cap throw rather than being hashed, so matchesContent and the
                // other digest checks also fail for them.
                if (total > MAX_OFFICE_BYTES) {
                    throw safetyException();
                }
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }

    public static FileSnapshot readFileIdentity(Path file) throws IOException {
        if (file == null) {
            throw safetyException();
        }
        PosixFileAttributes attributes = Files.readAttributes(file, PosixFileAttributes.class,
                LinkOption.NOFOLLOW_LINKS);
        // Reading the "unix" view throws on file systems that lack it. Without it no identity can
        // be built, so every baseline check fails there.
        Map<String, Object> unixAttributes = Files.readAttributes(file, "unix:dev,ino,nlink,mode",
                LinkOption.NOFOLLOW_LINKS);
        String[] requiredAttributes = {"dev", "ino", "nlink", "mode"};
        for (String name : requiredAttributes) {
            if (!(unixAttributes.get(name) instanceof Number)) {
                throw safetyException();
            }
        }
        long deviceId = ((Number) unixAttributes.get("dev")).longValue();
        long inode = ((Number) unixAttributes.get("ino")).longValue();
        long linkCount = ((Number) unixAttributes.get("nlink")).longValue();
        // Negative device ids and zero inode or link counts are refused rather than stored as
        // identities.
        if (deviceId < 0 || inode <= 0 || linkCount <= 0) {
            throw safetyException();
        }
        return new FileSnapshot(deviceId, inode, linkCount,
                ((Number) unixAttributes.get("mode")).intValue(), attributes);
    }

    public static boolean matchesContent(Path file, byte[] expectedDigest, long expectedSize)
            throws IOException {
        // Short-circuits: the size is compared before hashing, so a size mismatch never reads the
        // file.
        return Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)
                && Files.size(file) == expectedSize
                && MessageDigest.isEqual(expectedDigest, sha256Digest(file));
    }

    /**
     * Returns false instead of throwing for a moved link, a changed file or parent identity, or
     * different content. replaceOriginal calls it with pendingKey to ask whether the new file is
     * what now sits at the original path.
     */
    public static boolean isUnchanged(OfficeProviderLocalTransaction.Baseline baseline, FileSnapshot expectedKey,
                                      byte[] expectedDigest, long expectedSize)
            throws IOException {
        if (expectedKey == null) {
            return false;
        }
        Path path = baseline.path;
        Path realPath = baseline.realPath;
        if (Files.isSymbolicLink(path) || !baseline.path.toRealPath().equals(realPath)) {
            return false;
        }
        FileSnapshot currentKey = readFileIdentity(realPath);
        if (!expectedKey.matchesIdentity(currentKey)
                || currentKey.lastModified != 1L) {
            return false;
        }
        FileSnapshot currentParentKey = readFileIdentity(realPath.getParent());
        return baseline.parentKey.matchesIdentity(currentParentKey)
                && matchesContent(realPath, expectedDigest, expectedSize);
    }

    public static void applyAttributes(Path target, FileSnapshot source)
            throws IOException {
        // Reads the target's identity first so that the re-read after changes can prove the same
        // file was changed.
        FileSnapshot before = readFileIdentity(target);
        PosixFileAttributes beforeAttributes = before.attributes;
        if (!beforeAttributes.isRegularFile() || before.lastModified != 1L) {
            throw safetyException();
        }
        PosixFileAttributeView view = Files.getFileAttributeView(target, PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS);
        if (view == null) {
            throw safetyException();
        }
        PosixFileAttributes sourceAttributes = source.attributes;
        // Owner and group are set only when they differ, so an unchanged owner needs no ownership
        // change call; permissions are always set.
        if (!beforeAttributes.owner().equals(sourceAttributes.owner())) {
            view.setOwner(sourceAttributes.owner());
        }
        if (!beforeAttributes.group().equals(sourceAttributes.group())) {
            view.setGroup(sourceAttributes.group());
        }
        view.setPermissions(sourceAttributes.permissions());
        FileSnapshot after = readFileIdentity(target);
        PosixFileAttributes afterAttributes = after.attributes;
        // Compares only the low twelve mode bits (07777), so file type bits are ignored; for
        // example, 0100644 and 0644 agree. The identity must also match the one read before the
        // changes.
        if (!before.matchesIdentity(after) || after.lastModified != 1L
                || (after.mode & 07777) != (source.mode & 07777)
                || !afterAttributes.owner().equals(sourceAttributes.owner())
                || !afterAttributes.group().equals(sourceAttributes.group())) {
            throw safetyException();
        }
    }

    // The file must have no setuid/setgid/sticky bits and some write bit; the parent needs write and execute bits
    public static void checkWritable(Path target, FileSnapshot key, FileSnapshot parentKey)
            throws IOException {
        // 0xE00 is octal 07000, 0x92 is 0222 and 0x49 is 0111. For example, mode 0100444 & 0222 is
        // 0, so a read-only file is refused. Files.isWritable and isExecutable also check access
        // for the running process.
        if (!key.attributes.isRegularFile() || key.lastModified != 1L
                || (key.mode & 0xE00) != 0 || (key.mode & 0x92) == 0 || !Files.isWritable(target)
                || !parentKey.attributes.isDirectory()
                || (parentKey.mode & 0x92) == 0 || (parentKey.mode & 0x49) == 0
                || !Files.isWritable(target.getParent()) || !Files.isExecutable(target.getParent())) {
            throw safetyException();
        }
    }

    public static OfficeProviderLocalTransaction.Baseline replaceOriginal(File target,
                                                                   OfficeProviderLocalTransaction.Baseline baseline,
                                                                   byte[] pendingContent,
                                                                   OfficeEditSession session)
            throws IOException {
        if (baseline == null) {
            throw safetyException();
        }
        if (pendingContent.length > MAX_OFFICE_BYTES) {
            throw safetyException();
        }
        Path expectedOriginal;
        try {
            expectedOriginal = target.toPath().toAbsolutePath();
        } catch (RuntimeException ignored) {
            throw safetyException();
        }
        // Checked before taking the lock. A target whose absolute path is not the baseline's path
        // gives ConflictException.
        if (!expectedOriginal.equals(baseline.path)) {
            throw new OfficeProviderLocalTransaction.ConflictException();
        }
        // Serializes replaceOriginal calls in this JVM for the same real path, since equal paths
        // always pick the same stripe.
        synchronized (locks[(baseline.realPath.hashCode() & 0x7FFFFFFF) % LOCK_COUNT]) {
            byte[] pendingFingerprint;
            try {
                pendingFingerprint = MessageDigest.getInstance("SHA-256").digest(pendingContent);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("Office digest unavailable");
            }
            Path pendingPath = null;
            Path backupCopy = null;
            Path restoreTemp = null;
            boolean restoreMoved = false;
            boolean keepBackup = false;
            FileSnapshot pendingKey = null;
            boolean stored = false;
            try {
                verifyBaseline(baseline);
                Path parent = baseline.realPath.getParent();
                String extension = extensionOf(baseline.realPath);
                // Created in the original's own directory with its lower-cased extension, so
                // isLegacyOfficeFile accepts the temp name, for example
                // ".office-provider-pending-123.doc".
                pendingPath = Files.createTempFile(parent, ".office-provider-pending-", extension);
                writeBytes(pendingPath, pendingContent);
                // Gives the pending file the original's owner, group and permission bits before it
                // can replace the original.
                applyAttributes(pendingPath, baseline.fileKey);
                // Re-hashes from disk to prove the written bytes equal pendingContent.
                if (!isLegacyOfficeFile(pendingPath.toFile()) ||
                        !MessageDigest.isEqual(pendingFingerprint, sha256Digest(pendingPath))) {
                    throw safetyException();
                }
                backupCopy = Files.createTempFile(parent, ".office-provider-backup-", extension);
                copyFile(baseline.realPath, backupCopy);
                applyAttributes(backupCopy, baseline.fileKey);
                // A backup whose digest differs from the baseline means the original changed since
                // the baseline was taken, which is treated as a conflict.
                if (!MessageDigest.isEqual(baseline.digest, sha256Digest(backupCopy))) {
                    throw new OfficeProviderLocalTransaction.ConflictException();
                }
                // Makes the new directory entries durable before the commit.
                syncDirectory(parent);
                if (!MessageDigest.isEqual(pendingFingerprint, sha256Digest(pendingPath))) {
                    throw safetyException();
                }
                // The identity the original path must show after the commit; isUnchanged compares
                // against it.
                pendingKey = readFileIdentity(pendingPath);
                // The last full check of the original, done just before the point where it may be
                // replaced.
                verifyBaseline(baseline);
                // From here on the original may already have been replaced
                stored = true;
                // stored is already true, so a failure inside commitReplace still goes through
                // recovery. pendingPath is cleared only after commitReplace returns; until then,
                // finally deletes whatever is left at that path.
                session.commitReplace(pendingPath, baseline.realPath);
                pendingPath = null;
                session.saveBaseline(baseline.realPath);
                syncDirectory(parent);
                // Confirms the original path now holds the pending file's identity and exact new
                // bytes; otherwise it throws and enters recovery.
                if (!isUnchanged(baseline, pendingKey, pendingFingerprint,
                        pendingContent.length)) {
                    throw new OfficeProviderLocalTransaction.ConflictException();
                }
                // Builds the baseline for the next save from the new content. If this fails,
                // recovery still runs because stored is true.
                OfficeProviderLocalTransaction.Baseline saved = createBaseline(target, pendingContent);
                try {
                    Files.deleteIfExists(backupCopy);
                } catch (IOException | RuntimeException ignored) {
                }
                return saved;
            } catch (IOException | RuntimeException e) {
                OfficeProviderLocalTransaction.Baseline restored = null;
                // Before the commit nothing needs undoing; finally removes the temporaries and
                // only the exception is mapped.
                if (stored) {
                    try {
                        // If the new content is not in place, the original is accepted only when
                        // it still matches the baseline digest and size; no restore is attempted.
                        if (!isUnchanged(baseline, pendingKey, pendingFingerprint, pendingContent.length)) {
                            // The new content is not in place; only an intact original is acceptable
                            if (!matchesContent(baseline.realPath, baseline.digest, baseline.size)) {
                                throw new OfficeProviderLocalTransaction.RecoveryRequiredException();
                            }
                        } else {
                            // Put the original content back from the backup copy
                            if (backupCopy == null || !MessageDigest.isEqual(
                                    baseline.digest, sha256Digest(backupCopy))) {
                                throw new IOException();
                            }
                            restoreTemp = Files.createTempFile(
                                    baseline.realPath.getParent(),
                                    ".office-provider-restore-",
                                    extensionOf(baseline.realPath));
                            copyFile(backupCopy, restoreTemp);
                            applyAttributes(restoreTemp, baseline.fileKey);
                            if (!MessageDigest.isEqual(baseline.digest,
                                    sha256Digest(restoreTemp))) {
                                throw new IOException();
                            }
                            // Re-checked right before the move, so a file changed by someone else
                            // after the commit is not overwritten.
                            if (!isUnchanged(baseline, pendingKey,
                                    pendingFingerprint, pendingContent.length)) {
                                throw new IOException();
                            }
                            // The atomic rename swaps the restored bytes in under the original
                            // name in one step.
                            Files.move(restoreTemp, baseline.realPath,
                                    StandardCopyOption.ATOMIC_MOVE,
                                    StandardCopyOption.REPLACE_EXISTING);
                            restoreMoved = true;
                            syncDirectory(baseline.realPath.getParent());
                            if (!matchesContent(baseline.realPath, baseline.digest,
                                    baseline.size)) {
                                throw new IOException();
                            }
                            // Takes fresh identities because the restored file is a new inode. The
                            // digest and size stay those of the baseline.
                            restored = new OfficeProviderLocalTransaction.Baseline(baseline.path,
                                    baseline.realPath,
                                    readFileIdentity(baseline.realPath),
                                    readFileIdentity(baseline.realPath.getParent()),
                                    baseline.digest, baseline.size);
                        }
                    } catch (IOException | RuntimeException recovery) {
                        // Leaves the backup on disk, since it may be the only copy of the original
                        // content.
                        keepBackup = true;
                        throw new OfficeProviderLocalTransaction.RecoveryRequiredException();
                    }
                }
                // Mapping order: DocumentMemoryGuardException unchanged, then
                // RestoredSaveException when a restore succeeded, then a new ConflictException,
                // and otherwise safetyException.
                if (e instanceof DocumentMemoryGuardException) {
                    throw (DocumentMemoryGuardException) e;
                }
                if (restored != null) {
                    throw new OfficeProviderLocalTransaction.RestoredSaveException(restored);
                }
                if (e instanceof OfficeProviderLocalTransaction.ConflictException) {
                    throw new OfficeProviderLocalTransaction.ConflictException();
                }
                throw safetyException();
            } finally {
                if (pendingPath != null) {
                    try {
                        Files.deleteIfExists(pendingPath);
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
                // A moved restoreTemp is now the original, so it must not be deleted.
                if (restoreTemp != null && !restoreMoved) {
                    try {
                        Files.deleteIfExists(restoreTemp);
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
                // On success, or when recovery was not needed, the backup is removed here even if
                // the earlier delete failed.
                if (!keepBackup && backupCopy != null) {
                    try {
                        Files.deleteIfExists(backupCopy);
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }
        }
    }

    public static String extensionOf(Path path)
            throws IOException {
        // Returns the lower-cased extension with its dot, for example "Budget.XLS" gives ".xls". A
        // name with no dot or with another extension throws.
        String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT);
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || !fileName.substring(dot + 1).matches("doc|dot|xls|xlt|ppt|pot|pps")) {
            throw safetyException();
        }
        return fileName.substring(dot);
    }

    public static void syncDirectory(Path directory) throws IOException {
        // Forcing a channel opened on the directory makes created or renamed entries durable.
        try (FileChannel channel = FileChannel.open(directory, StandardOpenOption.READ)) {
            channel.force(true);
        }
    }

    /**
     * Returns a new exception for callers to throw; it is not thrown here.
     */
    public static IOException safetyException() {
        return new IOException("Office original could not be saved safely");
    }

    /**
     * Declares no checked exceptions, yet every failure, including I/O errors, leaves as
     * ConflictException through sneakyThrow. It checks the link and real path, then the identity,
     * parent identity, full mode, owner and group, then writability and content.
     */
    public static void verifyBaseline(OfficeProviderLocalTransaction.Baseline baseline) {
        try {
            Path path = baseline.path;
            Path realPath = baseline.realPath;
            FileSnapshot expectedKey = baseline.fileKey;
            PosixFileAttributes expectedAttributes = expectedKey.attributes;
            if (Files.isSymbolicLink(path) ||
                    !baseline.path.toRealPath().equals(realPath)) {
                throw new OfficeProviderLocalTransaction.ConflictException();
            }
            FileSnapshot currentKey = readFileIdentity(realPath);
            PosixFileAttributes currentAttributes = currentKey.attributes;
            FileSnapshot parentKey = readFileIdentity(realPath.getParent());
            if (!expectedKey.matchesIdentity(currentKey)
                    || currentKey.lastModified != 1L
                    || !baseline.parentKey.matchesIdentity(parentKey)
                    || currentKey.mode != expectedKey.mode
                    || !currentAttributes.owner().equals(expectedAttributes.owner())
                    || !currentAttributes.group().equals(expectedAttributes.group())) {
                throw new OfficeProviderLocalTransaction.ConflictException();
            }
            checkWritable(realPath, currentKey, parentKey);
            if (!matchesContent(realPath, baseline.digest, baseline.size)) {
                throw new OfficeProviderLocalTransaction.ConflictException();
            }
            // Re-reading after hashing catches a file swapped while its content was being read.
            FileSnapshot afterKey = readFileIdentity(realPath);
            if (!currentKey.matchesIdentity(afterKey)
                    || afterKey.lastModified != 1L) {
                throw new OfficeProviderLocalTransaction.ConflictException();
            }
        } catch (OfficeProviderLocalTransaction.ConflictException e) {
            throw sneakyThrow(e);
        } catch (IOException | RuntimeException e) {
            throw sneakyThrow(new OfficeProviderLocalTransaction.ConflictException());
        }
    }

    public static void writeBytes(Path file, byte[] bytes)
            throws IOException {
        // Like copyFile, this needs an existing file and loops on partial writes before forcing
        // data and metadata to disk.
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING, LinkOption.NOFOLLOW_LINKS)) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            channel.force(true);
        }
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the unchecked cast lets a checked
        // exception escape. The return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
