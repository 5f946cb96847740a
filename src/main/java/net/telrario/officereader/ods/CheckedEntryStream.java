/*
 * Wraps the decoded bytes of one ZIP entry and checks them against the central directory while
 * they are read. Each read asks the source for at most one byte more than the declared
 * uncompressed size, counts the bytes it gets and feeds them to a CRC32. At end of stream the byte
 * count, the CRC and, for deflated entries, the Inflater's state must all match the entry, or
 * INVALID is reported through DocumentLimits.fail. ZipArchive.openEntry builds it over an
 * EntryDataStream, which is wrapped in an InflaterInputStream sharing the same Inflater when the
 * entry is deflated.
 */
package net.telrario.officereader.ods;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

import unnamed.CentralDirectoryEntry;
import unnamed.DocumentLimits;

public final class CheckedEntryStream extends InputStream {

    public final ZipArchive archive;
    public final InputStream source;
    public final CentralDirectoryEntry entry;
    public final Inflater inflater;
    public final CRC32 crc;
    /**
     * One-element buffer reused by read() so single-byte reads go through the same checks as array
     * reads.
     */
    public final byte[] oneByte;
    public long bytesRead;
    /**
     * Set once the source returns -1; from then on reads return -1 without touching the source
     * again.
     */
    public boolean eof;

    public CheckedEntryStream(ZipArchive archive, InputStream source, CentralDirectoryEntry entry, Inflater inflater) {
        this.crc = new CRC32();
        this.oneByte = new byte[1];
        this.archive = archive;
        this.source = source;
        this.entry = entry;
        this.inflater = inflater;
    }

    @Override
    public void close() throws IOException {
        // The source is closed first and the Inflater is ended in finally, so its native memory is
        // released even when closing the source throws.
        java.util.zip.Inflater infl = this.inflater;
        try {
            source.close();
        } finally {
            if (infl != null) {
                infl.end();
            }
        }
    }

    @Override
    public int read() throws IOException {
        // Masking to 0..255 keeps a 0xFF byte from being read as the -1 end-of-stream value.
        return read(oneByte, 0, 1) != -1 ? oneByte[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        ZipArchive arch = this.archive;
        arch.limits.checkLimit();
        if (length == 0) {
            return 0;
        }
        if (!eof) {
            CentralDirectoryEntry entry = this.entry;
            long maxRead = entry.uncompressedSize;
            // One byte more than declared, so an oversized entry gets noticed.
            long remaining = maxRead - this.bytesRead + 1L;
            int toRead = (int) Math.min(length, remaining);
            InputStream source = this.source;
            int read = source.read(buffer, offset, toRead);
            CRC32 crc = this.crc;
            if (read == -1) {
                eof = true;
                long current = this.bytesRead;
                if (current != maxRead || crc.getValue() != entry.crc) {
                    DocumentLimits.fail(OdsDocument.Failure.INVALID);
                    return 0;
                }
                java.util.zip.Inflater infl = this.inflater;
                // A stored entry has no Inflater and passes on size and CRC alone; a deflated one
                // must also have reached the end of its deflate stream after consuming exactly
                // compressedSize input bytes.
                if (infl == null || (infl.finished() && infl.getBytesRead() == entry.compressedSize)) {
                    return -1;
                }
                DocumentLimits.fail(OdsDocument.Failure.INVALID);
                return 0;
            }
            long running = this.bytesRead;
            this.bytesRead = running + (long) read;

            if (this.bytesRead > maxRead) {
                DocumentLimits.fail(OdsDocument.Failure.INVALID);
                return 0;
            }
            // The CRC is updated only after the size check passes.
            crc.update(buffer, offset, read);
            return read;
        }
        return -1;
    }
}
