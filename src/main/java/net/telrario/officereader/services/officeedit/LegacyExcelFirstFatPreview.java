/*
 * Recovers a preview of a legacy spreadsheet whose compound-file structure failed to load, for two
 * specific CfbChainException failure kinds. The whole file is read into memory under size and heap
 * limits and handed to a RecoveryParser. The result is accepted only if a second read matches byte
 * for byte and the length stayed the same. A Preview carries the workbook bytes and a CopyProof of
 * lengths, header and digests. createVerifiedCopy later uses that proof to write a temporary copy
 * and confirm that the copy, its workbook stream and the source still match what was parsed.
 */
package net.telrario.officereader.services.officeedit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.telrario.office.fc.xls.BiffRootWorkbookSelection;
import net.telrario.office.util.CfbChainException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import unnamed.Cancellation;
import unnamed.Integrity;
import unnamed.RecoveryParser;

/**
 * Stateless: every member is static or a nested value type, so calls need no shared setup or
 * ordering.
 */
public final class LegacyExcelFirstFatPreview {

    /**
     * 48 MiB (50,331,648 bytes) is the upper bound for both the in-memory read and the verified
     * copy, and it keeps the int cast of the length in range.
     */
    private static final int MAX_COPY_BYTES = 48 << 20;
    /**
     * 32 KiB is the amount read between cancellation checks and the size of the comparison buffer
     * on the second pass.
     */
    private static final int COPY_BUFFER_BYTES = 32 << 10;
    private static final String PREVIEW_PREFIX = "recovered-";

