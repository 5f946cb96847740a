/*
 * Converts a Windows Metafile into a PNG written to destinationPath and returns the bitmap,
 * bounded to 2048 pixels per side and about two million pixels in total. convert tries three
 * sources in turn: decoding the file directly with BitmapFactory, copying the largest
 * device-independent bitmap found in certain records into a temporary BMP file and decoding that,
 * and finally SimpleWmfRenderer. Every decoded bitmap goes through scaleAndWrite, which resizes it
 * to the clamped size, writes it as PNG and recycles what it replaces. The extraction path walks
 * the records with one RandomAccessFile through little-endian read helpers and prepends a 14-byte
 * BMP file header to the chosen DIB.
 */
package net.telrario.office.thirdpart.wmf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import unnamed.AppUtils;
import unnamed.ErrorLogger;

public final class WMFUtil {
    private static final int BMP_FILE_HEADER_SIZE = 14;
    private static final int MAX_DIMENSION = 2048;
    private static final long MAX_PIXELS = 2_000_000L;
    /**
     * Upper bound on both a record's byte length and an accepted DIB length, so a corrupt size
     * field cannot lead to a huge copy.
     */
    private static final int MAX_RECORD_BYTES = 64 * 1024 * 1024;
    /**
     * Record function ids whose fixed parameters are followed by a DIB; getDibParameterBytes gives
     * each id's parameter size.
     */
    private static final int META_DIBBITBLT = 0x0940;
    private static final int META_DIBCREATEPATTERNBRUSH = 0x0142;
    private static final int META_DIBSTRETCHBLT = 0x0b41;
    /**
     * A standard metafile header is nine 16-bit words.
     */
    private static final int META_HEADER_MIN_SIZE = 18;
    private static final int META_STRETCHDIB = 0x0f43;
    private static final int PLACEABLE_HEADER_SIZE = 22;

    private WMFUtil() {}

    /** Calculates the pixel data offset, relative to the start of the DIB header. */
    private static int calculatePixelOffset(RandomAccessFile input, long offset, long length) throws IOException {
        input.seek(offset);
        // A 12-byte header is the core format, whose bit count sits at offset 10 and whose palette
        // entries are 3 bytes each; for example, 8 bits gives 12 + 256 * 3 = 780.
        int headerSize = (int) readUnsignedIntLE(input);
        if (headerSize == 12) {
            input.seek(offset + 10L);
            int bitCount = readUnsignedShortLE(input);
            long paletteBytes = (bitCount <= 8 ? 1 << bitCount : 0) * 3L;
            long pixelOffset = (long) headerSize + paletteBytes;
            return pixelOffset < length ? (int) pixelOffset : -1;
        }

        // Larger headers keep the bit count at 14, the compression at 16 and the used-colour count
        // at 32, with 4-byte palette entries.
        input.seek(offset + 14L);
        int bitCount = readUnsignedShortLE(input);
        int compression = readIntLE(input);
        input.seek(offset + 32L);
        long colorsUsed = readUnsignedIntLE(input);
        // A zero count means a full palette when there are 8 bits or fewer, and no palette above
        // that.
        if (colorsUsed <= 0) {
            colorsUsed = bitCount <= 8 ? 1 << bitCount : 0;
        }

        // Compression 3 with a 40-byte header adds three 4-byte channel masks; for example, 8-bit
        // with 40 bytes gives 40 + 1024 = 1064, and 24-bit gives 40.
        long pixelOffset = headerSize + (compression == 3 && headerSize == 40 ? 12 : 0)
                + colorsUsed * 4L;
        return pixelOffset < length && pixelOffset <= Integer.MAX_VALUE ? (int) pixelOffset : -1;
    }

    private static int[] clampSize(int width, int height) {
        // Negative or zero sizes become their absolute value, at least 1, so the divisions below
        // stay finite.
        double sourceWidth = Math.max(1.0, Math.abs((double) width));
        double sourceHeight = Math.max(1.0, Math.abs((double) height));
        double scale = Math.min(1.0, Math.min(MAX_DIMENSION / sourceWidth, MAX_DIMENSION / sourceHeight));
        double area = sourceWidth * sourceHeight;
        // The area limit can shrink the scale further: 1800x1800 passes the side limit, but its
        // area of 3.24 million gives a scale of about 0.786 and an output of 1414x1414.
        if (area > MAX_PIXELS) {
            scale = Math.min(scale, Math.sqrt((double) MAX_PIXELS / area));
        }

        int outputWidth = Math.max(1, (int) Math.round(sourceWidth * scale));
        int outputHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
        return new int[]{outputWidth, outputHeight};
    }

