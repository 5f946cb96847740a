/*
 * Classifies a ZIP container as not encrypted, encrypted or unrecognised by walking its central
 * directory and cross-checking every entry against its local header. inspect finds the
 * end-of-central-directory record in the file tail and reads the central records in order. For
 * each record it calls findEntryDataOffset, which checks the matching local header and returns
 * where that entry's bytes end; inspect keeps these spans to reject overlapping entries. u16 and
 * u32 decode the little-endian fields for both methods. Structural mismatches give UNKNOWN, while
 * read limits and interruption are thrown to the caller.
 */
package net.telrario.officereader.utils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;

import net.telrario.office.fc.openxml4j.util.ZipReadPolicy;
import net.telrario.office.util.DocumentReadLimitException;
import net.telrario.office.util.DocumentReadMemoryGuard;

import unnamed.Cancellation;

public final class UdfEncryptionInspector {
    private static final int EOCD = 0x06054b50;
    private static final int CENTRAL = 0x02014b50;
    private static final int LOCAL = 0x04034b50;
    private static final int DATA_DESCRIPTOR = 0x08074b50;
    private static final int MAX_CENTRAL_ENTRIES = 20_000;
    private static final long MAX_TOTAL_BYTES = 536_870_912L;
    private static final int FLAG_ENCRYPTED = 1;
    private static final int FLAG_DATA_DESCRIPTOR = 8;
    /**
     * The mask keeps the low four flag bits and bit 11, so an entry with any other general-purpose
     * flag bit set makes inspect return UNKNOWN.
     */
    private static final int FLAG_SUPPORTED = 0x080f;

    public enum Status {NOT_ENCRYPTED, ENCRYPTED_ZIP, UNKNOWN}

