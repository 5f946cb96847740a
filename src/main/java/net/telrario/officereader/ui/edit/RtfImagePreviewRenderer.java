/*
 * Turns one embedded RTF picture into PNG bytes for a preview, or returns null when the picture
 * can't be shown within fixed limits. render checks the raw size and dispatches on the format
 * string. PNG and JPEG go through BitmapFactory with power-of-two subsampling. EMF and WMF first
 * go through a strict record walker, decodeEmf or decodeWmf, that accepts only a short list of
 * record kinds and collects bitmap frames into an MetafileFrames, which toBitmap then rasterizes;
 * MetafileFallbackRenderer is tried when that yields nothing. A single nanoTime deadline, two
 * seconds from the start, is passed through every stage and checked together with the thread's
 * interrupt flag, and isValidSize caps every result at 2048 per side and 2,000,000 pixels.
 */
package net.telrario.officereader.ui.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import unnamed.MetafileFrames;
import unnamed.DibBitmap;
import unnamed.MathHelper;
import unnamed.MetafileFallbackRenderer;
import unnamed.PngOutputBuffer;

public final class RtfImagePreviewRenderer {
    /**
     * Every failure, including a RuntimeException from any decoder, ends as null, so callers only
     * test for null. The finally block recycles the intermediate Bitmap on every path, because
     * only the encoded bytes leave this method.
     */
    public static byte[] render(RtfEmbeddedImage image) {
        if (image == null || Thread.currentThread().isInterrupted()) {
            return null;
        }
        // Computed once, so all later stages share one budget instead of each getting two seconds.
        long deadline = System.nanoTime() + PREVIEW_RENDER_NANOS;
        Bitmap bitmap = null;
        try {
            byte[] data = image.getData();
            // Input above 4,194,304 bytes is refused before any parsing or allocation.
            if (data == null || data.length == 0 || data.length > MAX_BINARY_BYTES) {
                return null;
            }
            switch (image.getFormat()) {
                case "png":
                    // Bytes labelled png that lack the signature are refused rather than handed to
                    // BitmapFactory, which would sniff and decode other formats.
                    if (!isPngSignature(data)) {
                        return null;
                    }
                    bitmap = decodeScaledBitmap(data);
                    break;
                case "jpeg":
                    // Requires the JPEG start-of-image marker FF D8 followed by the FF that opens
                    // the next marker.
                    if (data.length < 3 || (data[0] & 0xFF) != 0xFF
                            || (data[1] & 0xFF) != 0xD8
                            || (data[2] & 0xFF) != 0xFF) {
                        return null;
                    }
                    bitmap = decodeScaledBitmap(data);
                    break;
                case "emf":
                    // The strict decoder runs first; the fallback is called only when it produced
                    // nothing and time is left.
                    bitmap = toBitmap(decodeEmf(deadline, data), deadline);
                    if (bitmap == null && !isDeadlinePassed(deadline)) {
                        bitmap = MetafileFallbackRenderer.renderBitmap(
                                data, true, deadline);
                    }
                    break;
                case "wmf":
                    bitmap = toBitmap(decodeWmf(deadline, data), deadline);
                    if (bitmap == null && !isDeadlinePassed(deadline)) {
                        bitmap = MetafileFallbackRenderer.renderBitmap(
                                data, false, deadline);
                    }
                    break;
                default:
                    return null;
            }
            // The size is checked again here because the fallback's bitmap is not sized by this
            // class.
            if (bitmap == null || isDeadlinePassed(deadline)
                    || !isValidSize(bitmap.getWidth(), bitmap.getHeight())) {
                return null;
            }
            PngOutputBuffer output = new PngOutputBuffer();
            // A set overflowed flag rejects the output even when compress reports success.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                    || output.overflowed
                    || isDeadlinePassed(deadline)) {
                return null;
            }
            byte[] encoded = output.buffer.toByteArray();
            // The encoded bytes must again start with the PNG signature before they are returned.
            return isPngSignature(encoded) ? encoded : null;
        } catch (RuntimeException decodeFailure) {
            return null;
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Little-endian and unchecked: bytes 01 02 03 give 0x030201, and the caller must ensure
     * position + 2 is inside the array.
     */
    public static int readUInt24(int position, byte[] data) {
        return (data[position] & 0xFF)
                | ((data[position + 1] & 0xFF) << 8)
                | ((data[position + 2] & 0xFF) << 16);
    }

    /**
     * A bounds-only decode reads the dimensions without allocating pixels, so images above 16384
     * per side or 64,000,000 pixels are refused before any real decode.
     */
    public static Bitmap decodeScaledBitmap(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0
                || bounds.outHeight <= 0
                || bounds.outWidth > MAX_DECODED_SIDE
                || bounds.outHeight > MAX_DECODED_SIDE
                || (long) bounds.outWidth * bounds.outHeight > MAX_DECODED_PIXELS) {
            return null;
        }
        // The sample size doubles until the per-side size that MathHelper derives from it passes
        // isValidSize, so the decoder allocates at most the output limit.
        int sampleSize = 1;
        while (!isValidSize(
                (int) MathHelper.addSubtractDivide(bounds.outWidth, sampleSize, 1L, sampleSize),
                (int) MathHelper.addSubtractDivide(bounds.outHeight, sampleSize, 1L, sampleSize))) {
            // Stops doubling before the shift could overflow int.
            if (sampleSize > 1 << 28) {
                return null;
            }
            sampleSize <<= 1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Disabling density scaling keeps the decoded size equal to the sampled size that was
        // checked.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (decoded == null) {
            return null;
        }
        // The real decoded size is checked again, and a rejected bitmap is recycled here because
        // the caller never sees it.
        if (!isValidSize(decoded.getWidth(), decoded.getHeight())) {
            decoded.recycle();
            return null;
        }
        return decoded;
    }

