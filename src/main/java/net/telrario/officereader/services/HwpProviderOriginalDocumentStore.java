/*
 * Tracks a document that a content Uri opens as a local file, so edits can be written back only
 * while that file is still exactly the version first read. capture records the file's identity
 * through HwpOriginalDocumentStore and a SHA-256 digest of the known source bytes, then checks the
 * opened file against them. save repeats that check before handing the draft to a committer, and
 * returns a fresh Baseline for the next save. Failures are mapped to a few fixed exception types:
 * permission loss, conflict, recovery needed, a restored original, or a generic unsafe-save
 * IOException.
 */
package net.telrario.officereader.services;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.CodeUtils;
import unnamed.ErrorReporter2;
import unnamed.FileFlags;
import unnamed.OfficeDocumentSnapshot;

public final class HwpProviderOriginalDocumentStore {

    /**
     * Immutable record of the last known state: canonical file, the lower-level baseline that
     * supplies device and inode, and the content's digest and byte length.
     */
    public static final class Baseline {
        public final Uri uri;
        public final File file;
        public final HwpOriginalDocumentStore.Baseline originalBaseline;
        public final byte[] digest;
        public final long size;

        public Baseline(Uri uri, File file, HwpOriginalDocumentStore.Baseline baseline,
                        byte[] digest, long size) {
            this.uri = uri;
            this.file = file;
            this.originalBaseline = baseline;
            // Cloned so later changes to the caller's array cannot alter the recorded digest.
            this.digest = digest.clone();
            this.size = size;
        }

        public long getDevice() {
            return originalBaseline.getDevice();
        }

        public long getInode() {
            return originalBaseline.getInode();
        }
    }

    public static final class PermissionException extends IOException {
        public PermissionException() {
            super("HWP original write permission is unavailable");
        }
    }

    public static final class RestoredSaveException extends IOException {
        public final Baseline restoredBaseline;
        public final boolean permissionUnavailable;

        public RestoredSaveException(Baseline baseline, boolean permissionUnavailable) {
            super("HWP original could not be saved safely");
            this.restoredBaseline = baseline;
            this.permissionUnavailable = permissionUnavailable;
        }

        public Baseline getRestoredBaseline() {
            return restoredBaseline;
        }

        public boolean isPermissionUnavailable() {
            return permissionUnavailable;
        }
    }

    /**
     * The source bytes must match what the provider's file holds now; otherwise
     * verifyBaselineContent throws ConflictException and no baseline is returned.
     */
    public static Baseline capture(Context context, Uri uri, byte[] source,
                                   long maxSource) throws IOException {
        UriFileOpener provider = new UriFileOpener(context, uri);
        try {
            // Validation runs before any digest or file work, so rejected input never opens the
            // file.
            HwpEditorDocumentStore.validateExport(source, maxSource);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("HWP digest unavailable");
            }
            byte[] sourceDigest = digest.digest(source);
            try (OfficeDocumentSnapshot session = provider.open()) {
                // The canonical path is stored so later checks compare resolved paths, not aliases
                // of the same file.
                File file = session.file.getCanonicalFile();
                HwpOriginalDocumentStore.Baseline baseline =
                    HwpOriginalDocumentStore.capture(
                        file, source, maxSource);
                Baseline result = new Baseline(
                    uri, file, baseline, sourceDigest, source.length);
                verifyBaselineContent(session, result, maxSource);
                return result;
            }
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (HwpOriginalDocumentStore.ConflictException e) {
            throw new HwpOriginalDocumentStore.ConflictException();
        } catch (IOException | RuntimeException e) {
            throw newUnsafeSaveException();
        }
    }

