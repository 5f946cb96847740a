/* Walks the Office Art (Escher) records of a legacy Word drawing group, checking headers, nesting and lengths. */
package unnamed;

import java.io.IOException;

import net.telrario.office.util.DocumentReadMemoryGuard;

public final class RecordSink {
    public final DocumentReadMemoryGuard guard;
    public int recordCount;

    public RecordSink(DocumentReadMemoryGuard guard) {
        this.guard = guard;
    }

    public static int readUShort(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
    }

    /** Checks a whole drawing stream of a legacy workbook sheet: record after record up to its end. */
    public static void emit(byte[] bytes) throws IOException {
        RecordSink sink = new RecordSink(new DocumentReadMemoryGuard());
        for (int offset = 0; offset < bytes.length; ) offset = sink.readRecord(offset, bytes.length, bytes, 0);
    }

    public static IOException malformed() {
        return new IOException("Malformed drawing records");
    }

    // Reads the record at offset (and, for a container, its children) within limit; returns the offset after it.
    public int readRecord(int offset, int limit, byte[] bytes, int depth) throws IOException {
        if (depth > 64 || limit - offset < 8 || ++recordCount > 1_000_000) {
            throw malformed();
        }
        guard.checkpoint();
        int options = readUShort(bytes, offset);
        int type = readUShort(bytes, offset + 2);
        long length = (bytes[offset + 4] & 0xFFL) | (bytes[offset + 5] & 0xFFL) << 8
                | (bytes[offset + 6] & 0xFFL) << 16 | (bytes[offset + 7] & 0xFFL) << 24;
        int start = offset + 8;
        if (type < 0xF000 || length > limit - start) {
            throw malformed();
        }
        int end = start + (int) length;
        if ((options & 0xF) == 0xF) {
            int child = start;
            while (child < end) {
                child = readRecord(child, end, bytes, depth + 1);
            }
        }
        return end;
    }
}
