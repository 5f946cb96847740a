/*
 * Builds a PDF file in which each page shows one JPEG image scaled to the page. The constructor
 * writes the header; addPage appends three objects per page (image, content stream, page) with ids
 * 3+3n, 4+3n and 5+3n; finish writes the catalog (1) and page tree (2) last, then the
 * cross-reference table from objectOffsets and the trailer. All output goes through writeBytes,
 * which keeps bytesWritten equal to the file offset and enforces the size cap. A write IOException
 * sets failed, finish sets finished and close sets closed, after which addPage and finish only
 * report through ErrorFactory.fail.
 */
package net.telrario.officereader.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import unnamed.ErrorFactory;

/** Writes a deterministic JPEG-only PDF 1.4 document and enforces resource limits. */
public final class JpegPdfWriter implements AutoCloseable {
    private static final int MAX_PAGES = 1_000;
    private static final long MAX_PDF_BYTES = 128L * 1024 * 1024;
    private static final int MAX_IMAGE_DIMENSION = 4_096;
    private static final long MAX_PIXELS = 2_000_000;
    private static final double MAX_POINTS = 14_400.0;
    public final BufferedOutputStream out;
    /**
     * Covers ids 0 to 2+3*MAX_PAGES; index 0 stays unused because object 0 is the free entry.
     */
    public final long[] objectOffsets = new long[3 + 3 * MAX_PAGES];
    public long bytesWritten;
    public int pageCount;
    public boolean finished;
    public boolean failed;
    public boolean closed;

