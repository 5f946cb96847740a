/*
 * Builds a downscaled PNG preview for an embedded JPEG or PNG bitmap record that was rejected
 * because it was over a size limit. tryPreview checks the exception and the record header, then
 * validates the image bytes with jpegDimensions or pngDimensions. It picks a target size and
 * sample size, asks the memory guard for room, and writes the image to a temp file; PNG data is
 * re-emitted chunk by chunk through writePng. It then decodes, scales and compresses the result to
 * a PNG file whose path it returns. Results are cached per record offset, and the total input
 * bytes are capped across calls on one instance.
 */
package net.telrario.office.fc.hwpf.usermodel;

import org.apache.poi.hwpf.usermodel.OfficeDrawingsImpl;
import org.apache.poi.hwpf.usermodel.OfficeDrawing;
import org.apache.poi.hwpf.usermodel.OfficeDrawings;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.function.Supplier;
import java.util.zip.CRC32;

import net.telrario.office.common.picture.RasterDecodePolicy;
import org.apache.poi.ddf.EscherBitmapBlip;
import org.apache.poi.util.LittleEndian;
import net.telrario.office.util.DocumentMemoryGuardException;
import net.telrario.office.util.DocumentReadMemoryGuard;
import net.telrario.office.util.EscherRecordException;

import unnamed.DecoderSettings;
import unnamed.SampleSizeListener;

public final class LegacyWordRasterPreviews {

    /**
     * MAX_EDGE caps each output edge, MAX_SOURCE_EDGE caps each source edge, and MAX_PIXELS (48 *
     * 1024 * 1024) caps source width times height.
     */
    private static final int MAX_EDGE = 1024;
    private static final int MAX_SOURCE_EDGE = 16384;
    private static final long MAX_PIXELS = 50_331_648L;

    /**
     * Maps a record offset to its preview path; a null value means the attempt failed or never
     * finished, so later calls for that offset return null without retrying.
     */
    private final HashMap<Integer, String> attempted = new HashMap<>();
    /**
     * Input byte budget of 128 MiB shared by every attempt; each attempt's declared length is
     * subtracted before decoding, even if decoding then fails.
     */
    private long remainingInput = 128L * 1024 * 1024;

    // Decoder settings for previews: sRGB output at the given sample size.
    public static void configureDecoder(int src, ImageDecoder decoder,
                                        ImageDecoder.ImageInfo info,
                                        ImageDecoder.Source source) {
        DecoderSettings.apply(decoder);
        decoder.setTargetColorSpace(ColorSpace.get(ColorSpace.Named.SRGB));
        decoder.setTargetSampleSize(src);
    }

    /**
     * Returns {width, height} only for a baseline JPEG that has SOI at s and EOI at e, and only
     * these segments: quantisation, Huffman, restart interval, one SOF0, APP0/APP14 of at most 128
     * bytes, then SOS. Anything else gives null.
     */
    public static int[] jpegDimensions(byte[] b, int s, int e, Runnable p) {
        if (e - s < 16 || (b[s] & 255) != 255 || (b[s + 1] & 255) != 216
                || (b[e - 2] & 255) != 255 || (b[e - 1] & 255) != 217) return null;

        int[] out = null; byte comps = 0; int i = s + 2, segs = 0;
        while (e - i >= 4) {
            if (++segs > 1024) return null;
            if ((b[i++] & 255) != 255) return null;
            // Skips 0xFF fill bytes, calling p whenever the index crosses a 64 KiB boundary.
            while (e - i >= 3 && (b[i] & 255) == 255) { if ((i & 65535) == 0) p.run(); i++; }
            if (e - i < 3) return null;
            // len is the big-endian segment length, which includes its own two bytes, so anything
            // below 2 or past e is rejected.
            int code = b[i++] & 255, len = ((b[i] & 255) << 8) | (b[i + 1] & 255);
            if (len < 2 || len > e - i) return null;

            if (code == 218) {
                // SOS needs an earlier SOF0 and a header length of 6 + 2 * comps; for example, 3
                // components give 12.
                if (out == null || len != 6 + (comps << 1) || (b[i + 2] & 255) != comps) return null;
                i += len;
                if (b[i - 3] != 0 || b[i - 2] != 63 || b[i - 1] != 0) return null;
                // In the entropy data, every 0xFF must be followed by 0 or a restart marker (208
                // to 215); the last two bytes are the EOI checked on entry.
                while (i < e - 2) {
                    if ((i & 65535) == 0) p.run();
                    if ((b[i++] & 255) != 255) continue;
                    if (i >= e - 2) return null;
                    int m = b[i++] & 255;
                    if (m != 0 && (m < 208 || m > 215)) return null;
                }
                return out;
            }
            if (code == 192) {
                // Only one SOF0 is accepted, with 8-bit precision, 1 or 3 components, and a length
                // of 8 + 3 * comps (17 for three components).
                if (out != null || len < 11 || b[i + 2] != 8 || (comps = b[i + 7]) != 1 && comps != 3
                        || len != 8 + 3 * comps) return null;
                // The frame stores height before width; out stores width first.
                out = new int[] { ((b[i + 5] & 255) << 8) | (b[i + 6] & 255),
                        ((b[i + 3] & 255) << 8) | (b[i + 4] & 255) };
            } else if (code == 224 || code == 238) {
                if (len > 128) return null;
            } else if (code != 219 && code != 196 && code != 221) return null;
            i += len;
        }
        return null;
    }

