/*
 * Buffers written bytes in memory and rejects any write that would take the buffer past a limit
 * fixed at construction. Each write and each toByteArray call first polls ParseCancellation, so a
 * cancelled parse is seen while output is still being produced.
 */
package com.calvovo.msgparser.rtf;

import com.calvovo.msgparser.util.ParseCancellation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.ArgumentErrors;
import unnamed.ErrorReporter;
import unnamed.RangeErrors;

/** Collects RTF output bytes up to a fixed size limit. */
public final class BoundedRtfOutputStream extends OutputStream {
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final long limit;

    public BoundedRtfOutputStream(long limit) {
        if (limit <= 0L) {
            ArgumentErrors.fail("RTF limit must be positive");
            throw null;
        }
        // Caps the limit at Integer.MAX_VALUE minus 8 so it stays within int range; a requested
        // 5,000,000,000 becomes 2,147,483,639.
        this.limit = Math.min(limit, 2147483639L);
    }

    @Override
    public void write(int value) throws IOException {
        reserve(1);
        output.write(value);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        // Comparing offset with data.length - length avoids the overflow that offset + length
        // could hit.
        if (offset < 0 || length < 0 || offset > data.length - length) {
            RangeErrors.fail();
            return;
        }
        reserve(length);
        output.write(data, offset, length);
    }

    public byte[] toByteArray() {
        ParseCancellation.check();
        return output.toByteArray();
    }

    /**
     * Checks against the room left rather than size + length; with a limit of 10 and 8 bytes held,
     * a 3-byte write fails because 3 > 2.
     */
    private void reserve(int length) throws IOException {
        ParseCancellation.check();
        if (length < 0 || length > limit - output.size()) {
            ErrorReporter.fail("RTF output exceeds the supported size limit");
        }
    }
}
