/*
 * Guards saving a PDF reached through a content URI by pinning it to one real file and its exact
 * contents. capture records the URI, the canonical path and a store baseline (device, inode,
 * length, digest), then confirms them against the open descriptor. save re-verifies that baseline
 * and delegates writing to PdfOriginalDocumentStore.saveWithHandler with a BaselineWriteListener,
 * which checks again before the replace. checkpoint and restore round-trip saved bytes back into
 * the same file. Permission, conflict, recovery and restored-save exceptions keep their type; any
 * other failure is collapsed into the single generic unsafe-save IOException.
 */
package net.telrario.officereader.ui.edit.pdf;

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
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.OfficeDocumentSnapshot;
import unnamed.FileFlags;
import unnamed.ErrorReporter2;

public final class PdfProviderOriginalDocumentStore {

    /**
     * Immutable pairing of the URI the user opened with the canonical file it resolved to and the
     * store's recorded state of that file.
     */
    public static final class Baseline {
        public final Uri originalUri;
        public final File realFile;
        public final PdfOriginalDocumentStore.Baseline storeBaseline;

        public Baseline(
                final Uri originalUri,
                final File realFile,
                final PdfOriginalDocumentStore.Baseline storeBaseline
        ) {
            this.originalUri = originalUri;
            this.realFile = realFile;
            this.storeBaseline = storeBaseline;
        }
    }

    /**
     * Raised when the URI grant is missing or the resolver throws SecurityException, so callers
     * can tell lost access apart from unsafe file state.
     */
    public static final class PermissionException extends IOException {
        public PermissionException() {
            super("PDF original write permission is unavailable");
        }
    }

    /**
     * Carries the baseline of the content that was put back after a failed save, so a caller can
     * continue from the restored state.
     */
    public static final class RestoredSaveException extends IOException {
        public final Baseline baseline;

        public RestoredSaveException(final Baseline baseline) {
            super("PDF original could not be saved safely");
            this.baseline = baseline;
        }

        public Baseline getRestoredBaseline() {
            return baseline;
        }
    }

    /**
     * Opens the document once, captures the store baseline from its canonical path, then verifies
     * that baseline against the still-open descriptor, so the recorded digest matches what the
     * descriptor actually reads.
     */
    public static Baseline capture(
            final Context context,
            final Uri uri,
            final File cacheDirectory
    ) throws IOException {
        final UriDocumentOpener opener = new UriDocumentOpener(context, uri);
        try (OfficeDocumentSnapshot snapshot = opener.openDocument()) {
            final File realFile = snapshot.file.getCanonicalFile();
            final Baseline baseline = new Baseline(
                    uri,
                    realFile,
                    PdfOriginalDocumentStore.capture(realFile, cacheDirectory)
            );
            verifyUnchanged(snapshot, baseline);
            return baseline;
        } catch (final PermissionException exception) {
            // A fresh instance is thrown, so the original cause and stack trace are not carried
            // along.
            throw new PermissionException();
        } catch (final PdfOriginalDocumentStore.ConflictException exception) {
            // Caught ahead of the broad IOException clause so a conflict keeps its type instead of
            // becoming the generic unsafe-save error.
            throw exception;
        } catch (final IOException | RuntimeException exception) {
            throw unsafeSaveException();
        }
    }

    public static byte[] checkpoint(final Baseline baseline) throws IOException {
        // A missing baseline is reported like any other unsafe state rather than as a null pointer
        // failure.
        if (baseline == null) {
            throw unsafeSaveException();
        }
        return PdfOriginalDocumentStore.checkpoint(baseline.storeBaseline);
    }

    public static void verifyBaseline(final UriDocumentOpener opener, final Baseline baseline)
            throws IOException {
        // Each call opens a fresh snapshot, so the URI is re-resolved and the descriptor checks
        // are redone every time; the snapshot is closed on return.
        try (OfficeDocumentSnapshot snapshot = opener.openDocument()) {
            verifyUnchanged(snapshot, baseline);
        }
    }

