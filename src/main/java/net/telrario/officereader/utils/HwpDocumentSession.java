/*
 * Copies an HWP source file into a new temporary directory under the cache's hwp-sessions folder,
 * and checks it against safety limits before handing it out. prepare and prepareForViewer compute
 * the input and expanded-size budgets and call openSession. openSession rejects oversized sources,
 * copies in 64 KiB chunks while polling the cancel check, and runs validateZip when the copy
 * starts with the ZIP local signature. The session owns the copy: openInput reads it until close
 * deletes the file and its directory, and any failure during preparation also closes the session.
 */
package net.telrario.officereader.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.telrario.office.util.DocumentReadLimitException;

import unnamed.AppLogger;
import unnamed.Cancellation;
import unnamed.Logger3;

/** Owns one private cache copy of an HWP source file. */
public final class HwpDocumentSession implements AutoCloseable {

    /**
     * These come to 32 MiB, 100 MiB and 128 MiB. 32 MiB × EXPANDED_BYTES_PER_INPUT_BYTE is exactly
     * 128 MiB.
     */
    public static final long MAX_INPUT_BYTES = 32L * 1024L * 1024L;
    public static final long MAX_VIEWER_INPUT_BYTES = 100L * 1024L * 1024L;
    public static final long MAX_EXPANDED_BYTES = 128L * 1024L * 1024L;

    private static final String SESSION_DIR_NAME = "hwp-sessions";
    private static final String INPUT_FILE_NAME = "input.hwp";
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int ZIP_LOCAL_SIGNATURE_0 = 0x50;
    private static final int ZIP_LOCAL_SIGNATURE_1 = 0x4b;
    private static final long MAX_ZIP_ENTRIES = 8_192L;
    private static final long MAX_ZIP_ENTRY_BYTES = MAX_INPUT_BYTES;
    private static final long MAX_ZIP_COMPRESSION_RATIO = 200L;
    private static final long COMPRESSION_RATIO_MINIMUM_BYTES = 1_048_576L;
    private static final long DECODED_BYTES_PER_INPUT_BYTE = 12L;
    private static final long VIEWER_DECODED_BYTES_PER_INPUT_BYTE = 3L;
    private static final long EXPANDED_BYTES_PER_INPUT_BYTE = 4L;

    public final File directory;
    public final File inputFile;
    public final String token;
    public final long maxInputBytes;
    /**
     * closed is set before the file is deleted. openInput and close share the instance lock.
     */
    public volatile boolean closed;

    public HwpDocumentSession(@NonNull File directory, long maxInputBytes) {
        this.directory = directory;
        this.maxInputBytes = maxInputBytes;
        token = UUID.randomUUID().toString();
        inputFile = new File(directory, INPUT_FILE_NAME);
    }

    @Nullable
    public static HwpDocumentSession prepare(
            @Nullable File cacheDirectory,
            @NonNull File sourceFile,
            long maxInputBytes) throws IOException {
        return prepare(cacheDirectory, sourceFile, maxInputBytes, () -> true);
    }

    /**
     * Creates a cache-private HWP input copy of at most {@code maxInputBytes} bytes.
     *
     * @return the prepared session, or {@code null} when the source is unavailable
     * @throws LimitException if a configured safety limit is exceeded
     * @throws IOException if the input cannot be copied safely to private cache storage
     */
    @Nullable
    public static HwpDocumentSession prepare(
            @Nullable File cacheDirectory,
            @NonNull File sourceFile,
            long maxInputBytes,
            @NonNull BooleanSupplier cancelCheck) throws IOException {
        // With maxInputBytes of 10 MiB, the input limit is 10 MiB and the expanded limit is 40
        // MiB. A limit of 0 or below makes openSession return null.
        final long inputLimit = Math.min(MAX_INPUT_BYTES, maxInputBytes);
        return openSession(
                cacheDirectory,
                sourceFile,
                inputLimit,
                Math.min(MAX_EXPANDED_BYTES, outputBudget(inputLimit, EXPANDED_BYTES_PER_INPUT_BYTE)),
                cancelCheck);
    }

    /**
     * Creates a session with the larger viewer input budget.
     */
    @Nullable
    public static HwpDocumentSession prepareForViewer(
            @Nullable File cacheDirectory,
            @NonNull File sourceFile,
            long maxDecodedOutputBytes,
            @NonNull BooleanSupplier cancelCheck) throws IOException {
        // The copy may reach maxDecoded/3, up to 100 MiB. The expanded budget still comes from the
        // smaller inputBudget. For example, 120 MiB gives a 40 MiB input limit and 10 MiB × 4 = 40
        // MiB expanded.
        final long inputLimit = viewerInputBudget(maxDecodedOutputBytes);
        return openSession(
                cacheDirectory,
                sourceFile,
                inputLimit,
                Math.min(MAX_EXPANDED_BYTES, outputBudget(
                        inputBudget(maxDecodedOutputBytes), EXPANDED_BYTES_PER_INPUT_BYTE)),
                cancelCheck);
    }

