/* Reads an OLE1 object stream from the front: little-endian words, length-prefixed ANSI strings and byte runs.
   Reading past the end is an unsupported format; skip(n) only checks that n more bytes are there. */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class ByteReader {
    public final byte[] data;
    public int position;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    public void skip(int count) {
        if (count < 0 || data.length - position < count) FormatErrors.throwUnsupported();
    }

    public int readInt32() {
        skip(4);
        int value = ImageFormatDetector.readInt32(position, data);
        position += 4;
        return value;
    }

    public long readUInt32() {
        return readInt32() & 0xFFFFFFFFL;
    }

    /** A byte count that must fit in what is left. */
    public int readLength() {
        long length = readUInt32();
        if (length > data.length - position) FormatErrors.throwUnsupported();
        return (int) length;
    }

    public byte[] readBytes(int count) {
        skip(count);
        byte[] out = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return out;
    }

    /** count bytes of ANSI text; a terminating NUL and what follows it are dropped. */
    public String readString(int count) {
        byte[] raw = readBytes(count);
        int end = 0;
        while (end < raw.length && raw[end] != 0) end++;
        return new String(raw, 0, end, StandardCharsets.ISO_8859_1);
    }

    /** A string preceded by its byte length (NUL included). */
    public String readString() {
        return readString(readLength());
    }
}
