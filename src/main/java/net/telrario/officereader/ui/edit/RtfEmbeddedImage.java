/*
 * Holds one checked picture from an RTF document and reads pixel sizes from image headers. create
 * filters the identifiers, format, byte count and dimensions, reporting and returning null on any
 * failure. The constructor and getData copy the byte array, so the stored bytes are not shared
 * with callers. readImageDimensions parses PNG, JPEG, WMF and EMF headers using the byte-order
 * helpers at the end.
 */
package net.telrario.officereader.ui.edit;

import java.util.Arrays;

import unnamed.ErrorReporter2;
import unnamed.InvalidValueException;

public final class RtfEmbeddedImage {
    public static final int MAX_IMAGE_BYTES = 4 * 1024 * 1024;
    public static final int MAX_TOTAL_BYTES = 8 * 1024 * 1024;
    public static final int MAX_IMAGES = 32;
    public final String imageId;
    public final String blockId;
    public final String format;
    public final byte[] data;
    public final int width;
    public final int height;

    public static RtfEmbeddedImage create(String imageId, String blockId, String format,
                                          byte[] data, int width, int height) {
        // Ids need their letter and one to six digits, e.g. "i12" and "b3". data must hold 1 to
        // 4194304 bytes, and width and height may be 0 to 8192, so the {0, 0} that
        // readImageDimensions returns for a sizeless metafile is accepted.
        if (imageId == null || !imageId.matches("i[0-9]{1,6}") || blockId == null
                || !blockId.matches("b[0-9]{1,6}") || !("png".equals(format) || "jpeg".equals(format)
                || "wmf".equals(format) || "emf".equals(format)) || data == null
                || data.length == 0 || data.length > MAX_IMAGE_BYTES || width < 0 || height < 0
                || width > 8192 || height > 8192) {
            ErrorReporter2.reportError("RTF picture preview is unavailable");
            return null;
        }
        return new RtfEmbeddedImage(imageId, blockId, format, data, width, height);
    }

    public RtfEmbeddedImage(String imageId, String blockId, String format,
                            byte[] data, int width, int height) {
        this.imageId = imageId;
        this.blockId = blockId;
        this.format = format;
        this.data = data.clone();
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return imageId;
    }