    public static MetafileFrames decodeWmf(long deadline, byte[] data) {
        // Returns a container only when the data is a WMF header followed solely by allowed
        // records, ending in an end record at exactly the last byte; any unknown record, wrong
        // length, overrun or expired deadline gives null.
        int position = 0;
        // A placeable metafile carries a 22-byte header before the standard one
        if (data.length >= 22 && readUInt32(data, 0) == 0x9AC6_CDD7L) {
            position += 22;
        }
        // The 32-bit word count at offset 6, doubled, must equal the bytes after any placeable
        // header, e.g. 64 words for 128 bytes; the value at offset 10 may not exceed 1024.
        if (data.length - position < 18
                || readUInt16(data, position + 2) != 9
                || readUInt16(data, position) < 1
                || readUInt16(data, position) > 2
                || (readUInt16(data, position + 4) != 0x100
                && readUInt16(data, position + 4) != 0x300)
                || readUInt16(data, position + 10) > 1024
                || readUInt32(data, position + 6) << 1 != data.length - position) {
            return null;
        }
        int expectedCheckValue = 0;
        short x = 0;
        short y = 0;
        int width = 0;
        int height = 0;
        if (position != 0) {
            // The XOR of the ten 16-bit words before offset 20 must equal the word at offset 20.
            for (int i = 0; i < 20; i += 2) {
                expectedCheckValue ^= readUInt16(data, i);
            }
            if (expectedCheckValue != readUInt16(data, 20)
                    || readUInt16(data, 14) == 0) {
                return null;
            }
            x = (short) readUInt16(data, 6);
            y = (short) readUInt16(data, 8);
            // Extent is computed from signed 16-bit edges: left -10 and right 90 give width 100.
            width = (short) readUInt16(data, 10) - x;
            height = (short) readUInt16(data, 12) - y;
        }
        MetafileFrames container = new MetafileFrames((byte) 6);
        ArrayList<DibBitmap> rasters = (ArrayList<DibBitmap>) container.frames;
        long colorTableBytes = 0;
        long currentPaletteEntries = 0;
        long rasterWidth = 0;
        long rasterBitsSize = 0;

        // Skips the 18-byte standard header to reach the first record.
        position += 18;
        // At most 16,384 records are read; running out without an end record returns null after
        // the loop.
        for (int records = 0; records < MAX_RECORDS; records++) {
            if (position > data.length - 6 || isDeadlinePassed(deadline)) {
                return null;
            }
            long words = readUInt32(data, position);
            // Record sizes are in 16-bit words; six bytes is the smallest record, holding only the
            // size and function fields.
            long recordLength = words << 1;
            if (recordLength < 6 || recordLength > data.length - position) {
                return null;
            }
            int nextPosition = position + (int) recordLength;
            int function = readUInt16(data, position + 4);
            // While an embedded metafile is being collected only escape records may follow
            if (function != 0x0626 && (currentPaletteEntries != 0 || rasterBitsSize != 0)) {
                return null;
            }
            switch (function) {
                case 0:
                    // The end record must be exactly 6 bytes, must finish the data and needs a
                    // complete container.
                    if (recordLength != 6 || nextPosition != data.length || !container.isComplete()) {
                        return null;
                    }
                    return container;
                case 0x0102:
                case 0x0104:
                case 0x0107:
                case 0x012d:
                case 0x012e:
                    // These fixed-size records are accepted and skipped without reading their
                    // parameters.
                    if (recordLength != 8) {
                        return null;
                    }
                    break;
                case 0x0209:
                    if (recordLength != 10) {
                        return null;
                    }
                    break;
                case 0x020c: {
                    // Sets the extent from the record, which stores the vertical value before the
                    // horizontal one; it is allowed only before any raster and both values must be
                    // positive.
                    if (recordLength != 10 || !rasters.isEmpty()) {
                        return null;
                    }
                    short currentY = (short) readUInt16(data, position + 6);
                    short currentX = (short) readUInt16(data, position + 8);
                    if (currentX > 0 && currentY > 0) {
                        height = currentY;
                        width = currentX;
                    } else {
                        return null;
                    }
                    break;
                }
                case 0x020b: {
                    // Sets the origin, also only before any raster has been added.
                    if (recordLength != 10 || !rasters.isEmpty()) {
                        return null;
                    }
                    y = (short) readUInt16(data, position + 6);
                    x = (short) readUInt16(data, position + 8);
                    break;
                }
                case 0x02fa:
                    if (recordLength != 16) {
                        return null;
                    }
                    break;
                case 0x02fb:
                    if (recordLength < 24 || recordLength > 512) {
                        return null;
                    }
                    break;
                case 0x02fc:
                    if (recordLength != 14) {
                        return null;
                    }
                    break;
                case 0x0f43:
                    // The raster record needs a known extent, and its destination fields at
                    // offsets 20 to 26 must equal height, width, y and x exactly, so the bitmap
                    // always covers the whole declared area from source offset zero.
                    if (recordLength < 28
                            || width <= 0
                            || height <= 0
                            || readUInt16(data, position + 10) != 0
                            || (short) readUInt16(data, position + 16) != 0
                            || (short) readUInt16(data, position + 18) != 0
                            || (short) readUInt16(data, position + 20) != height
                            || (short) readUInt16(data, position + 22) != width
                            || (short) readUInt16(data, position + 24) != y
                            || (short) readUInt16(data, position + 26) != x) {
                        return null;
                    }
                    // The DIB runs from after the record's 28-byte fixed part to the record's end.
                    DibBitmap bitmap = new DibBitmap(
                            data, position + 28, nextPosition - position - 28,
                            -1, -1);
                    // The record's own source size must match the dimensions the DIB header
                    // declares.
                    if ((short) readUInt16(data, position + 12) != bitmap.height
                            || (short) readUInt16(data, position + 14) != bitmap.width) {
                        return null;
                    }
                    container.addFrame(bitmap, readUInt32(data, position + 6));
                    break;
                case 0x0626: {
                    // Escape records carry a metafile split into chunks, and each must repeat
                    // these constant fields.
                    if (recordLength < 44
                            || readUInt16(data, position + 6) != 15
                            || readUInt32(data, position + 10) != 0x4346_4D57L
                            || readUInt32(data, position + 14) != 1
                            || readUInt32(data, position + 18) != 0x10000L
                            || readUInt32(data, position + 24) != 0) {
                        return null;
                    }
                    // The value at +28 acts as a chunk count, +32 as this chunk's byte length, +36
                    // as bytes still to come and +40 as the total.
                    long sourceWidth = readUInt32(data, position + 28);
                    long sourceHeight = readUInt32(data, position + 32);
                    long deltaSize = readUInt32(data, position + 36);
                    long bitmapSize = readUInt32(data, position + 40);
                    long headerSize = readUInt16(data, position + 8);
                    // The record must hold exactly this chunk plus 34 header bytes, 10 more bytes
                    // and a pad byte when odd; a 600-byte chunk gives headerSize 634 and a
                    // 644-byte record.
                    if (sourceWidth == 0 || sourceWidth > 16384
                            || sourceHeight == 0 || sourceHeight > 8192
                            || headerSize != 14 + sourceHeight + 20
                            || recordLength != headerSize + 10 + (headerSize & 1)
                            || bitmapSize == 0 || bitmapSize > 4 << 20) {
                        return null;
                    }
                    // The first chunk must start with an EMF header
                    if (currentPaletteEntries == 0 && rasterBitsSize == 0) {
                        // The first chunk must hold at least 88 bytes, and the embedded header's
                        // own size and total-size fields must agree with the escape's total.
                        long metadataSize = 88;
                        if (sourceHeight < metadataSize
                                || readUInt32(data, position + 44) != 1
                                || readUInt32(data, position + 48) < metadataSize
                                || readUInt32(data, position + 48) > bitmapSize
                                || readUInt32(data, position + 84) != 0x464D_4520L
                                || readUInt32(data, position + 92) != bitmapSize) {
                            return null;
                        }
                        colorTableBytes = bitmapSize;
                        currentPaletteEntries = colorTableBytes;
                        rasterWidth = sourceWidth;
                        rasterBitsSize = sourceWidth;
                    }
                    // Every later chunk must repeat the total and count, and its bytes left must
                    // equal the previous remainder minus its length. With a 1000-byte total in
                    // chunks of 600 and 400, the first leaves 400 with one chunk to go and the
                    // second leaves 0 and 0, which lets other records follow again.
                    if (bitmapSize != colorTableBytes
                            || sourceWidth != rasterWidth
                            || sourceHeight > currentPaletteEntries
                            || deltaSize != currentPaletteEntries - sourceHeight
                            || rasterBitsSize <= 0) {
                        return null;
                    }
                    rasterBitsSize--;
                    // Bytes and chunks must run out together, or the stream is rejected.
                    if ((deltaSize == 0) != (rasterBitsSize == 0)) {
                        return null;
                    }
                    currentPaletteEntries = deltaSize;
                    break;
                }
                default:
                    return null;
            }
            position = nextPosition;
        }
        return null;
    }