    /**
     * Accepts only an 8-bit, non-interlaced PNG with compression and filter method 0 and colour
     * type 0, 2, 3, 4 or 6; the returned dimensions are signed, and the caller rejects values
     * below 1.
     */
    public static int[] pngDimensions(byte[] b, int s, int e) {
        if (e - s < 45 || be32(b, s) != 0x89504e47 || be32(b, s + 4) != 0x0d0a1a0a
                || be32(b, s + 8) != 13 || be32(b, s + 12) != 0x49484452
                || b[s + 24] != 8 || b[s + 26] != 0 || b[s + 27] != 0 || b[s + 28] != 0) return null;
        int type = b[s + 25] & 255;
        if (type != 0 && type != 2 && type != 3 && type != 4 && type != 6) return null;
        return new int[] { be32(b, s + 16), be32(b, s + 20) };
    }

    /**
     * Copies the signature, then each accepted chunk whose CRC matches. It returns true only when
     * the terminating chunk is written; that chunk must be empty, end exactly at e and follow at
     * least one data chunk. At most 16384 chunks are read.
     */
    public static boolean writePng(byte[] b, int s, int e, FileOutputStream out, Runnable p) throws IOException {
        CRC32 crc = new CRC32();
        out.write(b, s, 8);
        int i = s + 8, n = 0;
        boolean seenIdat = false;
        while (e - i >= 12) {
            if (++n > 16384) return false;
            p.run();
            int len = be32(b, i), type = be32(b, i + 4);
            // Each chunk has 12 bytes of overhead (length, type, CRC); a negative length, meaning
            // the high bit was set, is rejected.
            if (len < 0 || len > e - i - 12) return false;
            int next = i + 12 + len;
            switch (type) {
                case 1229209940: seenIdat = true; break;
                case 1229278788: if (!seenIdat || len != 0 || next != e) return false; break;
                // This chunk type is accepted only as the first chunk after the signature.
                case 1229472850: if (i != s + 8) return false; break;
                case 1347179589: case 1951551059: if (len > 768) return false; break;
                case 1633899596: case 1766015824: return false;
                case 1665684045: case 1732332865: case 1934772034:
                    if (len > 32) return false; break;
                default:
                    // unknown critical chunks are rejected, unknown ancillary chunks are dropped
                    if ((b[i + 4] & 32) == 0) return false;
                    i = next;
                    continue;
            }
            crc.reset();
            // The CRC covers type and data; it is fed in 64 KiB slices so that p runs between
            // slices.
            for (int j = i + 4; j < i + 8 + len; j += 65536) {
                p.run();
                crc.update(b, j, Math.min(65536, i + 8 + len - j));
            }
            // The cast compares the low 32 bits of the CRC with the stored big-endian value.
            if ((int) crc.getValue() != be32(b, i + 8 + len)) return false;
            writeRange(b, i, next, out, p);
            if (type == 1229278788) return true;
            i = next;
        }
        return false;
    }

    private static int be32(byte[] b, int i) {
        return b[i] << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | (b[i + 3] & 255);
    }

    /**
     * Writes [s, e) in pieces of at most 64 KiB, calling p before each piece.
     */
    private static void writeRange(byte[] b, int s, int e, FileOutputStream out, Runnable p) throws IOException {
        while (s < e) { p.run(); int n = Math.min(65536, e - s); out.write(b, s, n); s += n; }
    }