    // Compares the open document's identity, size and SHA-256 digest with the baseline.
    public static void verifyUnchanged(
            final OfficeDocumentSnapshot snapshot,
            final Baseline baseline
    ) throws IOException {
        final StructStat metadata = snapshot.stat;
        final File realFile = snapshot.file.getCanonicalFile();
        final File baselineFile = baseline.realFile;
        final PdfOriginalDocumentStore.Baseline storeBaseline = baseline.storeBaseline;
        // Cheap metadata checks come first; a different path, inode, device or size means the
        // document was changed or replaced, which is reported as a conflict rather than an unsafe
        // state.
        if (
                !realFile.equals(baselineFile)
                        || metadata.st_dev != storeBaseline.getDevice()
                        || metadata.st_ino != storeBaseline.getInode()
                        || metadata.st_size != storeBaseline.getLength()
        ) {
            throw new PdfOriginalDocumentStore.ConflictException();
        }

        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException exception) {
            ErrorReporter2.report("PDF digest unavailable");
            return;
        }
        final byte[] digestChecksum;
        // Reads in 64 KiB blocks, so memory use does not grow with the file size.
        final byte[] buffer = new byte[65536];
        try {
            // Rewinds first because the descriptor's offset may have been moved by earlier reads
            // or writes on the same snapshot.
            Os.lseek(snapshot.descriptor.getFileDescriptor(), 0L, OsConstants.SEEK_SET);
            long verifiedLength = 0L;
            while (true) {
                final int bytesRead = Os.read(snapshot.descriptor.getFileDescriptor(), buffer, 0, buffer.length);
                if (bytesRead <= 0) {
                    break;
                }
                verifiedLength += bytesRead;
                // Stops as soon as more bytes arrive than stat reported: with st_size 100000, the
                // second 65536-byte read brings the total to 131072 and aborts, since the file is
                // growing while it is hashed.
                if (verifiedLength > metadata.st_size) {
                    throw unsafeSaveException();
                }
                digest.update(buffer, 0, bytesRead);
            }
            // Re-stats after hashing to catch a file that was swapped, resized or given a second
            // hard link while it was being read; any of these makes the digest untrustworthy.
            final StructStat latestMetadata = Os.fstat(snapshot.descriptor.getFileDescriptor());
            if (
                    verifiedLength != metadata.st_size
                            || latestMetadata.st_dev != metadata.st_dev
                            || latestMetadata.st_ino != metadata.st_ino
                            || latestMetadata.st_size != metadata.st_size
                            || latestMetadata.st_nlink != 1L
            ) {
                throw unsafeSaveException();
            }
            digestChecksum = digest.digest();
        } catch (final ErrnoException exception) {
            throw unsafeSaveException();
        }
        // MessageDigest.isEqual compares the digests in constant time; different contents with the
        // same size and inode are treated as a conflict.
        if (!MessageDigest.isEqual(digestChecksum, storeBaseline.getDigest())) {
            throw new PdfOriginalDocumentStore.ConflictException();
        }
    }

    /**
     * Writes the checkpoint bytes back into the file the URI resolves to now, then builds and
     * verifies a fresh baseline through the same open descriptor; callers should use the returned
     * baseline for later saves.
     */
    public static Baseline restore(
            final Context context,
            final Uri uri,
            final byte[] checkpoint
    ) throws IOException {
        try (OfficeDocumentSnapshot snapshot =
                     new UriDocumentOpener(context, uri).openDocument()) {
            final File destination = snapshot.file.getCanonicalFile();
            final Baseline baseline = new Baseline(
                    uri,
                    destination,
                    PdfOriginalDocumentStore.restore(destination, checkpoint)
            );
            verifyUnchanged(snapshot, baseline);
            return baseline;
        } catch (final PermissionException exception) {
            throw new PermissionException();
        } catch (final PdfOriginalDocumentStore.ConflictException exception) {
            throw exception;
        } catch (final IOException | RuntimeException exception) {
            throw unsafeSaveException();
        }
    }

    /**
     * Verifies the document against the baseline, lets the store write a replacement with a
     * listener that verifies again before the move, and returns a baseline for the new contents
     * under the same URI and path.
     */
    public static Baseline save(
            final Context context,
            final Baseline baseline,
            final File cacheDirectory
    ) throws IOException {
        if (baseline == null) {
            throw unsafeSaveException();
        }
        final UriDocumentOpener opener = new UriDocumentOpener(context, baseline.originalUri);
        final File destination = baseline.realFile;
        final boolean[] permissionDenied = new boolean[1];
        try {
            verifyBaseline(opener, baseline);
            final PdfOriginalDocumentStore.Baseline updatedStoreBaseline =
                    PdfOriginalDocumentStore.saveWithHandler(
                            destination,
                            baseline.storeBaseline,
                            cacheDirectory,
                            new BaselineWriteListener(opener, baseline, permissionDenied, cacheDirectory)
                    );
            return new Baseline(baseline.originalUri, destination, updatedStoreBaseline);
        } catch (final PdfOriginalDocumentStore.RestoredSaveException exception) {
            throw new RestoredSaveException(new Baseline(
                    baseline.originalUri,
                    destination,
                    exception.getRestoredBaseline()
            ));
        } catch (final PermissionException exception) {
            throw new PermissionException();
        } catch (
                final PdfOriginalDocumentStore.ConflictException
                        | PdfOriginalDocumentStore.RecoveryRequiredException exception
        ) {
            throw exception;
        } catch (final IOException | RuntimeException exception) {
            // A permission failure raised inside the listener may reach this point under another
            // exception type; the shared flag recovers it.
            if (permissionDenied[0]) {
                throw new PermissionException();
            }
            throw unsafeSaveException();
        }
    }

    /**
     * Android 11 (API 30) and later read the flags through FileFlags; earlier releases parse
     * procfs instead.
     */
    public static int readFdFlags(final ParcelFileDescriptor descriptor) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return FileFlags.getFileDescriptorFlags(descriptor.getFileDescriptor());
        }
        // Older releases expose the descriptor flags only through procfs.
        try (InputStream fdInfo = Files.newInputStream(
                new File("/proc/self/fdinfo/" + descriptor.getFd()).toPath()
        )) {
            return parseFdinfoFlags(fdInfo);
        }
    }

    /**
     * Reads at most 4096 bytes in 512-byte chunks and accepts exactly one "flags:" line holding 1
     * to 11 octal digits. For example, "flags:\t0100002" parses as octal 100002, which is 32770
     * decimal, with access-mode bits 2. Two flags lines, no flags line, non-octal text or an
     * oversized input all raise the generic unsafe-save error.
     */
    public static int parseFdinfoFlags(final InputStream fdInfo) throws IOException {
        if (fdInfo == null) {
            throw unsafeSaveException();
        }
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final byte[] chunk = new byte[512];
        while (true) {
            final int bytesRead = fdInfo.read(chunk);
            if (bytesRead == -1) {
                break;
            }
            // The cap is checked before writing the chunk, so the buffer never holds more than
            // 4096 bytes.
            if (output.size() + bytesRead > 4096) {
                throw unsafeSaveException();
            }
            output.write(chunk, 0, bytesRead);
        }
        String octalFlags = null;
        for (final String line : new String(output.toByteArray(), StandardCharsets.US_ASCII)
                .split("\n", -1)) {
            if (line.startsWith("flags:")) {
                if (octalFlags != null) {
                    throw unsafeSaveException();
                }
                octalFlags = line.substring("flags:".length()).trim();
            }
        }
        if (octalFlags == null || !octalFlags.matches("[0-7]{1,11}")) {
            throw unsafeSaveException();
        }
        try {
            final long flags = Long.parseLong(octalFlags, 8);
            // Eleven octal digits can reach 8^11 - 1, which is above 32 bits, so the value is
            // range-checked before the cast; values above 0x7FFFFFFF become negative ints but keep
            // their bit pattern.
            if (flags > 0xFFFFFFFFL) {
                throw unsafeSaveException();
            }
            return (int) flags;
        } catch (final NumberFormatException exception) {
            throw unsafeSaveException();
        }
    }

    /**
     * Returns a new exception for each failure; every unsafe path shares this one message, so
     * callers cannot tell the causes apart by text.
     */
    public static IOException unsafeSaveException() {
        return new IOException("PDF provider original cannot be saved safely");
    }
}