    public static Bitmap convert(String sourcePath, String destinationPath, int width, int height) {
        int[] targetSize = clampSize(width, height);
        // Returns null when Android cannot decode the source, which leads to the extraction path.
        Bitmap directBitmap = decodeSampled(sourcePath, targetSize[0], targetSize[1]);
        if (directBitmap != null) {
            return scaleAndWrite(directBitmap, destinationPath, targetSize[0], targetSize[1]);
        }

        // Temporary BMP placed beside the destination; the finally block removes it on every path.
        File dibFile = new File(AppUtils.concat(destinationPath, ".dib.tmp"));
        try {
            boolean extracted;
            try {
                extracted = extractLargestDib(sourcePath, dibFile);
            } catch (IOException e) {
                ErrorLogger.log(e);
                extracted = false;
            }

            Bitmap extractedBitmap = extracted
                    ? decodeSampled(dibFile.getAbsolutePath(), targetSize[0], targetSize[1]) : null;
            if (extractedBitmap != null) {
                return scaleAndWrite(extractedBitmap, destinationPath, targetSize[0], targetSize[1]);
            }

            // Last resort when neither direct decoding nor extraction yields a bitmap.
            Bitmap renderedBitmap = SimpleWmfRenderer.render(sourcePath, targetSize[0], targetSize[1]);
            return renderedBitmap == null ? null
                    : scaleAndWrite(renderedBitmap, destinationPath, targetSize[0], targetSize[1]);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            if (dibFile.exists() && !dibFile.delete()) {
                dibFile.getAbsolutePath();
            }
        }
    }

    private static Bitmap decodeSampled(String sourcePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds-only pass reads the dimensions without allocating pixels.
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // Doubles the sample size while halving again still meets the target on both sides,
        // stopping at 256; a 4000x3000 source and a 1000x750 target stop at 4, decoding to
        // 1000x750.
        while (sampleSize < 256
                && bounds.outWidth / (sampleSize << 1) >= targetWidth
                && bounds.outHeight / (sampleSize << 1) >= targetHeight) {
            sampleSize <<= 1;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        // RGB_565 uses half the memory of ARGB_8888 but drops alpha.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = true;
        // Disables density scaling so the sample size alone sets the decoded size.
        decodeOptions.inScaled = false;
        return BitmapFactory.decodeFile(sourcePath, decodeOptions);
    }

    private static boolean extractLargestDib(String sourcePath, File outputFile) throws IOException {
        try (RandomAccessFile input = new RandomAccessFile(sourcePath, "r")) {
            long fileLength = input.length();
            if (fileLength < META_HEADER_MIN_SIZE) {
                return false;
            }

            // A placeable header is 22 bytes and comes before the standard header.
            long metaOffset = hasPlaceableHeader(input) ? PLACEABLE_HEADER_SIZE : 0;
            if (fileLength - metaOffset < META_HEADER_MIN_SIZE) {
                return false;
            }

            // The second word of the standard header is its size in 16-bit words; under 9 words is
            // rejected.
            input.seek(metaOffset + 2);
            int headerWords = readUnsignedShortLE(input);
            if (headerWords < 9) {
                return false;
            }

            long recordOffset = metaOffset + ((long) headerWords << 1);
            DibRecord bestRecord = null;
            while (recordOffset + 6 <= fileLength) {
                input.seek(recordOffset);
                long recordWords = readUnsignedIntLE(input);
                int functionId = readUnsignedShortLE(input);
                long recordLength = recordWords << 1;
                // A record is a 4-byte word count and a 2-byte function id; fewer than 3 words
                // cannot hold these, so scanning stops at the first malformed or oversized record.
                if (recordWords < 3 || recordLength > MAX_RECORD_BYTES) {
                    break;
                }

                long nextRecordOffset = recordOffset + recordLength;
                if (nextRecordOffset > fileLength) {
                    break;
                }

                int parameterBytes = getDibParameterBytes(functionId);
                if (parameterBytes >= 0) {
                    // The DIB begins after the 6-byte record prefix and the fixed parameters, and
                    // runs to the end of the record.
                    long dibOffset = recordOffset + 6 + parameterBytes;
                    long dibLength = nextRecordOffset - dibOffset;
                    // Only a strictly longer DIB replaces the current one, so the earliest of
                    // equal lengths is kept.
                    if (isValidDib(input, dibOffset, dibLength)
                            && (bestRecord == null || dibLength > bestRecord.length)) {
                        bestRecord = new DibRecord(dibOffset, dibLength);
                    }
                }
                recordOffset = nextRecordOffset;
            }

            return bestRecord != null && writeBmp(input, bestRecord, outputFile);
        }
    }

    private static int getDibParameterBytes(int functionId) {
        if (functionId == META_STRETCHDIB) {
            return 22;
        }
        if (functionId == META_DIBSTRETCHBLT) {
            return 20;
        }
        if (functionId == META_DIBBITBLT) {
            return 16;
        }
        if (functionId == META_DIBCREATEPATTERNBRUSH) {
            return 4;
        }
        return -1;
    }

    private static boolean hasPlaceableHeader(RandomAccessFile input) throws IOException {
        input.seek(0);
        // Matches the little-endian key that opens a placeable header.
        return readUnsignedIntLE(input) == 0x9ac6cdd7L;
    }

    private static boolean isValidDib(RandomAccessFile input, long offset, long length) throws IOException {
        if (length < 12 || length > MAX_RECORD_BYTES) {
            return false;
        }

        input.seek(offset);
        long headerSize = readUnsignedIntLE(input);
        // Accepts the 12-byte core header, or a header of at least 40 bytes that fits inside the
        // DIB.
        if (headerSize != 12 && (headerSize < 40 || headerSize > length)) {
            return false;
        }

        int width;
        int height;
        if (headerSize == 12) {
            width = readUnsignedShortLE(input);
            height = readUnsignedShortLE(input);
        } else {
            // Signed fields take the absolute value, since a negative height marks top-down rows;
            // Integer.MIN_VALUE stays negative and fails the check below.
            width = Math.abs(readIntLE(input));
            height = Math.abs(readIntLE(input));
        }
        return width > 0 && height > 0;
    }

    private static int readIntLE(RandomAccessFile input) throws IOException {
        // Reinterprets the low 32 bits as signed two's complement.
        return (int) readUnsignedIntLE(input);
    }

    private static long readUnsignedIntLE(RandomAccessFile input) throws IOException {
        // Assembles the value in a long so a set top bit stays positive; bytes 01 00 00 80 give
        // 0x80000001.
        return input.readUnsignedByte()
                | (long) input.readUnsignedByte() << 8
                | (long) input.readUnsignedByte() << 16
                | (long) input.readUnsignedByte() << 24;
    }

    private static int readUnsignedShortLE(RandomAccessFile input) throws IOException {
        return input.readUnsignedByte() | input.readUnsignedByte() << 8;
    }

    /** Resizes, compresses, and recycles bitmaps owned by this method. */
    private static Bitmap scaleAndWrite(Bitmap sourceBitmap, String destinationPath, int targetWidth, int targetHeight) {
        Bitmap outputBitmap = sourceBitmap;
        try {
            // Scaling is skipped when the bitmap already matches the target.
            outputBitmap = sourceBitmap.getWidth() == targetWidth && sourceBitmap.getHeight() == targetHeight
                    ? sourceBitmap
                    : Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
            // The source is recycled once a scaled copy replaces it, so only one bitmap remains
            // alive.
            if (outputBitmap != sourceBitmap) {
                sourceBitmap.recycle();
            }

            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(destinationPath))) {
                // On success the caller owns the returned bitmap.
                if (outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    return outputBitmap;
                }
                // Failed compression recycles the bitmap and returns null after the stream closes.
                if (!outputBitmap.isRecycled()) {
                    outputBitmap.recycle();
                }
            }
            return null;
        } catch (Exception | OutOfMemoryError e) {
            ErrorLogger.log(e);
            if (outputBitmap != null && outputBitmap != sourceBitmap && !outputBitmap.isRecycled()) {
                outputBitmap.recycle();
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            return null;
        }
    }