    /**
     * Returns ENCRYPTED_ZIP only when content.xml is present and either content.xml or sign.sgn is
     * encrypted; any other encrypted entry, a null file or a malformed layout gives UNKNOWN.
     */
    public static Status inspect(File file) throws IOException {
        DocumentReadMemoryGuard memoryGuard = new DocumentReadMemoryGuard();
        if (file == null) return Status.UNKNOWN;
        try (RandomAccessFile source = new RandomAccessFile(file, "r")) {
            long size = source.length();
            // 22 bytes is the size of an end-of-central-directory record with an empty comment, so
            // a shorter file cannot be a ZIP.
            if (size < 22) return Status.UNKNOWN;

            // The tail holds the 22-byte record plus the largest possible 65535-byte comment, so a
            // valid record always falls inside it.
            int tailLength = (int) Math.min(size, 65_557L);
            memoryGuard.checkAllocation(302L + tailLength);
            byte[] tail = new byte[tailLength];
            long tailOffset = size - tail.length;
            source.seek(tailOffset);
            source.readFully(tail);
            // The end-of-central-directory record must end exactly at the end of the file, including its comment.
            int eocd = -1;
            // A signature match alone is not enough; its comment length must reach exactly to the
            // tail end. With a 10-byte comment, only i = tail.length - 32 passes, since i + 22 +
            // 10 equals tail.length.
            for (int i = tail.length - 22; i >= 0; i--) {
                if (u32(tail, i) != EOCD) continue;
                if (i + 22L + u16(tail, i + 20) == tail.length) {
                    eocd = i;
                    break;
                }
            }
            // The disk-number fields at offsets 4 and 6 must be zero, so only single-disk archives
            // are accepted.
            if (eocd < 0 || u16(tail, eocd + 4) != 0 || u16(tail, eocd + 6) != 0) {
                return Status.UNKNOWN;
            }

            int diskCount = u16(tail, eocd + 10);
            // The entry count for this disk must equal the total count, and 0xffff is rejected
            // because the ZIP64 form is not read here.
            if (diskCount != u16(tail, eocd + 8) || diskCount == 0xffff) {
                return Status.UNKNOWN;
            }
            if (diskCount > MAX_CENTRAL_ENTRIES) {
                throw new DocumentReadLimitException(
                        DocumentReadLimitException.Kind.ZIP_ENTRY_COUNT,
                        diskCount,
                        MAX_CENTRAL_ENTRIES);
            }

            long centralSize = u32(tail, eocd + 12);
            long centralOffset = u32(tail, eocd + 16);
            long centralEnd = centralOffset + centralSize;
            // All-ones values are ZIP64 markers. tailOffset + eocd is the record's absolute
            // position, and the central directory must end at or before it.
            if (centralSize == 0xffffffffL
                    || centralOffset == 0xffffffffL
                    || centralEnd > tailOffset + eocd) {
                return Status.UNKNOWN;
            }

            long retainedBytes = tail.length + 844L;
            memoryGuard.checkAllocation(retainedBytes);
            HashSet<String> entryNames = new HashSet<>();
            TreeMap<Long, Long> localDataOffsets = new TreeMap<>();
            byte[] entryBuffer = new byte[46];
            byte[] localBuffer = new byte[30];
            byte[] nameBuffer = new byte[512];
            boolean hasContentXml = false;
            boolean encryptedContentXml = false;
            long totalBytes = 0L;

            long position = centralOffset;
            for (int count = 0; count < diskCount; count++) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("UYAP security check cancelled");
                }
                // The 46-byte fixed part of each central record must fit before centralEnd before
                // it is read.
                if (position + 46 > centralEnd) return Status.UNKNOWN;
                source.seek(position);
                source.readFully(entryBuffer);
                // Offset 34 is the starting disk of the entry, which must be zero like the
                // archive's disk numbers.
                if (u32(entryBuffer, 0) != CENTRAL
                        || u16(entryBuffer, 34) != 0) {
                    return Status.UNKNOWN;
                }

                int nameLength = u16(entryBuffer, 28);
                int extraLength = u16(entryBuffer, 30);
                int commentLength = u16(entryBuffer, 32);
                position += 46L + nameLength + extraLength + commentLength;
                // The full record length, including name, extra field and comment, is added before
                // the name is read. An entry that runs past the directory or has an empty name is
                // rejected.
                if (position > centralEnd || nameLength == 0) return Status.UNKNOWN;
                long nameBufferBytes = 256L + ((long) nameLength << 1);
                memoryGuard.checkAllocation(retainedBytes + nameBufferBytes
                        + (3L * nameLength) + 256L);
                retainedBytes += nameBufferBytes;
                byte[] nameBytes = new byte[nameLength];
                source.readFully(nameBytes);
                // REPORT makes invalid UTF-8 throw a CharacterCodingException, an IOException,
                // which the outer catch turns into UNKNOWN.
                String name = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(nameBytes))
                        .toString();
                // The add call rejects duplicate names; the other tests reject absolute paths,
                // backslashes and any ".." path segment.
                if (!entryNames.add(name) || name.startsWith("/")
                        || name.contains("\\") || name.equals("..")
                        || name.startsWith("../") || name.endsWith("/..")
                        || name.contains("/../")) {
                    return Status.UNKNOWN;
                }
                long unpackedSize = u32(entryBuffer, 24);
                long compressedSize = u32(entryBuffer, 20);
                if (unpackedSize == 0xffffffffL || compressedSize == 0xffffffffL) {
                    return Status.UNKNOWN;
                }
                ZipEntry entry = new ZipEntry(name);
                entry.setSize(unpackedSize);
                entry.setCompressedSize(compressedSize);
                ZipReadPolicy.checkEntry(entry);
                totalBytes += unpackedSize;
                // Uncompressed sizes are summed over all entries, so many entries that are each
                // small can still hit the total limit.
                if (totalBytes > MAX_TOTAL_BYTES) {
                    throw new DocumentReadLimitException(
                            DocumentReadLimitException.Kind.ZIP_TOTAL_BYTES,
                            totalBytes,
                            MAX_TOTAL_BYTES);
                }
                int flags = u16(entryBuffer, 8);
                int method = u16(entryBuffer, 10);
                // Only stored (0) and deflated (8) entries pass; for stored entries, flag bits 1
                // and 2 must also be clear.
                if ((method != 0 && method != 8) || (flags & ~FLAG_SUPPORTED) != 0
                        || (method == 0 && (flags & 0x0006) != 0)) {
                    return Status.UNKNOWN;
                }
                boolean encrypted = (flags & FLAG_ENCRYPTED) != 0;
                // An encrypted entry needs at least 12 bytes of data, since the traditional ZIP
                // encryption header alone takes 12.
                if (encrypted && compressedSize < 12) return Status.UNKNOWN;

                long localOffset = u32(entryBuffer, 42);
                // centralOffset is passed as the limit, so every local header and its data must
                // lie before the central directory.
                long dataOffset = findEntryDataOffset(
                        source,
                        localOffset,
                        centralOffset,
                        flags,
                        method,
                        u32(entryBuffer, 16),
                        compressedSize,
                        unpackedSize,
                        nameBytes,
                        localBuffer,
                        nameBuffer);
                if (dataOffset < 0) return Status.UNKNOWN;
                // Local entries must not overlap each other.
                Map.Entry<Long, Long> previous = localDataOffsets.floorEntry(localOffset);
                Map.Entry<Long, Long> next = localDataOffsets.ceilingEntry(localOffset);
                if ((previous != null && previous.getValue() > localOffset)
                        || (next != null && next.getKey() < dataOffset)) {
                    return Status.UNKNOWN;
                }
                localDataOffsets.put(localOffset, dataOffset);

