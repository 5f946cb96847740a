/*
 * Opens a ZIP archive from a RandomAccessFile by finding its end-of-central-directory record,
 * checking every central directory header, and keeping the entries for content.xml,
 * META-INF/manifest.xml and mimetype. openEntry checks an entry's local header against its central
 * record and returns a CheckedEntryStream over the entry data, inflating deflated entries with a
 * raw Inflater. Entry streams read through the shared file pointer that openEntry positions, so an
 * entry is read correctly only until something else seeks the file. Structural problems go to
 * DocumentLimits.fail as INVALID, LIMIT or ENCRYPTED, and limits.checkLimit is consulted in the
 * directory loop and on each open.
 */
package net.telrario.officereader.ods;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import unnamed.CentralDirectoryEntry;
import unnamed.DocumentLimits;

public final class ZipArchive {

    /**
     * Compression method codes as they appear in ZIP headers; openEntry accepts no other methods.
     */
    static final int STORED = 0;
    static final int DEFLATED = 8;
    private static final int CENTRAL_HEADER_LENGTH = 46;
    private static final int EOCD_LENGTH = 22;
    private static final int MAX_ENTRIES = 4096;
    private static final int MAX_CENTRAL_DIRECTORY_BYTES = 2097152;
    /**
     * Exact ASCII names matched byte for byte against central directory names, with no case
     * folding.
     */
    public static final byte[] mimetypeBytes = "mimetype".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] manifestBytes = "META-INF/manifest.xml".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] contentBytes = "content.xml".getBytes(StandardCharsets.US_ASCII);
    public final RandomAccessFile file;
    public final TimeoutGuard limits;
    /**
     * Local headers and entry data must end at or before this offset.
     */
    public long centralDirOffset;
    public CentralDirectoryEntry contentEntry;
    public CentralDirectoryEntry manifestEntry;
    public CentralDirectoryEntry mimetypeEntry;

    public ZipArchive(RandomAccessFile raf, TimeoutGuard limits) throws IOException {
        this.file = raf;
        this.limits = limits;
        long len = this.file.length();
        // A file shorter than one end record cannot contain one.
        if (len < EOCD_LENGTH) {
            DocumentLimits.fail(OdsDocument.Failure.INVALID);
        }
        if (len > 268435456L) {
            DocumentLimits.fail(OdsDocument.Failure.LIMIT);
        }
        // End of central directory record plus the longest possible comment.
        int scan = (int) java.lang.Math.min(len, 65557L);
        byte[] tail = new byte[scan];
        long tailOffset = len - (long) scan;
        this.file.seek(tailOffset);
        this.file.readFully(tail);
        // The scan runs backward from the last possible start, so the match nearest the end wins.
        // A match needs the signature and a comment length at offset 20 that reaches exactly to
        // the end of the file: with no comment, the record must start at scan - 22.
        for (int offset = scan - EOCD_LENGTH; offset >= 0; offset--) {
            if (OdsDocument.readUInt32(tail, offset) == 101010256L
                    && OdsDocument.readUInt16(tail, offset + 20) == scan - (offset + EOCD_LENGTH)) {
                // The two disk-number fields must be zero, so archives split across several disks
                // are rejected.
                if (OdsDocument.readUInt16(tail, offset + 4) != 0 || OdsDocument.readUInt16(tail, offset + 6) != 0) {
                    DocumentLimits.fail(OdsDocument.Failure.INVALID);
                }
                int entryCount = OdsDocument.readUInt16(tail, offset + 10);
                long directorySize = OdsDocument.readUInt32(tail, offset + 12);
                long offset2 = OdsDocument.readUInt32(tail, offset + 16);
                // Reports LIMIT for more than 4096 entries, a directory over 2 MiB, or an offset
                // field holding 4294967295, the largest 32-bit value.
                if (entryCount > MAX_ENTRIES || directorySize > MAX_CENTRAL_DIRECTORY_BYTES || offset2 == 4294967295L) {
                    DocumentLimits.fail(OdsDocument.Failure.LIMIT);
                }
                // The entry count for this disk must equal the total count, and the directory must
                // end exactly where the record begins: offset 900 with size 78 requires the record
                // at 978.
                if (OdsDocument.readUInt16(tail, offset + 8) != entryCount || offset2 + directorySize != tailOffset + (long) offset) {
                    DocumentLimits.fail(OdsDocument.Failure.INVALID);
                }

                // The cast cannot overflow because directorySize was checked against 2097152.
                int directorySize2 = (int) directorySize;
                byte[] directory = new byte[directorySize2];
                this.centralDirOffset = offset2;
                raf.seek(offset2);
                this.file.readFully(directory);
                int parsed = 0;
                int cursor = 0;

                while (parsed < entryCount) {
                    limits.checkLimit();

                    // Each header needs its 46 fixed bytes inside the directory and must start
                    // with the central header signature.
                    if (cursor + CENTRAL_HEADER_LENGTH > directorySize2
                            || OdsDocument.readUInt32(directory, cursor) != 33639248L) {
                        DocumentLimits.fail(OdsDocument.Failure.INVALID);
                    }
                    // The name, extra and comment lengths sit at offsets 28, 30 and 32; next is
                    // where the following header starts, and the field at 34 must be zero.
                    int nameLength = OdsDocument.readUInt16(directory, cursor + 28);
                    int variableLength = nameLength + OdsDocument.readUInt16(directory, cursor + 30);
                    int next = cursor + CENTRAL_HEADER_LENGTH + variableLength
                            + OdsDocument.readUInt16(directory, cursor + 32);
                    if (nameLength == 0 || next > directorySize2 || OdsDocument.readUInt16(directory, cursor + 34) != 0) {
                        DocumentLimits.fail(OdsDocument.Failure.INVALID);
                    }

                    // A repeated name among the three tracked entries is INVALID; other entries
                    // are only skipped.
                    if (OdsDocument.regionEquals(directory, contentBytes, cursor + CENTRAL_HEADER_LENGTH, nameLength)) {
                        if (contentEntry != null) {
                            DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        }
                        this.contentEntry = new CentralDirectoryEntry(cursor, directory, contentBytes);
                    } else if (OdsDocument.regionEquals(directory, manifestBytes, cursor + CENTRAL_HEADER_LENGTH, nameLength)) {
                        if (manifestEntry != null) {
                            DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        }
                        this.manifestEntry = new CentralDirectoryEntry(cursor, directory, manifestBytes);
                    } else if (OdsDocument.regionEquals(directory, mimetypeBytes, cursor + CENTRAL_HEADER_LENGTH, nameLength)) {
                        if (mimetypeEntry != null) {
                            DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        }
                        this.mimetypeEntry = new CentralDirectoryEntry(cursor, directory, mimetypeBytes);
                    }

                    parsed++;
                    cursor = next;
                }
                // After entryCount headers the directory must be used up exactly, with no bytes
                // left over.
                if (cursor != directorySize2) {
                    DocumentLimits.fail(OdsDocument.Failure.INVALID);
                }
                return;
            }
        }
        // No valid end record was found anywhere in the scanned tail.
        DocumentLimits.fail(OdsDocument.Failure.INVALID);
    }

    /**
     * Checks the entry against the caller's size limit and its local header, then positions the
     * file at the entry data. A null entry, such as one the archive does not contain, is reported
     * as INVALID.
     */
    public CheckedEntryStream openEntry(CentralDirectoryEntry entry, int limit) throws IOException {
        this.limits.checkLimit();
        if (entry == null) {
            DocumentLimits.fail(OdsDocument.Failure.INVALID);
            return null;
        }
        long headerOffset = entry.localHeaderOffset;
        long declared = entry.uncompressedSize;
        int method = entry.method;
        long compressedSize = entry.compressedSize;
        int flags = entry.flags;
        byte[] name = entry.nameBytes;
        // Bit 0: encrypted, bit 6: strong encryption.
        if ((flags & 65) != 0) {
            DocumentLimits.fail(OdsDocument.Failure.ENCRYPTED);
            return null;
        }
        // The uncompressed size is checked against the caller's limit and the compressed size
        // against a fixed 16 MiB cap.
        if (declared > limit || compressedSize > 16777216L) {
            DocumentLimits.fail(OdsDocument.Failure.LIMIT);
            return null;
        }
        if (method == ZipArchive.STORED || method == ZipArchive.DEFLATED) {
            // The 30-byte local header must fit before the central directory, and a stored entry
            // must have equal compressed and uncompressed sizes.
            if (headerOffset <= this.centralDirOffset - 30L && (method != STORED || declared == compressedSize)) {
                this.file.seek(headerOffset);
                byte[] header = new byte[30];
                this.file.readFully(header);
                // The signature, flags at 6, method at 8 and name length at 26 must all match the
                // central record.
                if (OdsDocument.readUInt32(header, 0) == 67324752L
                        && OdsDocument.readUInt16(header, 6) == flags
                        && OdsDocument.readUInt16(header, 8) == method
                        && OdsDocument.readUInt16(header, 26) == name.length) {
                    // Without a data descriptor the local header must repeat the central sizes and CRC.
                    if ((flags & 8) == 0 && (OdsDocument.readUInt32(header, 14) != entry.crc
                            || OdsDocument.readUInt32(header, 18) != compressedSize
                            || OdsDocument.readUInt32(header, 22) != declared)) {
                        DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        return null;
                    }
                    // Entry data starts after the fixed header, the name and the local extra field
                    // whose length is at 28: a header at 0 with the 11-byte name "content.xml" and
                    // no extra field puts the data at 41.
                    long dataOffset = headerOffset + 30L + name.length + OdsDocument.readUInt16(header, 28);
                    if (dataOffset + compressedSize > this.centralDirOffset) {
                        DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        return null;
                    }
                    byte[] localName = new byte[name.length];
                    // After readFully of the header the pointer is at headerOffset + 30, which is
                    // where the local name begins.
                    this.file.readFully(localName);
                    if (!OdsDocument.regionEquals(localName, name, 0, localName.length)) {
                        DocumentLimits.fail(OdsDocument.Failure.INVALID);
                        return null;
                    }
                    // Seeking to the data comes last because reading the name moved the pointer;
                    // EntryDataStream reads from this position.
                    this.file.seek(dataOffset);
                    InputStream stream = new EntryDataStream(this, entry);
                    // nowrap true selects raw deflate data without a zlib header, and that raw
                    // mode is why EntryDataStream supplies one extra zero byte at the end.
                    Inflater inflater = method == DEFLATED ? new Inflater(true) : null;
                    if (inflater != null) {
                        stream = new InflaterInputStream(stream, inflater, 8192);
                    }
                    return new CheckedEntryStream(this, stream, entry, inflater);
                }
                DocumentLimits.fail(OdsDocument.Failure.INVALID);
                return null;
            }
            DocumentLimits.fail(OdsDocument.Failure.INVALID);
            return null;
        }
        DocumentLimits.fail(OdsDocument.Failure.INVALID);
        return null;
    }
}
