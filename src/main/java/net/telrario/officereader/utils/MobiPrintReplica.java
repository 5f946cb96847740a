/*
 * Finds an embedded PDF stream inside a Palm-database MOBI/PRC book and copies it to a uniquely
 * named file in a cache directory. extract walks the record table, checks record 0, decodes the
 * first four bytes of record 1 to look for PRINT_MAGIC, then decodes every text record with
 * decompressPalmDoc and writes only the bytes inside the declared stream window. Next to each PDF
 * it writes an ".identity" file holding the source's canonical path, size, modification time and
 * the stream length. verifiedPdf reads that file back to tie a cache PDF to its source. release,
 * captureVerifiedArtifact and releaseAfterSourceDeleted all rely on this check before they delete
 * or snapshot anything.
 */
package net.telrario.officereader.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.UUID;

import unnamed.TypeSwitch;

/** Extracts only the embedded PDF Print Replica stream from Print Replica MOBI/PRC files. */
public final class MobiPrintReplica {

    public static final String EXTRA_RENDER_PDF = "mobi_print_replica_pdf";

    public static final byte[] BOOK_MAGIC = {'B', 'O', 'O', 'K', 'M', 'O', 'B', 'I'};
    public static final byte[] PRINT_MAGIC = {'%', 'M', 'O', 'P'};
    private static final String IDENTITY_MAGIC = "MOBI_PRINT_REPLICA_1";
    /**
     * 64 KiB (65536 bytes) caps identity files, and 64 MiB caps the decoded book text and the
     * extracted stream.
     */
    private static final long IDENTITY_FILE_LIMIT = 64L << 10;
    private static final long MAX_EXTRACTED_BYTES = 64L << 20;

    /** Stops the extraction when the current thread has been interrupted. */
    public static void throwIfInterrupted() throws IOException {
        if (!Thread.currentThread().isInterrupted()) {
            return;
        }
        TypeSwitch.throwInterrupted("Print Replica extraction cancelled");
    }

    public static IOException invalidStructure() {
        return new IOException("Invalid or unsupported Print Replica structure");
    }

    /** A cache file that is a link or not a regular file. */
    public static IOException invalidFileException() {
        return new IOException("Print Replica cache file is not a regular file");
    }

    /**
     * Accepts "%PDF-" followed by a major version of 1 or 2, a dot and one digit, e.g. "%PDF-1.7";
     * arrays shorter than 8 bytes fail before any index is read.
     */
    public static boolean isPdfHeader(byte[] header) {
        return header.length >= 8
                && header[0] == '%' && header[1] == 'P' && header[2] == 'D' && header[3] == 'F'
                && header[4] == '-'
                && header[5] >= '1' && header[5] <= '2' && header[6] == '.' && header[7] >= '0' && header[7] <= '9';
    }

    /** Returns the canonical cache PDF when it is a regular file directly inside the Print Replica cache directory. */
    public static File validateCacheFile(File selected, File cacheBase) throws IOException {
        // Both paths are made canonical so that a selected path using ".." or a link resolves to
        // its real location before the parent comparison.
        File directory = new File(cacheBase, "mobi-print-replica").getCanonicalFile();
        File actual = selected.getCanonicalFile();
        // The name pattern matches only names extract creates from UUID.randomUUID, and the size
        // range 8 to 64 MiB matches what extract can write.
        if (!directory.equals(actual.getParentFile())
                || Files.isSymbolicLink(selected.toPath())
                || !actual.getName().matches("replica-[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}\\.pdf")
                || !actual.isFile()
                || actual.length() < 8
                || actual.length() > MAX_EXTRACTED_BYTES) {
            throw invalidStructure();
        }
        return actual;
    }