    /**
     * Negative budgets count as 0, and the result is never below 1 byte. For example, 1200 bytes
     * gives 100.
     */
    public static long inputBudget(long maxDecodedOutputBytes) {
        return Math.max(
                1L,
                Math.min(
                        MAX_INPUT_BYTES,
                        Math.max(0L, maxDecodedOutputBytes) / DECODED_BYTES_PER_INPUT_BYTE));
    }

    private static long outputBudget(long inputLimitBytes, long decodedBytesPerInputByte) {
        return Math.max(0L, inputLimitBytes) * decodedBytesPerInputByte;
    }

    public static long viewerInputBudget(long maxDecodedOutputBytes) {
        return Math.max(
                1L,
                Math.min(
                        MAX_VIEWER_INPUT_BYTES,
                        Math.max(0L, maxDecodedOutputBytes) / VIEWER_DECODED_BYTES_PER_INPUT_BYTE));
    }

    @Nullable
    public static HwpDocumentSession openSession(
            @Nullable File cacheDirectory,
            @NonNull File sourceFile,
            long inputLimitBytes,
            long expandedOutputLimitBytes,
            @NonNull BooleanSupplier cancelCheck) throws IOException {
        if (cancelCheck == null) {
            AppLogger.fail("A cancellation check is required");
            return null;
        }
        checkCancelled(cancelCheck);
        // A missing or non-regular source gives null rather than an exception.
        if (inputLimitBytes <= 0L || !sourceFile.isFile()) {
            Logger3.fail("HWP input is unavailable");
            return null;
        }
        final long sourceLength = sourceFile.length();
        // The length is checked up front, and the copy loop checks again because the file can grow
        // while it is being read.
        if (sourceLength > inputLimitBytes) {
            throw new LimitException(
                    DocumentReadLimitException.Kind.HWP_INPUT_BYTES,
                    sourceLength,
                    inputLimitBytes);
        }

        final File sessionsDirectory = new File(cacheDirectory, SESSION_DIR_NAME);
        if (!sessionsDirectory.isDirectory() && !sessionsDirectory.mkdirs()) {
            Logger3.fail("Cannot create HWP session");
            return null;
        }
        // createTempDirectory gives each session its own uniquely named document- directory.
        final HwpDocumentSession session = new HwpDocumentSession(
                Files.createTempDirectory(sessionsDirectory.toPath(), "document-").toFile(),
                inputLimitBytes);
        try {
            long copiedBytes = 0L;
            try (InputStream input = new BufferedInputStream(new FileInputStream(sourceFile));
                 FileOutputStream output = new FileOutputStream(session.inputFile)) {
                final byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    checkCancelled(cancelCheck);
                    copiedBytes += read;
                    // The check runs before the write, so the copy never holds more than
                    // inputLimitBytes.
                    if (copiedBytes > inputLimitBytes) {
                        throw new LimitException(
                            DocumentReadLimitException.Kind.HWP_INPUT_BYTES,
                            copiedBytes,
                            inputLimitBytes);
                    }
                    output.write(buffer, 0, read);
                }

                if (copiedBytes == 0L) {
                    throw new IOException("HWP input is empty");
                }
            }
            validateZip(session.inputFile, expandedOutputLimitBytes, cancelCheck);
            checkCancelled(cancelCheck);
            return session;
        } catch (Throwable t) {
            session.close();
            throw t;
        }
    }

    public static void validateZip(
            @Nullable File file, long maxTotalEntryBytes, @NonNull BooleanSupplier cancelCheck)
            throws IOException {
        checkCancelled(cancelCheck);
        // A file that does not start with the signature skips every ZIP check.
        if (!hasZipLocalSignature(file)) {
            return;
        }

        try (ZipFile zipFile = new ZipFile(file)) {
            final Enumeration<? extends ZipEntry> entries = zipFile.entries();
            final byte[] buffer = new byte[BUFFER_SIZE];
            long entryCount = 0L;
            long uncompressedBytes = 0L;
            while (entries.hasMoreElements()) {
                checkCancelled(cancelCheck);
                final ZipEntry entry = entries.nextElement();
                entryCount++;
                if (entryCount > MAX_ZIP_ENTRIES) {
                    throw new LimitException(
                            DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT,
                            entryCount,
                            MAX_ZIP_ENTRIES);
                }
                // getSize returns -1 when the size is unknown, which passes here. The bytes
                // actually read are checked later.
                final long declaredBytes = entry.getSize();
                if (declaredBytes > MAX_ZIP_ENTRY_BYTES) {
                    throw new LimitException(
                            DocumentReadLimitException.Kind.ZIP_ENTRY_BYTES,
                            declaredBytes,
                            MAX_ZIP_ENTRY_BYTES);
                }
                if (entry.isDirectory()) {
                    continue;
                }

                final long actualBytes;
                try (InputStream input = zipFile.getInputStream(entry)) {
                    // The total is checked while streaming, so reading stops as soon as the
                    // running sum passes maxTotalEntryBytes.
                    actualBytes = consumeZipEntry(
                            input,
                            buffer,
                            cancelCheck,
                            uncompressedBytes,
                            maxTotalEntryBytes);
                }
                uncompressedBytes += actualBytes;
                validateZipCompressionRatio(
                    actualBytes,
                    entry.getCompressedSize());
            }
        }
    }

    /**
     * Entries of 1 MiB or less are never checked. An unknown compressed size (-1) is treated as 1.
     * The test uses the floor quotient, and the rounded-up ratio is only reported. So 2,000,001
     * over 10,000 gives 200, which passes. 10,485,760 over 40,000 gives 262, which throws,
     * reporting 263.
     */
    private static void validateZipCompressionRatio(
            long actualUncompressedBytes, long compressedBytes) throws IOException {
        if (actualUncompressedBytes <= COMPRESSION_RATIO_MINIMUM_BYTES) {
            return;
        }

        final long denominator = Math.max(1L, compressedBytes);
        final long quotient = actualUncompressedBytes / denominator;
        final boolean hasRemainder = actualUncompressedBytes % denominator != 0L;
        final long ratio = quotient + (hasRemainder ? 1L : 0L);
        if (quotient > MAX_ZIP_COMPRESSION_RATIO) {
            throw new LimitException(
                    DocumentReadLimitException.Kind.ZIP_COMPRESSION_RATIO,
                    ratio,
                    MAX_ZIP_COMPRESSION_RATIO);
        }
    }

    /**
     * Counts the decompressed bytes actually produced, rather than trusting the declared size.
     */
    private static long consumeZipEntry(
            @NonNull InputStream input,
            @NonNull byte[] buffer,
            @NonNull BooleanSupplier cancelCheck,
            long totalBytesBefore,
            long maxTotalEntryBytes) throws IOException {
        long entryBytes = 0L;
        int read;
        while ((read = input.read(buffer)) != -1) {
            checkCancelled(cancelCheck);
            entryBytes += read;
            if (entryBytes > MAX_ZIP_ENTRY_BYTES) {
                throw new LimitException(
                        DocumentReadLimitException.Kind.ZIP_ENTRY_BYTES,
                        entryBytes,
                        MAX_ZIP_ENTRY_BYTES);
            }
            if (totalBytesBefore + entryBytes > maxTotalEntryBytes) {
                throw new LimitException(
                        DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES,
                        totalBytesBefore + entryBytes,
                        maxTotalEntryBytes);
            }
        }
        return entryBytes;
    }

    /** Reads only the first two bytes to check for the ZIP local header signature. */
    private static boolean hasZipLocalSignature(@Nullable File file) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            return input.read() == ZIP_LOCAL_SIGNATURE_0
                    && input.read() == ZIP_LOCAL_SIGNATURE_1;
        }
    }

    /** The supplier returns {@code false} once loading should stop. */
    public static void checkCancelled(@NonNull BooleanSupplier cancelCheck)
            throws IOException {
        // An interrupted thread counts as cancelled, just as a false result from the supplier
        // does.
        if (Thread.currentThread().isInterrupted() || !cancelCheck.getAsBoolean()) {
            Cancellation.raise("HWP loading cancelled");
        }
    }

    @NonNull
    public String getToken() {
        return token;
    }

    public long length() {
        return inputFile.length();
    }

    @NonNull
    public synchronized InputStream openInput() throws IOException {
        // A file that has grown past maxInputBytes is refused as well, with the same message.
        if (closed || !inputFile.isFile() || inputFile.length() > maxInputBytes) {
            throw new IOException("HWP session is closed");
        }
        return new BufferedInputStream(new FileInputStream(inputFile));
    }

    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        // Only the input file and then the directory are deleted. Repeated calls do nothing.
        closed = true;
        inputFile.delete();
        directory.delete();
    }

    /** Fails a source-copy operation without exposing document content in the message. */
    public static final class LimitException extends IOException {
        /**
         * The limit kind and numbers travel in the DocumentReadLimitException cause, while the
         * message stays fixed.
         */
        public LimitException(
                @NonNull DocumentReadLimitException.Kind kind,
                long actualValue,
                long maximumValue) {
            super(
                    "HWP safety limit exceeded",
                    new DocumentReadLimitException(kind, actualValue, maximumValue));
        }

        public LimitException() {
            super(
                    "HWP safety limit exceeded",
                    new DocumentReadLimitException("HWP safety limit exceeded"));
        }
    }
}