    public static Baseline save(Context context, Baseline original, byte[] draft,
                                long maxSource) throws IOException {
        // With no baseline there is nothing to compare the provider's file against, so the save is
        // refused.
        if (original == null) {
            throw newUnsafeSaveException();
        }
        Uri uri = original.uri;
        UriFileOpener provider = new UriFileOpener(context, uri);
        // A one-element array is passed to the committer so any flag it stores stays readable in
        // the catch blocks below and decides whether a failure is reported as a permission
        // problem.
        boolean[] permissionFailure = new boolean[1];
        try {
            HwpEditorDocumentStore.validateExport(draft, maxSource);
            // Checked before committing: if the file changed since the baseline was taken,
            // ConflictException stops the save before the draft is written.
            verifyBaseline(provider, original, maxSource);
            HwpDraftCommitter committer = new HwpDraftCommitter(
                provider, original, maxSource, permissionFailure, draft);
            HwpOriginalDocumentStore.Baseline baseline =
                HwpOriginalDocumentStore.saveWith(
                    original.file, original.originalBaseline,
                    draft, maxSource, committer);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("HWP digest unavailable");
            }
            // The new baseline keeps the same Uri and file but takes the draft's digest and
            // length, so the next save is checked against the draft just written.
            return new Baseline(original.uri, original.file, baseline,
                digest.digest(draft), draft.length);
        } catch (HwpOriginalDocumentStore.RestoredSaveException e) {
            // The file was put back to its previous state, so the returned baseline pairs the
            // restored identity with the original digest and size, and records whether permission
            // was lost.
            throw new RestoredSaveException(new Baseline(
                original.uri, original.file, e.getRestoredBaseline(),
                original.digest, original.size),
                permissionFailure[0]);
        } catch (PermissionException e) {
            throw new PermissionException();
        } catch (HwpOriginalDocumentStore.ConflictException e) {
            throw new HwpOriginalDocumentStore.ConflictException();
        } catch (HwpOriginalDocumentStore.RecoveryRequiredException e) {
            throw new HwpOriginalDocumentStore.RecoveryRequiredException();
        } catch (IOException | RuntimeException e) {
            // An unclassified failure counts as a permission problem only if the flag was set
            // during this save.
            if (permissionFailure[0]) {
                throw new PermissionException();
            }
            throw newUnsafeSaveException();
        }
    }

    public static void verifyBaseline(UriFileOpener provider, Baseline original,
                                      long maxSource) throws IOException {
        try (OfficeDocumentSnapshot session = provider.open()) {
            verifyBaselineContent(session, original, maxSource);
        }
    }

    // Confirms the opened file is still the captured one: same path, identity, size and content digest.
    public static void verifyBaselineContent(OfficeDocumentSnapshot session,
                                             Baseline original,
                                             long maxSource) throws IOException {
        // Path, device, inode and size are compared first; any mismatch skips hashing and falls
        // through to ConflictException.
        StructStat current = session.stat;
        if (session.file.getCanonicalFile().equals(original.file)
            && current.st_dev == original.getDevice() && current.st_ino == original.getInode()
            && current.st_size == original.size) {
            ParcelFileDescriptor descriptor = session.descriptor;
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                ErrorReporter2.fail("HWP digest unavailable");
                return;
            }
            byte[] actual;
            try {
                // Rewinds to offset 0 because the descriptor may have been read already; hashing
                // from a later offset would cover only part of the file.
                Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
                byte[] buffer = new byte[65536];
                long total = 0;
                int read;
                while ((read = Os.read(descriptor.getFileDescriptor(), buffer, 0, buffer.length)) > 0) {
                    total += read;
                    // Reading stops once the total passes the smaller of maxSource and the
                    // 33554432-byte ceiling, so a file that grows while being read cannot be
                    // hashed without limit.
                    if (total > Math.min(maxSource, 33554432L)) {
                        throw newUnsafeSaveException();
                    }
                    digest.update(buffer, 0, read);
                }
                StructStat after = Os.fstat(descriptor.getFileDescriptor());
                // A second fstat after reading catches a swap or resize during hashing; st_nlink
                // must be 1, so a file with another hard link is rejected, and the bytes read must
                // equal the size seen at open.
                if (after.st_dev != current.st_dev || after.st_ino != current.st_ino || after.st_nlink != 1
                    || after.st_size != current.st_size || total != current.st_size) {
                    throw newUnsafeSaveException();
                }
                actual = digest.digest();
            } catch (ErrnoException e) {
                throw newUnsafeSaveException();
            }
            // Constant-time comparison; only an exact digest match returns, and a mismatch is
            // reported as a conflict.
            if (MessageDigest.isEqual(original.digest, actual)) {
                return;
            }
        }
        throw new HwpOriginalDocumentStore.ConflictException();
    }

    /**
     * On SDK 30 and later the status flags come from FileFlags; older releases parse the kernel's
     * fdinfo text for the descriptor.
     */
    public static int readOpenFlags(ParcelFileDescriptor descriptor) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return FileFlags.getStatusFlags(descriptor.getFileDescriptor());
        }

        // A negative fd means the descriptor has no usable number, so no fdinfo path can be built.
        int fd = descriptor.getFd();
        if (fd < 0) {
            throw newUnsafeSaveException();
        }

        File fdinfo = new File(CodeUtils.concatIntString(fd, "/proc/self/fdinfo/"));

        try (InputStream in = Files.newInputStream(fdinfo.toPath())) {
            return parseFdinfoFlags(in);
        }
    }

    // Parses the octal "flags:" entry of a /proc/self/fdinfo listing.
    public static int parseFdinfoFlags(InputStream in) throws IOException {
        if (in == null) {
            throw newUnsafeSaveException();
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];

        int read;
        while ((read = in.read(buffer)) != -1) {
            // Checked before writing, so the buffer never exceeds 4096 bytes; a longer listing is
            // rejected instead of truncated.
            if (output.size() + read > 4096) {
                throw newUnsafeSaveException();
            }
            output.write(buffer, 0, read);
        }

        String text = new String(output.toByteArray(), StandardCharsets.US_ASCII);
        String[] lines = text.split("\n", -1);
        String flags = null;

        for (String line : lines) {
            if (line.startsWith("flags:")) {
                // A second flags line makes the value ambiguous, so it is rejected rather than
                // letting the last one win.
                if (flags != null) {
                    throw newUnsafeSaveException();
                }
                flags = line.substring("flags:".length()).trim();
            }
        }

        // At most 11 octal digits, so the value fits in a long before the 32-bit range check.
        if (flags == null || !flags.matches("[0-7]{1,11}")) {
            throw newUnsafeSaveException();
        }

        try {
            // Example: "flags:\t0100002" trims to "0100002", which parses to 32770; the largest
            // accepted value, 37777777777, is 0xffffffff and casts to -1.
            long value = Long.parseLong(flags, 8);
            if (value > 0xffff_ffffL) {
                throw newUnsafeSaveException();
            }
            return (int) value;
        } catch (NumberFormatException e) {
            throw newUnsafeSaveException();
        }
    }

    /**
     * Fixed message for every unclassified failure, so callers cannot tell I/O errors apart by
     * message.
     */
    public static IOException newUnsafeSaveException() {
        return new IOException("HWP provider original cannot be saved safely");
    }

    /**
     * Fixed message for a provider document that cannot be opened as an original (missing,
     * unreadable, a directory or inside the app's own draft folder).
     */
    public static IOException documentUnavailable() {
        return new IOException("HWP provider original is unavailable");
    }
}