    public static MetafileFrames decodeEmf(long deadline, byte[] data) {
        // The header must be type 1, with a size between 88 and the data length, the signature at
        // offset 40 and a file size at offset 48 equal to the data length; the value at offset 56
        // may not exceed 1024.
        if (data.length < 88
                || readUInt32(data, 0) != 1
                || readUInt32(data, 4) < 88
                || readUInt32(data, 4) > data.length
                || readUInt32(data, 40) != 0x464D_4520L
                || readUInt32(data, 48) != data.length
                || readUInt16(data, 56) > 1024) {
            return null;
        }
        int left = (int) readUInt32(data, 8);
        int top = (int) readUInt32(data, 12);
        // The int casts make the bounds signed: a left edge stored as 0xFFFFFFF6 is -10, so a
        // right edge of 90 gives width 100.
        long frameWidth = (long) (int) readUInt32(data, 16) - left;
        long frameHeight = (long) (int) readUInt32(data, 20) - top;
        if (frameWidth <= 0 || frameWidth > Integer.MAX_VALUE
                || frameHeight <= 0 || frameHeight > Integer.MAX_VALUE) {
            return null;
        }

        MetafileFrames container = new MetafileFrames((byte) 6);
        int position = (int) readUInt32(data, 4);
        // The header is record one. With a header, one bitmap record and an end record, the end
        // record is read when records is 2, so the header count must be 3.
        for (int records = 1; records < MAX_RECORDS; records++) {
            if (position > data.length - 8 || isDeadlinePassed(deadline)) {
                return null;
            }
            long type = readUInt32(data, position);
            long recordLength = readUInt32(data, position + 4);
            // Lengths must be at least 8, a multiple of 4 and inside the data.
            if (recordLength < 8
                    || (recordLength & 3) != 0
                    || recordLength > data.length - position) {
                return null;
            }
            int next = position + (int) recordLength;
            if (type == 0x0e) {
                // The header's record count includes the end record
                if (recordLength < 20
                        || next != data.length
                        || readUInt32(data, 52) != records + 1
                        || !container.isComplete()) {
                    return null;
                }
                return container;
            }
            if (type == 0x51) {
                // The bitmap record must start at the frame's origin, read from source origin
                // zero, fill exactly the frame size and have zero at offset 64.
                if (recordLength < 80
                        || (int) readUInt32(data, position + 24) != left
                        || (int) readUInt32(data, position + 28) != top
                        || (int) readUInt32(data, position + 32) != 0
                        || (int) readUInt32(data, position + 36) != 0
                        || (int) readUInt32(data, position + 72) != frameWidth
                        || (int) readUInt32(data, position + 76) != frameHeight
                        || readUInt32(data, position + 64) != 0) {
                    return null;
                }
                long bitsOffset = readUInt32(data, position + 48);
                long bitsLength = readUInt32(data, position + 52);
                long paletteOffset = readUInt32(data, position + 56);
                long paletteSize = readUInt32(data, position + 60);
                // The block at offsets 48 and 52 must begin after the 80-byte fixed part and hold
                // at least 12 bytes; the block at 56 and 60 must follow it, and both must end
                // inside the record.
                if (bitsOffset < 80
                        || bitsLength < 12
                        || bitsOffset + bitsLength > recordLength
                        || paletteOffset < bitsOffset + bitsLength
                        || paletteOffset + paletteSize > recordLength) {
                    return null;
                }
                DibBitmap bitmap = new DibBitmap(
                        data, position + (int) bitsOffset, (int) bitsLength,
                        position + (int) paletteOffset, (int) paletteSize);
                // Source size at offsets 40 and 44 must equal the DIB's own dimensions.
                if ((int) readUInt32(data, position + 40) != bitmap.width
                        || (int) readUInt32(data, position + 44) != bitmap.height) {
                    return null;
                }
                container.addFrame(bitmap, readUInt32(data, position + 68));
            } else if (type == 0x46) {
                if (recordLength < 12
                        || readUInt32(data, position + 8) > recordLength - 12
                        || !isPlainRecord(position, (int) recordLength, data)) {
                    return null;
                }
            } else if (type == 0x11) {
                // Accepted only as a 12-byte record whose single parameter is 1.
                if (recordLength != 12 || readUInt32(data, position + 8) != 1) {
                    return null;
                }
            } else if (type == 0x12
                    || type == 0x14
                    || type == 0x15
                    || type == 0x16
                    || type == 0x18
                    || type == 0x19
                    || type == 0x25
                    || type == 0x28) {
                // These types are accepted only at 12 bytes; their parameters are not read.
                if (recordLength != 12) {
                    return null;
                }
            } else if (!((type == 0x26 && recordLength == 28)
                    || (type == 0x27 && recordLength == 24)
                    || (type == 0x52 && recordLength >= 100
                    && recordLength <= 512))) {
                return null;
            }
            position = next;
        }
        return null;
    }

