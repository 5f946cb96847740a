/*
 * renderBitmap picks the EMF or WMF scanner. The scanner walks records from the header and returns
 * the first bitmap record as a DibBitmap that points into the data. That bitmap becomes the single
 * frame of a MetafileFrames, and the shared preview renderer turns it into a Bitmap within the
 * deadline.
 */
package unnamed;

import android.graphics.Bitmap;

import net.telrario.officereader.ui.edit.RtfImagePreviewRenderer;

/**
 * Lenient metafile preview: walks the records without the strict checks and shows the first
 * bitmap record it finds (EMF StretchDIBits; WMF StretchDIB, DIBStretchBlt, DIBBitBlt).
 */
public final class MetafileFallbackRenderer {
    public static Bitmap renderBitmap(byte[] data, boolean emf, long deadline) {
        // Any RuntimeException from scanning or conversion yields null, as does finding no bitmap.
        try {
            DibBitmap dib = emf ? firstEmfBitmap(data) : firstWmfBitmap(data);
            if (dib == null) {
                return null;
            }
            MetafileFrames frames = new MetafileFrames((byte) 6);
            frames.addFrame(dib, 0x00CC0020L);
            return RtfImagePreviewRenderer.toBitmap(frames, deadline);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DibBitmap firstEmfBitmap(byte[] data) {
        // The header's own size, read at byte 4, is where the next record starts.
        if (data.length < 88 || RtfImagePreviewRenderer.readUInt32(data, 0) != 1) {
            return null;
        }
        int position = (int) RtfImagePreviewRenderer.readUInt32(data, 4);
        while (position >= 0 && position <= data.length - 8) {
            long type = RtfImagePreviewRenderer.readUInt32(data, position);
            long length = RtfImagePreviewRenderer.readUInt32(data, position + 4);
            // A record shorter than 8 bytes, one running past the data, or one of type 0x0e ends
            // the scan with no bitmap. The 8-byte minimum also guarantees the loop advances.
            if (length < 8 || length > data.length - position || type == 0x0e) {
                return null;
            }
            if (type == 0x51 && length >= 80) {
                // These offsets are relative to the record start. For example, a record at 200
                // with a bits offset of 120 puts the bits at 320.
                int bmi = (int) RtfImagePreviewRenderer.readUInt32(data, position + 48);
                int bmiLength = (int) RtfImagePreviewRenderer.readUInt32(data, position + 52);
                int bits = (int) RtfImagePreviewRenderer.readUInt32(data, position + 56);
                int bitsLength = (int) RtfImagePreviewRenderer.readUInt32(data, position + 60);
                return new DibBitmap(data, position + bmi, bmiLength, position + bits, bitsLength);
            }
            position += (int) length;
        }
        return null;
    }

    private static DibBitmap firstWmfBitmap(byte[] data) {
        // When the first word matches, a 22-byte leading header is skipped before the standard
        // header.
        int position = data.length >= 22 && RtfImagePreviewRenderer.readUInt32(data, 0) == 0x9AC6CDD7L ? 22 : 0;
        if (data.length - position < 18) {
            return null;
        }
        // The header's size is stored in 16-bit words at byte 2 and doubled to get bytes; for
        // example, 9 words skip 18 bytes.
        position += RtfImagePreviewRenderer.readUInt16(data, position + 2) * 2;
        while (position <= data.length - 6) {
            // Record sizes are stored in words, so one left shift gives bytes; a 3-word record is
            // 6 bytes, the smallest allowed.
            long length = RtfImagePreviewRenderer.readUInt32(data, position) << 1;
            int function = RtfImagePreviewRenderer.readUInt16(data, position + 4);
            if (length < 6 || length > data.length - position || function == 0) {
                return null;
            }
            // This is where the bitmap starts within each record kind. Nothing else matches (-1),
            // and the bitmap runs to the record's end with no separate bits offset.
            int dib = function == 0x0f43 ? 28 : function == 0x0b41 ? 26 : function == 0x0940 ? 22 : -1;
            if (dib > 0 && length > dib) {
                return new DibBitmap(data, position + dib, (int) length - dib, -1, -1);
            }
            position += (int) length;
        }
        return null;
    }
}