                // The OR assignment keeps the result encrypted once either content.xml or sign.sgn
                // is encrypted, whatever the entry order.
                if ("content.xml".equals(name)) {
                    hasContentXml = true;
                    encryptedContentXml |= encrypted;
                }
                if ("sign.sgn".equals(name)) {
                    encryptedContentXml |= encrypted;
                }
                if (encrypted && !"content.xml".equals(name) && !"sign.sgn".equals(name)) {
                    return Status.UNKNOWN;
                }
            }

            // After the last record, position must land exactly on centralEnd, so gaps or trailing
            // bytes in the directory give UNKNOWN.
            if (position != centralEnd || !hasContentXml) return Status.UNKNOWN;
            return encryptedContentXml ? Status.ENCRYPTED_ZIP : Status.NOT_ENCRYPTED;
        } catch (DocumentReadLimitException | InterruptedIOException policyFailure) {
            throw policyFailure;
        } catch (IOException malformed) {
            return Status.UNKNOWN;
        }
    }

    /**
     * Validates the local header of an entry against its central directory record and returns the offset
     * just past the entry's data (and data descriptor, if any), or -1 if they do not match.
     */
    public static long findEntryDataOffset(
            RandomAccessFile source,
            long localOffset,
            long limit,
            int flags,
            int method,
            long expectedCrc,
            long expectedCompressed,
            long expectedSize,
            byte[] nameBytes,
            byte[] localBuffer,
            byte[] nameBuffer) throws IOException {
        // 30 is the fixed local header size, and the header must fit below the limit.
        if (localOffset == 0xffffffffL || localOffset + 30 > limit) return -1;
        source.seek(localOffset);
        source.readFully(localBuffer);
        if (u32(localBuffer, 0) != LOCAL
                || u16(localBuffer, 6) != flags
                || u16(localBuffer, 8) != method
                || u16(localBuffer, 26) != nameBytes.length) {
            return -1;
        }
        long dataOffset = localOffset + 30L
                + nameBytes.length
                + u16(localBuffer, 28);
        // Subtracting from limit instead of adding to dataOffset keeps a large declared size from
        // overflowing the bound check.
        if (dataOffset > limit || expectedCompressed > limit - dataOffset) return -1;
        // The stored name is read in chunks of at most nameBuffer.length bytes and compared byte
        // by byte with the central name.
        for (int i = 0; i < nameBytes.length; ) {
            if (Thread.currentThread().isInterrupted()) {
                Cancellation.abort("UYAP security check cancelled");
                return 0;
            }
            int count = Math.min(nameBuffer.length, nameBytes.length - i);
            source.readFully(nameBuffer, 0, count);
            for (int j = 0; j < count; j++) {
                if (nameBuffer[j] != nameBytes[i + j]) return -1;
            }
            i += count;
        }

        long localCrc = u32(localBuffer, 14);
        long localCompressed = u32(localBuffer, 18);
        long localSize = u32(localBuffer, 22);
        // dataOffset now points just past the entry's data, where a data descriptor would begin.
        dataOffset += expectedCompressed;
        // Without the descriptor flag, the local CRC and sizes must equal the central values
        // exactly.
        if ((flags & FLAG_DATA_DESCRIPTOR) == 0) {
            return localCrc == expectedCrc
                    && localCompressed == expectedCompressed
                    && localSize == expectedSize
                    ? dataOffset : -1;
        }
        // With the descriptor flag, local fields may be zero, but non-zero values must still
        // match, and at least 12 descriptor bytes must fit.
        if ((localCrc != 0 && localCrc != expectedCrc)
                || (localCompressed != 0 && localCompressed != expectedCompressed)
                || (localSize != 0 && localSize != expectedSize)
                || dataOffset + 12 > limit) {
            return -1;
        }
        // nameBuffer is reused as scratch space for the descriptor, so its earlier contents are
        // overwritten.
        source.seek(dataOffset);
        source.readFully(nameBuffer, 0, 12);
        // The descriptor is first tried without a signature: CRC, compressed size and size as
        // three 32-bit words.
        if (u32(nameBuffer, 0) == expectedCrc
                && u32(nameBuffer, 4) == expectedCompressed
                && u32(nameBuffer, 8) == expectedSize) return dataOffset + 12;
        // Data descriptor with the optional signature.
        if (u32(nameBuffer, 0) == DATA_DESCRIPTOR
                && dataOffset + 16 <= limit) {
            // With the signature, the three values shift by four bytes, so four more bytes are
            // read into positions 12 to 15.
            source.readFully(nameBuffer, 12, 4);
            if (u32(nameBuffer, 4) == expectedCrc
                    && u32(nameBuffer, 8) == expectedCompressed
                    && u32(nameBuffer, 12) == expectedSize) return dataOffset + 16;
        }
        return -1;
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234. Masking with 0xff stops negative bytes from
     * sign-extending.
     */
    public static int u16(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    /**
     * Joins two little-endian 16-bit halves into a long, so values up to 0xffffffff stay positive;
     * bytes 01 00 00 80 give 0x80000001.
     */
    public static long u32(byte[] data, int offset) {
        return (u16(data, offset) & 0xffffL)
                | ((u16(data, offset + 2) & 0xffffL) << 16);
    }
}