    public JpegPdfWriter(File file) throws IOException {
        out = new BufferedOutputStream(new FileOutputStream(file), 32 * 1024);
        try {
            // Any failure while writing the header closes the stream before rethrowing, since the
            // caller never receives the writer to close it.
            writeBytes(
                    new byte[] {
                        '%', 'P', 'D', 'F', '-', '1', '.', '4', '\n',
                        '%', (byte) 0xe2, (byte) 0xe3, (byte) 0xcf, (byte) 0xd3, '\n'
                    });
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    public void addPage(byte[] jpeg, int width, int height, double widthPt, double heightPt)
            throws IOException {
        if (closed || finished || failed) {
            ErrorFactory.fail("The PDF writer is no longer writable.");
            return;
        }
        // Checked before the data, so a full writer refuses even a valid page.
        if (pageCount >= MAX_PAGES) {
            ErrorFactory.fail("The PDF page limit was exceeded.");
            return;
        }
        // Checks only the first two and last two bytes against the JPEG start and end markers; the
        // image data is embedded without decoding.
        if (jpeg == null
                || jpeg.length < 4
                || (jpeg[0] & 0xff) != 0xff
                || (jpeg[1] & 0xff) != 0xd8
                || (jpeg[jpeg.length - 2] & 0xff) != 0xff
                || (jpeg[jpeg.length - 1] & 0xff) != 0xd9) {
            ErrorFactory.fail("Invalid JPEG page data.");
            return;
        }
        // Pixel checks are separate from the page size in points; 2000x1000 passes, 2000x1001
        // fails on MAX_PIXELS although both sides are under 4096. The long cast keeps the product
        // from overflowing.
        if (width <= 0
                || height <= 0
                || width > MAX_IMAGE_DIMENSION
                || height > MAX_IMAGE_DIMENSION
                || (long) width * height > MAX_PIXELS) {
            ErrorFactory.fail("Invalid JPEG page dimensions.");
            return;
        }
        checkPageSize(widthPt);
        checkPageSize(heightPt);
        String widthText = decimal(widthPt);
        String heightText = decimal(heightPt);
        // Page 0 uses ids 3, 4 and 5; page 1 uses 6, 7 and 8.
        int imageId = 3 + 3 * pageCount;
        int contentId = imageId + 1;
        int pageId = imageId + 2;
        // The matrix scales the unit image square to the full page; 595.0 by 842.0 gives "595 0 0
        // 842 0 0 cm".
        String content = "q\n" + widthText + " 0 0 " + heightText + " 0 0 cm\n/Im0 Do\nQ\n";
        byte[] contentBytes = content.getBytes(StandardCharsets.US_ASCII);
        try {
            beginObject(imageId);
            writeAscii("<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                    + jpeg.length + " >>\nstream\n");
            writeBytes(jpeg);
            writeAscii("\nendstream\nendobj\n");
            beginObject(contentId);
            writeAscii("<< /Length " + contentBytes.length + " >>\nstream\n");
            writeBytes(contentBytes);
            writeAscii("endstream\nendobj\n");
            beginObject(pageId);
            writeAscii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + widthText + " " + heightText
                    + "] /Resources << /XObject << /Im0 " + imageId + " 0 R >> >> /Contents "
                    + contentId + " 0 R >>\nendobj\n");
            // Counted only after all three objects are written, so finish never lists a
            // half-written page.
            pageCount++;
        } catch (IOException e) {
            failed = true;
            throw e;
        }
    }

    /**
     * Rejects NaN, infinity, zero, negative values and anything above 14,400 points.
     */
    public static void checkPageSize(double value) {
        if (!Double.isFinite(value) || value <= 0 || value > MAX_POINTS) {
            ErrorFactory.fail("Invalid PDF page size.");
        }
    }

    public void finish() throws IOException {
        if (closed || finished || failed) {
            ErrorFactory.fail("The PDF writer is no longer writable.");
            return;
        }
        if (pageCount == 0) {
            ErrorFactory.fail("The PDF has no pages.");
            return;
        }
        try {
            beginObject(1);
            writeAscii("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
            beginObject(2);
            writeAscii("<< /Type /Pages /Count " + pageCount + " /Kids [");
            for (int i = 0; i < pageCount; i++) {
                // Lists the page objects, ids 5, 8, 11 and so on.
                writeAscii((3 + 3 * i + 2) + " 0 R ");
            }
            writeAscii("] >>\nendobj\n");
            long xrefOffset = bytesWritten;
            int objectCount = 3 + 3 * pageCount;
            // The subsection starts at object 0, the head of the free list with generation 65535.
            writeAscii("xref\n0 " + objectCount + "\n0000000000 65535 f \n");
            for (int object = 1; object < objectCount; object++) {
                String offset = Long.toString(objectOffsets[object]);
                // Entries need a ten-digit offset; the 128 MiB cap keeps offsets at nine digits,
                // so the substring index is never negative.
                String padding = "0000000000".substring(offset.length());
                writeAscii(padding + offset + " 00000 n \n");
            }
            writeAscii("trailer\n<< /Size " + objectCount + " /Root 1 0 R >>\nstartxref\n"
                    + xrefOffset + "\n%%EOF\n");
            // Flushes but does not close; close must still be called.
            out.flush();
            finished = true;
        } catch (IOException e) {
            failed = true;
            throw e;
        }
    }

    /**
     * The id must lie within objectOffsets, which addPage's page limit keeps true.
     */
    public final void beginObject(int id) throws IOException {
        // Records the object's byte offset for the cross-reference table.
        objectOffsets[id] = bytesWritten;
        writeAscii(id + " 0 obj\n");
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, so 595.0 gives "595" and 612.5 gives
     * "612.5"; toPlainString keeps exponent notation out of the PDF, and zero is rebuilt with
     * scale 0 so it prints as "0".
     */
    private static String decimal(double value) {
        BigDecimal decimal = BigDecimal.valueOf(value);
        BigDecimal normalized =
                decimal.signum() == 0 ? new BigDecimal(BigInteger.ZERO, 0) : decimal.stripTrailingZeros();
        return normalized.toPlainString();
    }

    @Override
    public void close() throws IOException {
        // Safe to call twice; closing without finish leaves a file with no cross-reference table.
        if (!closed) {
            closed = true;
            out.close();
        }
    }

    public final void writeAscii(String ascii) throws IOException {
        writeBytes(ascii.getBytes(StandardCharsets.US_ASCII));
    }

    public final void writeBytes(byte[] bytes) throws IOException {
        // The subtraction form cannot overflow, and a refused write sends no bytes, so
        // bytesWritten still matches the file offset.
        if (bytes.length > MAX_PDF_BYTES - bytesWritten) {
            ErrorFactory.fail("The PDF output size limit was exceeded.");
            return;
        }
        out.write(bytes);
        bytesWritten += bytes.length;
    }
}
