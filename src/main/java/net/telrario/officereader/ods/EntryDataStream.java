/*
 * Yields the raw bytes of one entry directly from the archive's RandomAccessFile, starting
 * wherever ZipArchive.openEntry left the file pointer and stopping after compressedSize bytes. For
 * a deflated entry it then yields one extra zero byte before reporting end of stream. It reads
 * through the shared file pointer, so it gives the entry's bytes only while nothing else seeks
 * that file. If the file ends before compressedSize bytes are read, INVALID is reported.
 */
package net.telrario.officereader.ods;

import java.io.IOException;
import java.io.InputStream;

import unnamed.CentralDirectoryEntry;
import unnamed.DocumentLimits;

public final class EntryDataStream extends InputStream {

    public final ZipArchive archive;
    /**
     * Compressed bytes still to deliver, counting down from compressedSize to 0.
     */
    public long remaining;
    // A raw Inflater needs one extra zero byte after the deflated data.
    public boolean zeroPending;

    public EntryDataStream(ZipArchive archive, CentralDirectoryEntry entry) {
        this.archive = archive;
        remaining = entry.compressedSize;
        zeroPending = entry.method == ZipArchive.DEFLATED;
    }

    @Override
    public int read() throws IOException {
        ZipArchive arch = this.archive;
        arch.limits.checkLimit();
        if (remaining == 0) {
            // Once the data is used up, the pending zero byte is returned once, and every later
            // call returns -1.
            if (!zeroPending) return -1;
            zeroPending = false;
            return 0;
        }
        int value = arch.file.read();
        if (value != -1) {
            remaining -= 1L;
            return value;
        }
        DocumentLimits.fail(OdsDocument.Failure.INVALID);
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        ZipArchive arch = this.archive;
        arch.limits.checkLimit();
        if (length == 0) {
            return 0;
        }
        if (remaining == 0) {
            if (!zeroPending) return -1;
            zeroPending = false;
            buffer[offset] = 0;
            return 1;
        }
        // The request is clamped to remaining so a read never runs into whatever follows the
        // entry; the cast cannot overflow because the minimum is at most length.
        int count = arch.file.read(buffer, offset, (int) Math.min(remaining, (long) length));
        if (count != -1) {
            remaining -= (long) count;
            return count;
        }
        DocumentLimits.fail(OdsDocument.Failure.INVALID);
        return 0;
    }
}