    private static boolean writeBmp(RandomAccessFile input, DibRecord record, File outputFile) throws IOException {
        int pixelOffset = calculatePixelOffset(input, record.offset, record.length);
        // The pixel offset must fall inside the DIB, and the total file size must fit the 32-bit
        // size field.
        if (pixelOffset <= 0 || pixelOffset >= record.length
                || BMP_FILE_HEADER_SIZE + record.length > Integer.MAX_VALUE) {
            return false;
        }

        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            output.write('B');
            output.write('M');
            // The file size field is the 14-byte header plus the DIB length.
            writeIntLE(output, (int) (BMP_FILE_HEADER_SIZE + record.length));
            // Two reserved 16-bit fields, both zero.
            writeIntLE(output, 0);
            // The pixel offset field counts from the start of the file, so the header size is
            // added; 1064 becomes 1078.
            writeIntLE(output, BMP_FILE_HEADER_SIZE + pixelOffset);

            input.seek(record.offset);
            byte[] buffer = new byte[8192];
            long remainingBytes = record.length;
            while (remainingBytes > 0) {
                // Copies in 8 KB chunks, never reading past the DIB's end; hitting end of file
                // early reports failure.
                int readLength = input.read(buffer, 0, (int) Math.min(buffer.length, remainingBytes));
                if (readLength < 0) {
                    return false;
                }
                output.write(buffer, 0, readLength);
                remainingBytes -= readLength;
            }
            return true;
        }
    }

    private static void writeIntLE(OutputStream output, int value) throws IOException {
        output.write(value & 0xff);
        output.write((value >>> 8) & 0xff);
        output.write((value >>> 16) & 0xff);
        output.write((value >>> 24) & 0xff);
    }

    /**
     * Start of a DIB header within the file and its byte length up to the end of its record.
     */
    private static final class DibRecord {
        private final long offset;
        private final long length;

        /** Creates the largest record candidate found while scanning a WMF file. */
        private DibRecord(long offset, long length) {
            this.offset = offset;
            this.length = length;
        }
    }
}