    /**
     * The size must be 12 header bytes plus the declared data rounded up to four: data length 5
     * gives (5 + 15) & ~3 = 20. Data under four bytes passes without reading an identifier;
     * otherwise the first four bytes must not be zero or either listed value.
     */
    public static boolean isPlainRecord(
            int position, int recordLength, byte[] data) {
        if (recordLength < 12) {
            return false;
        }
        long dataLength = readUInt32(data, position + 8);
        if (dataLength > recordLength - 12
                || ((dataLength + 15) & ~3L) != recordLength) {
            return false;
        }
        if (dataLength < 4) {
            return true;
        }
        long functionId = readUInt32(data, position + 12);
        return functionId != 0
                && functionId != 0x2B46_4D45L
                && functionId != 0x4349_4447L;
    }

    /**
     * Compares the standard eight-byte PNG signature.
     */
    public static boolean isPngSignature(byte[] data) {
        return data.length >= 8
                && (data[0] & 0xFF) == 0x89
                && (data[1] & 0xFF) == 0x50
                && (data[2] & 0xFF) == 0x4E
                && (data[3] & 0xFF) == 0x47
                && (data[4] & 0xFF) == 0x0D
                && (data[5] & 0xFF) == 0x0A
                && (data[6] & 0xFF) == 0x1A
                && (data[7] & 0xFF) == 0x0A;
    }