    /** Copies the embedded PDF into a new cache file; returns null when the input is not a Print Replica book. */
    public static File extract(File input, File cacheBase) throws IOException {
        // The canonical path and modification time are taken before any read, so a change made to
        // the source during extraction can be detected afterwards.
        File canonicalInput = input.getCanonicalFile();
        long sourceLength;
        long sourceModified = canonicalInput.lastModified();
        File output = null;
        Exception failure = null;
        try (RandomAccessFile source = new RandomAccessFile(input, "r")) {
            sourceLength = source.length();
            // Files shorter than 94 bytes are too small for the fixed header, the record count and
            // the checks below, and are reported as "not Print Replica" (null) rather than as an
            // error.
            if (sourceLength < 94) return null;
            source.seek(60);
            byte[] type = new byte[8];
            source.readFully(type);
            if (!Arrays.equals(BOOK_MAGIC, type)) return null;
            source.seek(72);
            // The four bytes at offset 72 must be zero; any other value makes the file
            // unsupported.
            if ((source.readInt() & 0xFFFFFFFFL) != 0) return null;
            int recordCount = source.readUnsignedShort();
            // The record table starts at byte 78 with 8 bytes per entry, e.g. 3 records end the
            // table at 78 + 24 = 102; the long arithmetic keeps 65535 records from overflowing.
            long recordTableEnd = 78L + (((long) recordCount) << 3);
            if (recordCount < 2 || recordTableEnd > sourceLength) return null;

            // One extra slot holds the file length, so offsets[i + 1] is always the end of record
            // i, including the last one.
            long[] offsets = new long[recordCount + 1];
            for (int i = 0; i < recordCount; i++) {
                throwIfInterrupted();
                offsets[i] = source.readInt() & 0xFFFFFFFFL;
                source.skipBytes(4);
                // Offsets must lie after the table, inside the file and strictly increasing, so
                // every record has a positive length and records never overlap.
                if (offsets[i] < recordTableEnd || offsets[i] >= sourceLength
                        || (i > 0 && offsets[i] <= offsets[i - 1])) return null;
            }
            offsets[recordCount] = sourceLength;

            long recordZeroLength = offsets[1] - offsets[0];
            // Record 0 must be at least 132 bytes for the fields read below, including the MOBI
            // header length check.
            if (recordZeroLength < 132) return null;
            source.seek(offsets[0]);
            int compression = source.readUnsignedShort();
            source.skipBytes(2);
            long declaredSize = source.readInt() & 0xFFFFFFFFL;
            int textRecords = source.readUnsignedShort();
            // A declared size below 4096 is raised to 4096, so the decode buffer is never smaller
            // than that.
            int maxRecordSize = Math.max(4096, source.readUnsignedShort());
            int encryption = source.readUnsignedShort();
            source.skipBytes(2);
            // Only unencrypted books with compression 1 (stored) or 2 (PalmDOC) and at least one
            // text record that leaves a later record are accepted.
            if (encryption != 0 || (compression != 1 && compression != 2) || textRecords < 1 || textRecords >= recordCount)
                return null;
            if (source.readInt() != 0x4D4F4249) return null; // record 0 carries the real MOBI header for PRC
            long mobiHeaderLength = source.readInt() & 0xFFFFFFFFL;
            // The header length must leave room inside record 0, whose first 16 bytes precede it.
            if (mobiHeaderLength < 116 || mobiHeaderLength > recordZeroLength - 16) return null;
            // The field at offset 242 is checked only when the declared header is long enough to
            // contain it; a non-zero value rejects the book.
            if (mobiHeaderLength >= 228) {
                source.seek(offsets[0] + 242);
                if (source.readUnsignedShort() != 0) return null;
            }

            byte[] sample;
            // Only an InterruptedIOException propagates here; any other read or decode failure
            // means the book is not Print Replica and yields null.
            try {
                sample = decompressPalmDoc(source, offsets[1], offsets[2], compression, maxRecordSize, true);
            } catch (InterruptedIOException interrupted) {
                throw interrupted;
            } catch (IOException unreadable) {
                return null;
            }
            // A record that decodes to fewer than four bytes cannot carry the magic.
            if (sample.length < 4) return null;
            for (int i = 0; i < PRINT_MAGIC.length; i++) {
                if (sample[i] != PRINT_MAGIC[i]) return null;
            }

            // Record 1 is decoded in full once and reused as the first chunk of the copy loop.
            byte[] header = decompressPalmDoc(source, offsets[1], offsets[2], compression, maxRecordSize, false);
            if (header.length < 20) throw invalidStructure();
            long headerLength = readUInt32BigEndian(12, header);
            long streamLength = readUInt32BigEndian(16, header);
            // Bytes 12 and 16 of record 1 give the header length and the stream length; together
            // they must fit inside the declared text size, e.g. declaredSize 10000 with
            // headerLength 100 allows a stream of at most 9900 bytes.
            if (declaredSize < 20 || declaredSize > MAX_EXTRACTED_BYTES || headerLength < 20 || streamLength < 8
                    || streamLength > MAX_EXTRACTED_BYTES || headerLength > declaredSize
                    || streamLength > declaredSize - headerLength) throw invalidStructure();
            long requiredStreamEnd = headerLength + streamLength;

            File directory = new File(cacheBase, "mobi-print-replica");
            if (!directory.isDirectory()) {
                if (!directory.mkdirs() && !directory.isDirectory()) throw new IOException("Cannot create Print Replica cache");
            }
            // Files.createFile fails if the name already exists, so an existing file is never
            // reused or overwritten.
            File created = new File(directory, "replica-" + UUID.randomUUID() + ".pdf");
            Files.createFile(created.toPath());
            // output is set only once the file exists, so the cleanup after the catch deletes only
            // a file this call created.
            output = created;
            byte[] pdfPrefix = new byte[8];
            long copied = 0;
            long streamCopied = 0;
            try (FileOutputStream out = new FileOutputStream(output)) {
                for (int i = 1; i <= textRecords; i++) {
                    throwIfInterrupted();
                    byte[] chunk = i == 1
                            ? header
                            : decompressPalmDoc(source, offsets[i], offsets[i + 1], compression, maxRecordSize, false);
                    // The subtraction form checks the 64 MiB cap without adding to copied, so the
                    // sum never overflows.
                    if (chunk.length > MAX_EXTRACTED_BYTES - copied) throw invalidStructure();
                    long recordStart = copied;
                    copied += chunk.length;

                    // Copy only the part of this record that lies inside the embedded PDF stream.
                    int sourceStart = (int) Math.max(0, headerLength - recordStart);
                    // Example with headerLength 100, streamLength 5000 and 4096-byte chunks: chunk
                    // 1 writes bytes 100 to 4096 (3996), chunk 2 starts at 4096 and writes bytes 0
                    // to 1004, giving 5000 in total.
                    int sourceEnd = (int) Math.min(chunk.length, requiredStreamEnd - recordStart);
                    if (sourceStart >= sourceEnd) continue;
                    int toWrite = sourceEnd - sourceStart;
                    // The first 8 stream bytes are gathered across chunks so that the PDF header
                    // can be checked after writing, even if the stream starts near the end of a
                    // record.
                    if (streamCopied < pdfPrefix.length) System.arraycopy(chunk, sourceStart, pdfPrefix, (int) streamCopied, Math.min(toWrite, (int) (pdfPrefix.length - streamCopied)));
                    out.write(chunk, sourceStart, toWrite);
                    streamCopied += toWrite;
                }
            }
            // The decoded total must equal the declared size, the whole stream must have been
            // written, and the source must still have the same length, modification time and
            // canonical path as at the start.
            if (copied != declaredSize || streamCopied != streamLength || !isPdfHeader(pdfPrefix)
                    || source.length() != sourceLength || input.length() != sourceLength
                    || input.lastModified() != sourceModified || !canonicalInput.equals(input.getCanonicalFile())) throw invalidStructure();
            throwIfInterrupted();

            // The identity fields are written in the exact order verifiedPdf reads them back;
            // changing either side breaks every later verification.
            try (DataOutputStream identity = new DataOutputStream(new FileOutputStream(identityFileOf(output)))) {
                identity.writeUTF(IDENTITY_MAGIC);
                identity.writeUTF(canonicalInput.getPath());
                identity.writeLong(sourceLength);
                identity.writeLong(sourceModified);
                identity.writeLong(streamLength);
            }
            return output;
        } catch (IOException | RuntimeException error) {
            failure = error;
        }
        // Both cache files are removed so that a failed extraction leaves neither a partial PDF
        // nor an identity file behind.
        if (output != null) {
            try { Files.deleteIfExists(identityFileOf(output).toPath()); } catch (IOException ignored) {}
            try { Files.deleteIfExists(output.toPath()); } catch (IOException ignored) {}
        }
        // Interruption keeps its own exception type; every other failure is reported as the same
        // structure error.
        if (failure instanceof InterruptedIOException) throw (InterruptedIOException) failure;
        throw invalidStructure();
    }