    /**
     * isInterrupted does not clear the flag, so an interrupt or the caller's supplier stops work
     * at every later check.
     */
    public static void throwIfCancelled(final BooleanSupplier cancelled) throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted() || cancelled.getAsBoolean()) {
            Cancellation.throwInterrupted("Spreadsheet preview cancelled");
        }
    }

    // Reads the whole file, parses it, then reads it again and only accepts the
    // result when both reads are identical and the length did not change.
    public static Object readVerifiedStableFile(
            final File file,
            final BooleanSupplier cancelled,
            final RecoveryParser parser)
            throws IOException {
        throwIfCancelled(cancelled);
        byte[] content = null;
        byte[] head = null;
        Object parsed = null;
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            final long declaredLength = input.length();
            // Files under 1024 bytes or over MAX_COPY_BYTES yield null rather than an exception.
            if (declaredLength < 1024 || declaredLength > MAX_COPY_BYTES) {
                return null;
            }
            // Budgets four times the file plus 1 MiB. A 10 MiB file needs 41 MiB of free heap
            // beyond the guard's reserve, otherwise null is returned before allocating.
            if ((declaredLength * 4) + (1L << 20)
                    > DocumentReadMemoryGuard.availableHeapBytes()
                            - DocumentReadMemoryGuard.defaultReserveBytes()) {
                return null;
            }
            new DocumentReadMemoryGuard().checkAllocation((declaredLength * 4) + (1L << 20));
            // The length is at most 48 MiB here, so the narrowing cannot overflow.
            final int length = (int) declaredLength;
            content = new byte[length];
            int offset = 0;
            // A 70,000-byte file is read as 32,768, 32,768 and 4,464 bytes. readFully throws
            // EOFException if the file shrinks mid-read.
            while (offset < length) {
                throwIfCancelled(cancelled);
                final int read = Math.min(COPY_BUFFER_BYTES, length - offset);
                input.readFully(content, offset, read);
                offset += read;
            }
            // A length change after the first pass discards the result.
            if (input.length() != declaredLength) {
                return null;
            }
            // The parser sees only the in-memory snapshot; a null result ends the attempt with
            // null.
            parsed = parser.tryParse(content);
            if (parsed == null) {
                return null;
            }
            // The second pass compares one reused chunk buffer against the snapshot, so any byte
            // changed between reads yields null instead of a result built on stale data.
            head = new byte[COPY_BUFFER_BYTES];
            input.seek(0);
            offset = 0;
            while (offset < length) {
                throwIfCancelled(cancelled);
                final int read = Math.min(head.length, length - offset);
                input.readFully(head, 0, read);
                for (int index = 0; index < read; index++) {
                    if (content[offset + index] != head[index]) {
                        return null;
                    }
                }
                offset += read;
            }
            // The loop reads only the original length, so growth after the comparison is caught by
            // this last length check.
            return input.length() == declaredLength ? parsed : null;
        }
    }

    /**
     * Acts only on the first-document-collision failure. The parser built with (byte) 0 must
     * return a byte array or null, or the cast throws ClassCastException.
     */
    public static byte [] readDocumentCollision(
            final File file,
            final CfbChainException failure,
            final BooleanSupplier cancelled)
            throws IOException {
        if (failure == null || !failure.isPrimaryXlsFirstDocumentCollision()) {
            return null;
        }
        return (byte[]) readVerifiedStableFile(
                file,
                cancelled,
                new RecoveryParser(failure, cancelled, (byte) 0));
    }

    /**
     * Acts only on the first-FAT-outside-source failure and casts the result to Preview; any other
     * or null failure returns null without opening the file.
     */
    public static Preview readPreview(
            final File file,
            final CfbChainException failure,
            final BooleanSupplier cancelled)
            throws IOException {
        if (failure == null || !failure.isPrimaryXlsFirstFatOutsideSource()) {
            return null;
        }
        return (Preview) readVerifiedStableFile(
                file,
                cancelled,
                new RecoveryParser(failure, cancelled, (byte) 1));
    }

    /**
     * Returns just the workbook bytes of readPreview, or null when no verified preview exists.
     */
    public static byte[] readVerifiedWorkbook(
            final File file,
            final CfbChainException failure,
            final BooleanSupplier cancelled)
            throws IOException {
        final Preview preview = readPreview(file, failure, cancelled);
        return preview == null ? null : preview.workbook;
    }

    /**
     * Little-endian 16-bit read: bytes 0x34, 0x12 give 0x1234. offset + 1 must be inside the
     * array.
     */
    public static int unsignedShort(final byte[] value, final int offset) {
        return (value[offset] & 0xff) | ((value[offset + 1] & 0xff) << 8);
    }

    /**
     * Writes least significant byte first: 0x11223344 becomes 44 33 22 11 at index through index +
     * 3.
     */
    public static void writeLeInt(
            final int index,
            final int value,
            final byte[] output) {
        for (int i = 0; i < Integer.BYTES; i++) {
            output[index + i] = (byte) (value >>> (8 * i));
        }
    }

    /**
     * Joins two little-endian shorts. The high short shifted by 16 can set the sign bit, so values
     * above 0x7FFFFFFF come back negative.
     */
    public static int littleEndianInt(final int index, final byte[] value) {
        return unsignedShort(value, index) | (unsignedShort(value, index + 2) << 16);
    }

    /**
     * Pairs recovered workbook bytes with the proof needed to recreate a verified copy. The arrays
     * are stored and returned as given, not copied.
     */
    public static final class Preview {

        public final byte[] workbook;
        public final CopyProof copyProof;

        public Preview(final byte[] workbook, final CopyProof copyProof) {
            this.workbook = workbook;
            this.copyProof = copyProof;
        }

        public CopyProof copyProof() {
            return copyProof;
        }

        public byte[] workbook() {
            return workbook;
        }
    }

    /**
     * fileLength and fileDigest describe the whole file and tailLength and tailDigest the workbook
     * bytes. header must be exactly 512 bytes when a copy is made.
     */
    public static final class CopyProof {

        public final int fileLength;
        public final int tailLength;
        public final byte[]
                header;
        public final byte[] fileDigest;
        public final byte[] tailDigest;

        public CopyProof(final byte[] content, final byte[] header,
                         final byte[] workbook, final BooleanSupplier cancelled) {
            this.fileLength = content.length;
            this.tailLength = workbook.length;
            this.header = header;
            this.fileDigest = Integrity.digestOf(content, cancelled);
            this.tailDigest = Integrity.digestOf(workbook, cancelled);
        }

        // Failures are reported either as a cancellation or as an invalid copy;
        // a partially written copy is removed.
        public File createVerifiedCopy(final File source, final File cacheDir, final BooleanSupplier cancelled)
                throws IOException {
            // copy and failure drive the finally block, which deletes the temp file only when a
            // failure is recorded after it was created.
            File copy = null;
            Throwable failure = null;
            try {
                throwIfCancelled(cancelled);
                // Re-checks the read's size window and that the source still has the proven length
                // before any disk work.
                if (fileLength < 1024 || fileLength > MAX_COPY_BYTES
                        || header.length != 512
                        || source.length() != fileLength) {
                    throw Integrity.invalidCopy();
                }
                // Same four-times-plus-1-MiB estimate as the read, computed in long arithmetic.
                final long estimatedRetainedBytes = fileLength * 4L + (1L << 20);
                new DocumentReadMemoryGuard().checkAllocation(estimatedRetainedBytes);
                Files.createDirectories(cacheDir.toPath());
                // With NOFOLLOW_LINKS, a symbolic link to a directory does not count as the cache
                // directory.
                if (!Files.isDirectory(cacheDir.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                    throw Integrity.invalidCopy();
                }
                // .xlt is matched case-insensitively; every other name gets .xls.
                final String suffix = source.getName().toLowerCase(Locale.ROOT).endsWith(".xlt")
                        ? ".xlt"
                        : ".xls";
                // createTempFile picks a unique name, so recoveries into the same cache directory
                // do not overwrite each other.
                copy = File.createTempFile(PREVIEW_PREFIX, suffix, cacheDir);
                try (InputStream input = new FileInputStream(source);
                     FileOutputStream output = new FileOutputStream(copy)) {
                    // Copies exactly fileLength bytes with the proof's header and requires the
                    // digest taken at parse time.
                    if (!MessageDigest.isEqual(
                            fileDigest,
                            Integrity.copyAndDigest(
                                    input,
                                    fileLength,
                                    output,
                                    header,
                                    cancelled))) {
                        throw Integrity.invalidCopy();
                    }
                    // Forces the copy to disk before it is reopened for parsing.
                    output.getFD().sync();
                }
                // Reopens the written copy read-only to confirm it parses as a compound file.
                try (POIFSFileSystem workbookFileSystem = new POIFSFileSystem(copy, true)) {
                    final BiffRootWorkbookSelection<Entry> selection = new BiffRootWorkbookSelection<>();
                    // Offers every entry's name, object and document flag to the selection, which
                    // then names one recovery candidate.
                    for (final Entry entry : workbookFileSystem.getRoot()) {
                        throwIfCancelled(cancelled);
                        selection.consider(entry.getName(), entry, entry.isDocumentEntry());
                    }
                    final Entry workbookCandidate = selection.recoveryCandidate();
                    // A missing candidate, a directory or a size other than tailLength makes the
                    // copy invalid. Otherwise the stream must also hash to tailDigest.
                    if (!(workbookCandidate instanceof DocumentEntry document)
                            || document.getSize() != tailLength) {
                        throw Integrity.invalidCopy();
                    }
                    try (var stream = workbookFileSystem.createDocumentInputStream(workbookCandidate.getName())) {
                        if (!MessageDigest.isEqual(
                                tailDigest,
                                Integrity.copyAndDigest(
                                        stream,
                                        tailLength,
                                        null,
                                        null,
                                        cancelled))) {
                            throw Integrity.invalidCopy();
                        }
                    }
                }
                // Hashes the source again after copying, so a change made during the copy fails
                // the operation even if the copy matched.
                try (InputStream postRead = new FileInputStream(source)) {
                    if (!MessageDigest.isEqual(
                            fileDigest,
                            Integrity.copyAndDigest(
                                    postRead,
                                    fileLength,
                                    null,
                                    null,
                                    cancelled))) {
                        throw Integrity.invalidCopy();
                    }
                }
                // Final cancellation check before the caller receives the file.
                throwIfCancelled(cancelled);
                return copy;
            } catch (final InterruptedIOException error) {
                // Cancellation is rethrown with a fixed message and without the original cause.
                failure = error;
                throw new InterruptedIOException("Spreadsheet recovery cancelled");
            } catch (final IOException | SecurityException error) {
                // All other I/O and security failures are reported as an invalid copy.
                failure = error;
                throw Integrity.invalidCopy();
            } catch (final Throwable error) {
                // Unchecked errors propagate unchanged but still trigger cleanup.
                failure = error;
                throw error;
            } finally {
                // A successful return leaves failure null, so the copy is kept for the caller.
                if (failure != null && copy != null) {
                    try {
                        Files.deleteIfExists(copy.toPath());
                    } catch (final IOException | SecurityException ignored) {
                        // Best-effort cleanup of the partial copy.
                    }
                }
            }
        }
    }
}