    /**
     * Scale is the smallest of 1, 2048 over each side and the square root of 2,000,000 over the
     * area. 4000 by 3000 gives 0.512 from the sides but about 0.408 from the area, so the output
     * is 1632 by 1224, or 1,997,568 pixels. Sampling is nearest-neighbour by integer division, and
     * the deadline is checked once per row.
     */
    public static Bitmap toBitmap(MetafileFrames image, long deadline) {
        if (image == null || !image.isComplete()) {
            return null;
        }
        ArrayList<DibBitmap> frames = (ArrayList<DibBitmap>) image.frames;
        double scale = Math.min(
                1.0,
                Math.min(
                        (double) MAX_RENDER_SIDE / image.width,
                        (double) MAX_RENDER_SIDE / image.height));
        scale = Math.min(
                scale,
                Math.sqrt((double) MAX_RENDER_PIXELS
                        / ((long) image.width * image.height)));
        int width = Math.max(1, (int) Math.floor(image.width * scale));
        int height = Math.max(1, (int) Math.floor(image.height * scale));
        if (!isValidSize(width, height)) {
            return null;
        }
        // Cannot overflow, because isValidSize already capped the area at 2,000,000.
        int[] pixels = new int[width * height];
        DibBitmap color = frames.get(0);
        DibBitmap mask = frames.size() == 2 ? frames.get(1) : null;
        for (int y = 0; y < height; y++) {
            if (isDeadlinePassed(deadline)) {
                return null;
            }
            int sourceY = (int) ((long) y * image.height / height);
            for (int x = 0; x < width; x++) {
                int sourceX = (int) ((long) x * image.width / width);
                int colorAlpha = color.getPixel(sourceX, sourceY);
                int mixed = colorAlpha;
                if (mask != null) {
                    int maskAlpha = mask.getPixel(sourceX, sourceY);
                    mixed = colorAlpha & maskAlpha;
                }
                // The alpha byte is forced to FF, so every output pixel is opaque.
                pixels[y * width + x] = mixed | 0xFF000000;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static boolean isValidSize(int width, int height) {
        // Also rejects zero or negative sizes, so callers need no separate positive check.
        return width > 0
                && height > 0
                && width <= MAX_OUTPUT_SIDE
                && height <= MAX_OUTPUT_SIDE
                && (long) width * height <= MAX_OUTPUT_PIXELS;
    }

    public static int readUInt16(byte[] data, int position) {
        // Little-endian and unsigned, giving 0 to 65535.
        return (data[position] & 0xFF)
                | ((data[position + 1] & 0xFF) << 8);
    }

    public static long readUInt32(byte[] data, int position) {
        // Returns a long so a full 32-bit unsigned value never turns negative.
        return readUInt16(data, position)
                | ((long) readUInt16(data, position + 2) << 16);
    }

    public static boolean isDeadlinePassed(long deadline) {
        // Comparing the difference rather than the values keeps the test correct if nanoTime
        // wraps.
        return Thread.currentThread().isInterrupted()
                || System.nanoTime() - deadline >= 0;
    }

    public static IllegalArgumentException unsupportedPreviewException() {
        // Builds the exception but does not throw it.
        return new IllegalArgumentException("Unsupported RTF image preview");
    }

    /**
     * Two seconds in nanoseconds.
     */
    private static final long PREVIEW_RENDER_NANOS = 2000000000L;
    /**
     * Four MiB.
     */
    private static final int MAX_BINARY_BYTES = 4194304;
    private static final int MAX_DECODED_SIDE = 16384;
    private static final long MAX_DECODED_PIXELS = 64000000L;
    private static final int MAX_RECORDS = 16384;
    private static final int MAX_RENDER_SIDE = 2048;
    private static final long MAX_RENDER_PIXELS = 2000000L;
    private static final int MAX_OUTPUT_SIDE = 2048;
    private static final long MAX_OUTPUT_PIXELS = 2000000L;
}
