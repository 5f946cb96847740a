/*
 * Lays out a text file as monospace PDF pages, either only to count them or to draw them through a
 * PdfBatchWriter. layout() runs a PageLayouter with no writer, so pages are counted but nothing is
 * drawn. write() runs the same layout with a writer and then has the writer assemble the final
 * PDF.
 */
package net.telrario.officereader.ui.text.pdf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import unnamed.AppLogger;
import unnamed.Cancellation;

public final class TextPdfRenderer {

    public static final class PageSpec {
        /**
         * The values are PDF points at 72 per inch, so the margins of 36 are half an inch.
         */
        public static PageSpec a4() {
            return new PageSpec(595, 842, 36, 36, 36, 36);
        }

        public final int width, height, left, top, right, bottom;

        public PageSpec(int width, int height, int left, int top, int right, int bottom) {
            // Each value must be 1 to 14400 points, and margins can't be negative. The margins
            // must leave at least 12 points across and 20 points down. The sums are done in long
            // so that huge margins can't overflow and pass the test.
            if (width < 1 || width > 14400 || height < 1 || height > 14400
                    || left < 0 || top < 0 || right < 0 || bottom < 0
                    || (long) left + right + 12L > width
                    || (long) top + bottom + 20L > height) {
                AppLogger.fail("Invalid printable area");
                throw null;
            }
            this.width = width;
            this.height = height;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    /**
     * Cancellation comes from either thread interruption or the optional signal, and a null signal
     * counts only the interrupt.
     */
    public static void checkCancelled(BooleanSupplier cancelSignal) {
        if (Thread.currentThread().isInterrupted()
                || (cancelSignal != null && cancelSignal.getAsBoolean())) {
            Cancellation.throwCancelled("TXT output cancelled");
        }
    }

    public static int layout(File file, String charsetName, PageSpec pageSpec,
                             BooleanSupplier cancelSignal) throws IOException {
        return new PageLayouter(pageSpec, cancelSignal, null, null).layoutFile(file, charsetName);
    }

    public static int write(File file, String charsetName, PageSpec pageSpec,
                            IntPredicate pageFilter, OutputStream out, File tempDir,
                            BooleanSupplier cancelSignal, IntConsumer pageListener) throws IOException {
        checkCancelled(cancelSignal);
        // The count lives in an array so the value set inside try-with-resources is returned only
        // after the writer has been closed.
        int[] pageCount = new int[1];
        try (PdfBatchWriter writer = new PdfBatchWriter(pageSpec, pageFilter, out, tempDir, cancelSignal)) {
            pageCount[0] = new PageLayouter(pageSpec, cancelSignal, writer, pageListener)
                    .layoutFile(file, charsetName);
            // The output can only be assembled after layout has finished the last page.
            writer.writeOutput();
        }
        return pageCount[0];
    }
}