    /** Reads one record, stored or PalmDOC-compressed; when bounded, only its first four bytes are needed. */
    public static byte[] decompressPalmDoc(RandomAccessFile source, long start, long end,
            int compression, int maxRecordSize, boolean bounded) throws IOException {
        throwIfInterrupted();
        long longLength = end - start;
        // A record may be at most 32 MiB and at most twice the decode buffer, which bounds the
        // allocation of the input array.
        if (longLength <= 0 || longLength > (32L << 20) || longLength > ((long) maxRecordSize << 1))
            throw invalidStructure();
        int length = (int) longLength;
        byte[] input = new byte[length];
        source.seek(start);
        source.readFully(input);
        if (compression == 1) {
            // Stored records in bounded mode return at most their first four bytes without the
            // size check.
            if (bounded) return Arrays.copyOf(input, Math.min(4, length));
            // A stored record longer than maxRecordSize is rejected, matching the output limit of
            // compressed records.
            if (length > maxRecordSize) throw invalidStructure();
            return input;
        }

        // maxRecordSize caps how much one record may decode to; every write below is checked
        // against it.
        byte[] output = new byte[maxRecordSize];
        int inputPos = 0;
        int outputPos = 0;
        while (inputPos < length) {
            // Bounded decoding stops as soon as four bytes exist, which is all the magic check
            // needs.
            if (bounded && outputPos >= 4) return Arrays.copyOf(output, 4);
            int token = input[inputPos++] & 0xFF;
            // Tokens 1 to 8 copy that many literal bytes, which must exist in both input and
            // output.
            if (token >= 1 && token <= 8) {
                if (token > length - inputPos || token > maxRecordSize - outputPos)
                    throw invalidStructure();
                System.arraycopy(input, inputPos, output, outputPos, token);
                inputPos += token;
                outputPos += token;
            } else if (token >= 128 && token <= 191) {
                if (inputPos >= length) throw invalidStructure();
                // Two bytes form a back-reference: bits 3 to 13 are the distance and the low 3
                // bits plus 3 the length, e.g. 0x80 0x4B gives distance 9 and length 6.
                int pair = (token << 8) | (input[inputPos++] & 0xFF);
                int distance = (pair >>> 3) & 0x7FF;
                int copyLength = (pair & 0x07) + 3;
                if (distance < 1 || distance > outputPos || copyLength > maxRecordSize - outputPos)
                    throw invalidStructure();
                // The copy runs byte by byte so that a distance shorter than the length repeats
                // freshly written bytes.
                for (int i = 0; i < copyLength; i++) {
                    output[outputPos] = output[outputPos - distance];
                    outputPos++;
                }
            } else if (token >= 192) {
                // Tokens 192 and up expand to a space followed by the token with its top bit
                // cleared, e.g. 0xC1 becomes a space and 0x41.
                if (maxRecordSize - outputPos < 2) throw invalidStructure();
                output[outputPos++] = ' ';
                output[outputPos++] = (byte) (token ^ 0x80);
            } else {
                // Token 0 and tokens 9 to 127 are single literal bytes.
                if (outputPos == maxRecordSize) throw invalidStructure();
                output[outputPos++] = (byte) token;
            }
        }
        return Arrays.copyOf(output, outputPos);
    }

