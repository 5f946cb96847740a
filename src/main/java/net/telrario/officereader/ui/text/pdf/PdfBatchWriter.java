/*
 * Collects laid-out pages into Android PdfDocument objects and writes them as one PDF.
 * PageLayouter starts and finishes pages and calls flushBatch once 16 pages are held. Each flush
 * writes the document to a temporary file, hands it to a PdfIndexWriter, and then drops the
 * document. writeOutput either writes a single unflushed document directly, or flushes the rest
 * and appends a catalog, page tree, cross-reference table and trailer for all the objects the
 * PdfIndexWriter recorded. close releases any open page and document, and then the index writer.
 */
package net.telrario.officereader.ui.text.pdf;

import static net.telrario.officereader.ui.text.pdf.TextPdfRenderer.checkCancelled;

import android.graphics.pdf.PdfDocument;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import net.telrario.officereader.ui.text.pdf.TextPdfRenderer.PageSpec;

import unnamed.BufferedPdfOutput;
import unnamed.ErrorCapturingOutputStream;
import unnamed.PdfIndexWriter;
import unnamed.StateErrors;

public final class PdfBatchWriter implements Closeable {
    public final PageSpec spec;
    public final IntPredicate pageFilter;
    public final BooleanSupplier cancelSignal;

    public final OutputStream output;
    public final File tempDir;
    /**
     * Stays null until the first flush. A non-null value means the output is being built from
     * several batches.
     */
    public PdfIndexWriter batch;

    /**
     * The in-memory document for the current batch, or null between batches and before the first
     * selected page.
     */
    public PdfDocument document;
    /**
     * Counts pages finished in the current document, not in the whole output. It is reset to 0
     * after each flush.
     */
    public int pageCount;

    /**
     * The page being drawn, or null when the current page was filtered out or already finished.
     */
    public PdfDocument.Page page;

    public PdfBatchWriter(PageSpec spec, IntPredicate pageFilter, OutputStream output, File tempDir,
                          BooleanSupplier cancelSignal) {
        this.spec = spec;
        this.pageFilter = pageFilter;
        this.output = output;
        this.tempDir = tempDir;
        this.cancelSignal = cancelSignal;
    }

    public final void writeOutput() throws IOException {
        checkCancelled(cancelSignal);
        // A null document with no batch means the page filter selected nothing.
        if (document == null) {
            StateErrors.fail("No pages selected");
            return;
        }
        if (batch == null) {
            ErrorCapturingOutputStream pdfOutput = new ErrorCapturingOutputStream(this, output);
            document.writeTo(pdfOutput);
            if (pdfOutput.error != null) {
                throw pdfOutput.error;
            }
            checkCancelled(cancelSignal);
            output.flush();
            return; // A single batch is a valid PDF by itself.
        }

        // Pages still held in memory must join the batch before the index can list them.
        flushBatch();
        // Merge the batches: catalog, page tree, cross-reference table and trailer.
        PdfIndexWriter batch = this.batch;
        BooleanSupplier batchCancelSignal = batch.canceled;
        RandomAccessFile offsets = batch.tempFileOutput;
        BufferedPdfOutput out = batch.output;
        if (batch.writtenLength <= 0) {
            StateErrors.fail("No pages selected");
            return;
        }
        // Object 1 is the catalog and object 2 is the page tree. Objects from 3 up were written by
        // the batches, with one offset each in the offsets file.
        long catalogOffset = out.position;
        batch.writeString("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        long pagesOffset = out.position;
        batch.writeString("2 0 obj\n<< /Type /Pages /Count " + batch.writtenLength + " /Kids [");
        offsets.seek(0L);
        for (int i = 3; i <= batch.nextObjectNumber; i++) {
            // Cancellation is checked once every 256 objects, which keeps long documents
            // responsive without checking on every read.
            if ((i & 0xff) == 0) {
                checkCancelled(batchCancelSignal);
            }
            // Negative offsets are page objects.
            if (offsets.readLong() < 0L) {
                batch.writeString(i + " 0 R ");
            }
        }
        batch.writeString("] >>\nendobj\n");
        long xrefOffset = out.position;
        // Entry 0 is the required free-list head, so there are objectCount + 1 entries.
        batch.writeString("xref\n0 " + (batch.nextObjectNumber + 1) + "\n0000000000 65535 f \n");
        offsets.seek(0L);
        for (int i = 1; i <= batch.nextObjectNumber; i++) {
            if ((i & 0xff) == 0) {
                checkCancelled(batchCancelSignal);
            }
            long offset;
            if (i == 1) {
                offset = catalogOffset;
            } else if (i == 2) {
                offset = pagesOffset;
            } else {
                // Offsets are stored negative to mark page objects, so the absolute value is the
                // byte position.
                offset = Math.abs(offsets.readLong());
            }
            // An xref entry has room for only ten offset digits.
            if (offset > 9999999999L) {
                throw PdfIndexWriter.offsetOverflow();
            }
            String digits = Long.toString(offset);
            // Left-pads with zeros to ten digits. For example, offset 1234 becomes "0000001234
            // 00000 n ".
            batch.writeString(new StringBuilder("0000000000".substring(digits.length())).append(digits)
                    .append(" 00000 n \n").toString());
        }
        batch.writeString("trailer\n<< /Size " + (batch.nextObjectNumber + 1) + " /Root 1 0 R >>\nstartxref\n"
                + xrefOffset + "\n%%EOF\n");
        out.flush();
    }

    /**
     * Needs a non-null document. Only PageLayouter calls it, and only when 16 pages are held.
     */
    public final void flushBatch() throws IOException {
        checkCancelled(cancelSignal);
        if (batch == null) {
            batch = new PdfIndexWriter(output, tempDir, cancelSignal);
        }
        File batchFile = File.createTempFile("txt-pdf-batch-", ".tmp", tempDir);
        try {
            try (FileOutputStream stream = new FileOutputStream(batchFile)) {
                ErrorCapturingOutputStream pdfOutput = new ErrorCapturingOutputStream(this, stream);
                document.writeTo(pdfOutput);
                if (pdfOutput.error != null) {
                    throw pdfOutput.error;
                }
                checkCancelled(cancelSignal);
            }
            // The document is closed only after a complete write, and the temp file is removed in
            // every case.
            document.close();
            document = null;
            batch.rebuildXref(batchFile, pageCount);
            pageCount = 0;
        } finally {
            batchFile.delete();
        }
    }

    /**
     * Finishes any open page before closing the document, and closes the index writer even if that
     * fails.
     */
    @Override
    public final void close() throws IOException {
        try {
            if (document != null) {
                if (page != null) {
                    document.finishPage(page);
                }
                document.close();
            }
        } finally {
            if (batch != null) {
                batch.close();
            }
        }
    }
}
