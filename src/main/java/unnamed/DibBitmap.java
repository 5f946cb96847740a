/*
 * The constructor parses the header once, checks every offset against the array, and keeps only
 * what getPixel needs: depth, row order, palette, masks, pixel start and row stride. The byte
 * array is kept by reference, and getPixel reads each pixel directly from it with no decoded copy.
 * getPixel does not check x and y, so callers must keep them within width and height.
 */
package unnamed;

/**
 * An uncompressed device-independent bitmap read from a byte array: a BITMAPINFOHEADER or
 * BITMAPCOREHEADER with its colour table, and pixel rows of 1, 4, 8, 16, 24 or 32 bits. The pixel
 * bits follow the colour table unless bitsOffset is not negative. Invalid data throws
 * IllegalArgumentException.
 */
public final class DibBitmap {
    public final int width;
    public final int height;
    private final byte[] data;
    private final int bitCount;
    private final boolean topDown;
    private final int[] palette;
    private final int bitsStart;
    private final int stride;
    private final int redMask;
    private final int greenMask;
    private final int blueMask;

    public DibBitmap(byte[] data, int headerOffset, int headerLength, int bitsOffset, int bitsLength) {
        this.data = data;
        // At least 12 bytes are needed for the smallest header; the header size itself is read
        // from its first 4 bytes.
        if (headerOffset < 0 || headerLength < 12 || headerOffset + headerLength > data.length) {
            throw new IllegalArgumentException("DIB header out of range");
        }
        int size = (int) readInt(headerOffset, 4);
        int w, h, compression = 0, colors = 0, entrySize;
        // Size 12 is the core header, with 16-bit width and height and 3-byte palette entries.
        // Sizes from 40 up to headerLength use 32-bit fields and 4-byte entries.
        if (size == 12) {
            w = (int) readInt(headerOffset + 4, 2);
            // The cast to short keeps the sign, because a negative height marks top-down rows.
            h = (short) readInt(headerOffset + 6, 2);
            bitCount = (int) readInt(headerOffset + 10, 2);
            entrySize = 3;
        } else if (size >= 40 && size <= headerLength) {
            w = (int) readInt(headerOffset + 4, 4);
            h = (int) readInt(headerOffset + 8, 4);
            bitCount = (int) readInt(headerOffset + 14, 2);
            compression = (int) readInt(headerOffset + 16, 4);
            colors = (int) readInt(headerOffset + 32, 4);
            entrySize = 4;
        } else {
            throw new IllegalArgumentException("unknown DIB header");
        }
        // Only uncompressed data, or bit-field data (compression 3) at 16 or 32 bits, is accepted.
        if (compression != 0 && !(compression == 3 && (bitCount == 16 || bitCount == 32))) {
            throw new IllegalArgumentException("compressed DIB");
        }
        // The three masks take header bytes 40 to 51, so bit fields need a header of at least 52
        // bytes.
        if (compression == 3 && headerLength < 52) {
            throw new IllegalArgumentException("DIB masks out of range");
        }
        // Without bit fields the masks are the 5-5-5 layout used for 16 bits; 24 and 32 bits never
        // read the masks.
        redMask = compression == 3 ? (int) readInt(headerOffset + 40, 4) : 0x7C00;
        greenMask = compression == 3 ? (int) readInt(headerOffset + 44, 4) : 0x3E0;
        blueMask = compression == 3 ? (int) readInt(headerOffset + 48, 4) : 0x1F;
        topDown = h < 0;
        width = w;
        height = Math.abs(h);
        if (width <= 0 || height <= 0 || width > 16384 || height > 16384
                || (bitCount != 1 && bitCount != 4 && bitCount != 8 && bitCount != 16 && bitCount != 24 && bitCount != 32)) {
            throw new IllegalArgumentException("bad DIB size or depth");
        }
        // A colour count of 0, or one larger than the depth can index, means the full 2^bitCount
        // entries; for example, 8 bits gives 256.
        if (bitCount <= 8 && (colors <= 0 || colors > (1 << bitCount))) {
            colors = 1 << bitCount;
        } else if (bitCount > 8) {
            colors = 0;
        }
        // A 40-byte header with bit fields is followed by its 12 mask bytes, which come before the
        // palette.
        int paletteStart = headerOffset + size + (compression == 3 && size == 40 ? 12 : 0);
        if (paletteStart + (long) colors * entrySize > headerOffset + headerLength) {
            throw new IllegalArgumentException("DIB colour table out of range");
        }
        palette = new int[colors];
        for (int i = 0; i < colors; i++) {
            int p = paletteStart + i * entrySize;
            // Entries are stored blue, green, red, so the bytes are swapped into 0xRRGGBB.
            palette[i] = (data[p + 2] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | (data[p] & 0xFF);
        }
        // Rows are padded to a multiple of 4 bytes: a 10-pixel row at 24 bits is 30 bytes, rounded
        // up to a stride of 32.
        stride = (int) ((((long) width * bitCount + 31) / 32) * 4);
        // A negative bitsOffset means the pixels follow the palette inside the header range, and
        // the space left in that range limits their size.
        bitsStart = bitsOffset >= 0 ? bitsOffset : paletteStart + colors * entrySize;
        int available = bitsOffset >= 0 ? bitsLength : headerOffset + headerLength - bitsStart;
        // Long arithmetic stops bitsStart plus the pixel size from overflowing int.
        if (bitsStart < 0 || (long) stride * height > available || bitsStart + (long) stride * height > data.length) {
            throw new IllegalArgumentException("DIB pixels out of range");
        }
    }

    /** The pixel at (x, y), counted from the top left, as 0xRRGGBB. */
    public int getPixel(int x, int y) {
        // Bottom-up bitmaps store the last row first, so y is flipped unless topDown.
        int row = bitsStart + (topDown ? y : height - 1 - y) * stride;
        switch (bitCount) {
            case 1:
            case 4:
            case 8: {
                int bit = x * bitCount;
                // Pixels are packed high bits first. At 4 bits, x 3 is bit 12, in byte 1, with a
                // shift of 8-4-4=0, which gives the low nibble.
                int value = (data[row + bit / 8] & 0xFF) >> (8 - bitCount - bit % 8) & ((1 << bitCount) - 1);
                // An index past a short palette gives black.
                return value < palette.length ? palette[value] : 0;
            }
            case 16: {
                int v = (int) readInt(row + x * 2, 2);
                return channel(v, redMask) << 16 | channel(v, greenMask) << 8 | channel(v, blueMask);
            }
            default: {
                // At 24 and 32 bits the first three bytes are read as blue, green, red, and a
                // fourth byte is skipped.
                int p = row + x * (bitCount / 8);
                return (data[p + 2] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | (data[p] & 0xFF);
            }
        }
    }

    private static int channel(int v, int mask) {
        if (mask == 0) {
            return 0;
        }
        int shift = Integer.numberOfTrailingZeros(mask);
        // Each channel is scaled to 0..255. With mask 0x7C00 the shift is 10 and max is 31, so a
        // value of 31 gives 255 and 16 gives 131.
        long max = (mask & 0xFFFFFFFFL) >>> shift;
        long value = (v & mask & 0xFFFFFFFFL) >>> shift;
        return (int) (value * 255 / max);
    }

    private long readInt(int position, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | (data[position + i] & 0xFF);
        }
        // Values are little-endian. Four-byte values are sign-extended through int, so a negative
        // height survives, while two-byte values stay unsigned.
        return length == 4 ? (int) value : value;
    }
}