    public String tryPreview(OfficeDrawings drawings, OfficeDrawing drawing, EscherRecordException f,
                      int maxW, int maxH, Supplier<String> dirSupplier, DocumentReadMemoryGuard memoryGuard, Runnable p) {
        boolean png = (short) f.getRecordId() == EscherBitmapBlip.RECORD_ID_PNG;
        // Only non-container PNG or JPEG records rejected with SIZE_LIMIT at a limit of exactly
        // 33554432 bytes, with a positive target size, are handled; everything else returns null.
        if (!png && (short) f.getRecordId() != EscherBitmapBlip.RECORD_ID_JPEG
                || f.getReason() != EscherRecordException.Reason.SIZE_LIMIT || f.isContainer()
                || f.getLimit() != 33554432
                || maxW <= 0 || maxH <= 0 || !(drawings instanceof OfficeDrawingsImpl)) return null;

        OfficeDrawingsImpl impl = (OfficeDrawingsImpl) drawings;
        int h = f.getOffset(), declared = f.getDeclaredLength();
        byte[] b = impl.verifiedDelayedSource(drawing, f, png ? 6 : 5);
        // The declared length must exceed the limit, keep the 8-byte header plus body within 64
        // MiB, and fit in b, and the header must repeat the same length and record id.
        if (b == null || h <= 0 || declared <= f.getLimit() || 8L + declared > 64L * 1024 * 1024
                || h + 8L + declared > b.length || LittleEndian.getInt(b, h + 4) != declared
                || LittleEndian.getUShort(b, h + 2) != f.getRecordId()) return null;

        int tag = LittleEndian.getUShort(b, h), legacy = png ? 0x6E00 : 0x46A0;
        if (tag != legacy && tag != legacy + 0x10) return null;
        // Image data starts 17 or 33 bytes into the body, depending on which of the two accepted
        // tag values is present, and the byte just before it must be 0xFF.
        int s = h + 8 + (tag == legacy ? 17 : 33), e = h + 8 + declared;
        if ((b[s - 1] & 255) != 255) return null;
        p.run();

        if (attempted.containsKey(h)) return attempted.get(h);
        if (attempted.size() >= 16 || remainingInput < declared) return null;
        // The offset is marked and the budget charged before any decoding, so a failure anywhere
        // below is never retried.
        attempted.put(h, null);
        remainingInput -= declared;

        int[] d = png ? pngDimensions(b, s, e) : jpegDimensions(b, s, e, p);
        if (d == null || d[0] < 1 || d[1] < 1 || d[0] > MAX_SOURCE_EDGE || d[1] > MAX_SOURCE_EDGE
                || (long) d[0] * d[1] > MAX_PIXELS) return null;
        // Example: 4000x3000 with maxW = maxH = 800 gives ratio min(0.2, 0.267) = 0.2, tw 800, th
        // 600, and a sample size hint of highestOneBit(5) = 4.
        double ratio = Math.min(1.0, Math.min((double) Math.min(MAX_EDGE, maxW) / d[0],
                (double) Math.min(MAX_EDGE, maxH) / d[1]));
        int tw = Math.max(1, (int) Math.round(d[0] * ratio)), th = Math.max(1, (int) Math.round(d[1] * ratio));
        int src = RasterDecodePolicy.sampleSize(
                d[0], d[1], tw, th, Integer.highestOneBit(Math.max(1, (int) (1 / ratio))));
        // Ceiling division gives the largest decoded size allowed for this sample size; larger
        // decoder output is rejected.
        int sw = (d[0] + src - 1) / src, sh = (d[1] + src - 1) / src;

        // Estimate: target and decoded ARGB bitmaps plus working space.
        long approx = 4L * tw * th + 4L * sw * sh + 32L * d[0] + (1L << 20);
        // If the guard refuses the estimate, no file is written.
        try { memoryGuard.checkAllocation(approx); } catch (DocumentMemoryGuardException ex) { return null; }
        String directory = dirSupplier.get();
        if (directory == null) return null;
        File dir = new File(directory), input = null, output = null;
        Bitmap raw = null, scaled = null;
        try {
            input = File.createTempFile("doc-raster-", ".tmp", dir);
            try (FileOutputStream out = new FileOutputStream(input)) {
                // JPEG bytes are copied unchanged; if writePng fails, finally deletes the partial
                // file.
                if (!png) writeRange(b, s, e, out, p);
                else if (!writePng(b, s, e, out, p)) return null;
            }
            p.run();

            // From API 28 ImageDecoder is used; earlier versions use BitmapFactory with the same
            // sample size, ARGB_8888 and no density scaling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                raw = ImageDecoder.decodeBitmap(ImageDecoder.createSource(input),
                        new SampleSizeListener(src));
            } else {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = src; o.inScaled = false; o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                raw = BitmapFactory.decodeFile(input.getAbsolutePath(), o);
            }
            p.run();
            if (raw == null || raw.getWidth() > sw || raw.getHeight() > sh) return null;
            // raw is reused when it is already the target size, so finally does not recycle the
            // same bitmap twice.
            scaled = raw.getWidth() == tw && raw.getHeight() == th
                    ? raw : Bitmap.createScaledBitmap(raw, tw, th, true);

            output = File.createTempFile("doc-preview-", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(output)) {
                if (!scaled.compress(Bitmap.CompressFormat.PNG, 100, out)) return null;
            }
            p.run();
            String path = output.getAbsolutePath();
            // Later calls for this offset return the cached path.
            attempted.put(h, path);
            output = null; // the preview file is kept for the caller
            return path;
        } catch (IOException ex) {
            return null;
        } finally {
            // Bitmaps are always recycled and the input file deleted; the output file is deleted
            // only if it was not handed back.
            if (scaled != null && scaled != raw) scaled.recycle();
            if (raw != null) raw.recycle();
            if (input != null) input.delete();
            if (output != null) output.delete();
        }
    }
}