    public String getBlockId() {
        return blockId;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getData() {
        return data.clone();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Reads the pixel size from the image header. Returns {0, 0} for a valid metafile
     * without a usable size and null for malformed or unsupported data.
     */
    public static int[] readImageDimensions(String format, byte[] data) {
        if ("png".equals(format)) {
            byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
            // 33 bytes cover the 8-byte signature plus the first chunk's length, type, 13 data
            // bytes and 4-byte CRC; width sits at offset 16 and height at 20.
            if (data.length < 33 || !Arrays.equals(signature, Arrays.copyOf(data, signature.length))) {
                return null;
            }
            if (readBigEndianInt(data, 8) != 13 || readBigEndianInt(data, 12) != 0x49484452) {
                return null;
            }
            int width = readBigEndianInt(data, 16);
            int height = readBigEndianInt(data, 20);
            return width > 0 && height > 0 ? new int[]{width, height} : null;
        }
        if ("jpeg".equals(format)) {
            // The data must both start with FF D8 and end with FF D9 before any segment is
            // scanned.
            if (data.length < 4 || (data[0] & 0xff) != 0xff || (data[1] & 0xff) != 0xd8
                    || (data[data.length - 2] & 0xff) != 0xff
                    || (data[data.length - 1] & 0xff) != 0xd9) {
                return null;
            }
            int index = 2;
            int width = 0;
            int height = 0;
            // Each segment is FF, optional FF fill bytes, a marker byte and, for most markers, a
            // two-byte big-endian length that includes itself. Marker 01 and D0 to D7 have no
            // length and are skipped.
            while (index + 3 < data.length) {
                if ((data[index++] & 0xff) != 0xff) {
                    return null;
                }
                while (index < data.length && (data[index] & 0xff) == 0xff) {
                    index++;
                }
                if (index >= data.length) {
                    return null;
                }
                int marker = data[index++] & 0xff;
                if (marker == 0xd9) {
                    return null;
                }
                if (marker == 0x01 || marker >= 0xd0 && marker <= 0xd7) {
                    continue;
                }
                if (index + 2 > data.length) {
                    return null;
                }
                // Bytes 00 11 give length 17: the 2 length bytes plus 15 data bytes. The long cast
                // keeps index + length from overflowing.
                int length = ((data[index] & 0xff) << 8) + (data[index + 1] & 0xff);
                if (length < 2 || (long) index + length > data.length) {
                    return null;
                }
                // A start-of-scan marker ends the search. A size must already be known and the
                // segment must end before the closing FF D9, or the result is null.
                if (marker == 0xda) {
                    return width > 0 && height > 0 && index + length < data.length - 2
                            ? new int[]{width, height} : null;
                }
                // Frame markers C0 to CF, except C4, C8 and CC, carry the size after the length
                // and one precision byte. Bytes 01 E0 02 80 give height 480 and width 640.
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8
                        && marker != 0xcc) {
                    if (length < 8) {
                        return null;
                    }
                    height = ((data[index + 3] & 0xff) << 8) + (data[index + 4] & 0xff);
                    width = ((data[index + 5] & 0xff) << 8) + (data[index + 6] & 0xff);
                    if (width <= 0 || height <= 0) {
                        return null;
                    }
                }
                index += length;
            }
            return null;
        }
        if ("wmf".equals(format)) {
            int headerLength = 0;
            // An optional 22-byte leading header, recognised by its first four bytes, shifts the
            // standard header and supplies a bounding box and units per inch.
            if (data.length >= 22 && readIntLE(0, data) == 0x9ac6cdd7) {
                headerLength = 22;
            }
            if (data.length < headerLength + 18) {
                return null;
            }
            // The standard header needs 1 or 2 at offset 0, 9 at offset 2 and 0x0100 or 0x0300 at
            // offset 4. Its word count must be at least 9, and twice that in bytes must fit after
            // the leading header.
            if (!(readUnsignedShortLE(headerLength, data) == 1
                    || readUnsignedShortLE(headerLength, data) == 2)
                    || readUnsignedShortLE(headerLength + 2, data) != 9) {
                return null;
            }
            if (readUnsignedShortLE(headerLength + 4, data) != 0x0100
                    && readUnsignedShortLE(headerLength + 4, data) != 0x0300) {
                return null;
            }
            long words = Integer.toUnsignedLong(readIntLE(headerLength + 6, data));
            if (words < 9 || words << 1 > data.length - headerLength) {
                return null;
            }
            if (headerLength == 22) {
                int unitsPerInch = readUnsignedShortLE(14, data);
                // The box corners are signed 16-bit values, hence the short casts. A box from 0,0
                // to 1440,720 at 1440 units per inch gives 96 by 48 pixels.
                int x1 = (short) readUnsignedShortLE(6, data);
                int y1 = (short) readUnsignedShortLE(8, data);
                int x2 = (short) readUnsignedShortLE(10, data);
                int y2 = (short) readUnsignedShortLE(12, data);
                if (unitsPerInch > 0 && x2 - x1 > 0 && y2 - y1 > 0) {
                    return new int[]{
                            toPixels((x2 - x1) * 96.0 / unitsPerInch),
                            toPixels((y2 - y1) * 96.0 / unitsPerInch)
                    };
                }
            }
            return new int[]{0, 0};
        }
        if ("emf".equals(format)) {
            // A record of type 1 with a size of at least 88 is required, plus fixed values at
            // offsets 40 and 44. The size at 48 must be at least 88 and fit in the data, and the
            // count at 52 must be at least 1.
            if (data.length < 88 || readIntLE(0, data) != 1 || readIntLE(4, data) < 88
                    || readIntLE(4, data) > data.length
                    || readIntLE(40, data) != 0x464d4520
                    || readIntLE(44, data) != 0x00010000
                    || readIntLE(48, data) < 88 || readIntLE(52, data) < 1
                    || Integer.toUnsignedLong(readIntLE(48, data)) > data.length) {
                return null;
            }
            // The size is right minus left and bottom minus top of the box at offsets 8 to 23,
            // computed in long so extreme coordinates cannot overflow. An empty or inverted box
            // gives {0, 0}.
            long width = (long) readIntLE(16, data) - readIntLE(8, data);
            long height = (long) readIntLE(20, data) - readIntLE(12, data);
            if (width <= 0 || width > Integer.MAX_VALUE || height <= 0 || height > Integer.MAX_VALUE) {
                return new int[]{0, 0};
            }
            return new int[]{(int) width, (int) height};
        }
        return null;
    }

    /** Returns the value of a hexadecimal digit, or -1 if the character is not one. */
    public static int hexDigitValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }

    /**
     * Rounds and clamps to 1..8192, e.g. 0.4 gives 1 and 9000.7 gives 8192; zero or less gives 0.
     */
    public static int toPixels(double dimension) {
        return dimension <= 0 ? 0 :
                (int) Math.max(1, Math.min(8192, Math.round(dimension)));
    }

    public static int readUnsignedShortLE(int offset, byte[] data) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8);
    }

    /**
     * The high half lands in the sign bit, so 0x80000000 and above come out negative, which is why
     * callers above use Integer.toUnsignedLong.
     */
    public static int readIntLE(int offset, byte[] data) {
        return readUnsignedShortLE(offset, data) | (readUnsignedShortLE(offset + 2, data) << 16);
    }

    public static int requirePositive(Integer value) {
        if (value == null || value.intValue() <= 0) {
            throw new InvalidValueException();
        }
        return value;
    }

    public static int readBigEndianInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }
}