    /** Best-effort removal of a verified cache PDF and its identity file. */
    public static void release(File source, File selected, File cacheBase) {
        try {
            // Nothing is deleted unless verifiedPdf ties the PDF to this source, and every failure
            // is swallowed.
            File pdf = verifiedPdf(source, selected, cacheBase);
            Files.deleteIfExists(identityFileOf(pdf).toPath());
            Files.deleteIfExists(pdf.toPath());
        } catch (IOException | RuntimeException ignored) {}
    }

    /**
     * The identity of a regular file captured without following links: file key, size and
     * modification time. A link or anything but a regular file is rejected as invalid.
     */
    public static final class FileIdentity {
        public final BasicFileAttributes attributes;

        public FileIdentity(BasicFileAttributes attributes) {
            this.attributes = attributes;
        }

        /**
         * NOFOLLOW_LINKS makes the attributes describe the path itself, so a link is seen as a
         * link and rejected.
         */
        public static FileIdentity fromFile(File file) throws IOException {
            BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class,
                    LinkOption.NOFOLLOW_LINKS);
            if (!attributes.isRegularFile() || attributes.isSymbolicLink()) {
                throw invalidFileException();
            }
            return new FileIdentity(attributes);
        }

        /** Same file key (two null keys count as equal), size and modification time. */
        public boolean isSameFile(File file) throws IOException {
            // Reading fresh attributes also rejects the file if it has turned into a link or
            // non-regular file.
            BasicFileAttributes other = fromFile(file).attributes;
            return java.util.Objects.equals(attributes.fileKey(), other.fileKey()) && attributes.size() == other.size()
                    && attributes.lastModifiedTime().equals(other.lastModifiedTime());
        }
    }

    /**
     * Snapshot from captureVerifiedArtifact holding the canonical source and cache paths, the
     * identity file's bytes and the attributes of both cache files.
     */
    public static final class VerifiedArtifact {
        public final File sourceFile;
        public final File pdfFile;
        public final File cacheDirectory;
        public final byte[] digest;
        public final FileIdentity pdfFileAttributes;
        public final FileIdentity identityFileAttributes;
        public VerifiedArtifact(File sourceFile, File pdfFile, File cacheDirectory, byte[] digest,
                FileIdentity pdfFileAttributes, FileIdentity identityFileAttributes) {
            this.sourceFile = sourceFile;
            this.pdfFile = pdfFile;
            this.cacheDirectory = cacheDirectory;
            this.digest = digest;
            this.pdfFileAttributes = pdfFileAttributes;
            this.identityFileAttributes = identityFileAttributes;
        }
    }

    /**
     * Verifies the pair, snapshots the attributes and identity bytes, then verifies again and
     * compares the snapshots, so the result describes files that stayed unchanged between the two
     * checks.
     */
    public static VerifiedArtifact captureVerifiedArtifact(File sourceFile, File pdfCandidate, File cacheBase) throws IOException {
        File pdf = verifiedPdf(sourceFile, pdfCandidate, cacheBase);
        File identity = identityFileOf(pdf);
        FileIdentity pdfAttributes = FileIdentity.fromFile(pdf);
        FileIdentity identityAttributes = FileIdentity.fromFile(identity);
        byte[] digest = readLimitedBytes(identity);
        verifiedPdf(sourceFile, pdf, cacheBase);
        if (!pdfAttributes.isSameFile(pdf) || !identityAttributes.isSameFile(identity)
                || !Arrays.equals(digest, readLimitedBytes(identity))) throw invalidStructure();
        return new VerifiedArtifact(sourceFile.getCanonicalFile(), pdf, cacheBase.getCanonicalFile(), digest, pdfAttributes, identityAttributes);
    }

    /**
     * Used after the source is gone, when verifiedPdf can no longer succeed; it relies only on the
     * snapshot and silently does nothing on any mismatch or error.
     */
    public static void releaseAfterSourceDeleted(File missingSource, VerifiedArtifact artifact) {
        if (artifact == null) return;
        try {
            File pdf = artifact.pdfFile;
            File canonicalMissing = missingSource.getCanonicalFile();
            // Delete only while both cache files are still the ones captured with the artifact.
            if (!artifact.sourceFile.equals(canonicalMissing) || Files.exists(missingSource.toPath(), LinkOption.NOFOLLOW_LINKS)
                    || !pdf.equals(validateCacheFile(pdf, artifact.cacheDirectory))
                    || artifact.pdfFileAttributes.attributes.fileKey() == null
                    || !artifact.pdfFileAttributes.isSameFile(pdf)
                    || artifact.identityFileAttributes.attributes.fileKey() == null
                    || !artifact.identityFileAttributes.isSameFile(identityFileOf(pdf))
                    || !Arrays.equals(artifact.digest, readLimitedBytes(identityFileOf(pdf)))) return;
            Files.deleteIfExists(identityFileOf(pdf).toPath());
            Files.deleteIfExists(pdf.toPath());
        } catch (IOException | RuntimeException ignored) {}
    }

    /**
     * Returns the cache PDF only if its identity file names this source with its current size and
     * modification time, records the PDF's current length, and the PDF starts with a valid header.
     */
    public static File verifiedPdf(File source, File selected, File cacheBase) throws IOException {
        File pdf = validateCacheFile(selected, cacheBase);
        File identity = identityFileOf(pdf);
        if (Files.isSymbolicLink(identity.toPath()) || !identity.isFile() || identity.length() > IDENTITY_FILE_LIMIT)
            throw invalidStructure();
        try (DataInputStream in = new DataInputStream(new FileInputStream(identity))) {
            // The reads mirror the order extract writes, and the final read must hit end of file
            // so that trailing bytes reject the record.
            if (!IDENTITY_MAGIC.equals(in.readUTF())
                    || !source.getCanonicalPath().equals(in.readUTF())
                    || !source.isFile()
                    || source.length() != in.readLong()
                    || source.lastModified() != in.readLong()
                    || pdf.length() != in.readLong()
                    || in.read() != -1) throw invalidStructure();
        }
        byte[] header = new byte[8];
        try (FileInputStream input = new FileInputStream(pdf)) {
            // A single read that returns fewer than 8 bytes is treated as a bad header.
            if (input.read(header) != header.length || !isPdfHeader(header)) throw invalidStructure();
        }
        return pdf;
    }

    /**
     * Reads a non-empty regular file of at most 64 KiB in full; a file that grows past its
     * measured length is rejected.
     */
    public static byte[] readLimitedBytes(File file) throws IOException {
        long length = file.length();
        if (Files.isSymbolicLink(file.toPath()) || !file.isFile() || length < 1
                || length > IDENTITY_FILE_LIMIT) throw invalidStructure();
        byte[] buffer = new byte[(int) length];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(buffer);
            if (in.read() != -1) throw invalidStructure();
        }
        return buffer;
    }

    /**
     * The identity file sits next to the PDF with ".identity" appended to the full name.
     */
    public static File identityFileOf(File pdf) {
        return new File(pdf.getPath() + ".identity");
    }

    /**
     * Reads four bytes, most significant first, without sign extension, e.g. 00 00 01 00 gives
     * 256; the caller must supply at least start + 4 bytes.
     */
    public static long readUInt32BigEndian(int start, byte[] data) {
        return ((data[start] & 0xFFL) << 24) | ((data[start + 1] & 0xFFL) << 16)
                | ((data[start + 2] & 0xFFL) << 8) | (data[start + 3] & 0xFFL);
    }
}
