/*
 * Exports chosen PDF pages in two stages: prepare opens the source file with PDFium, writes the
 * listed pages into a new temp file in the cache directory and returns it, and copyToNewDocument
 * then streams that file into a content URI. Both stages poll a caller-supplied flag and the
 * thread's interrupt status through throwIfCancelled. On failure each stage removes what it
 * created: the temp file, or the destination document via discardNewDocument. A temp file returned
 * by prepare is not deleted here. suggestedName builds a file name for the destination from the
 * source path.
 */
package net.telrario.officereader.ui.activities.pdf;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;
import java.util.function.BooleanSupplier;

import unnamed.Logger2;

/**
 * Writes a selected page sequence through PDFium and copies the temporary file to SAF on demand.
 */
public final class PdfPageExporter {
    private static final String PDF_FILE_NAME_PREFIX = "page-export-";

    /**
     * Exports the given pages into a temporary file in the app's cache directory. The file is
     * deleted if the export fails or is cancelled.
     */
    public static File prepare(
            Context context,
            String documentPath,
            String password,
            int[] pageIndexes,
            BooleanSupplier cancelled
    ) throws IOException {
        // Checking before the temp file exists means a call cancelled up front leaves nothing on
        // disk.
        throwIfCancelled(cancelled);
        File output = File.createTempFile(PDF_FILE_NAME_PREFIX, ".pdf", context.getCacheDir());
        try {
            PdfiumCore pdfiumCore = new PdfiumCore(context);
            try (ParcelFileDescriptor input = ParcelFileDescriptor.open(new File(documentPath), ParcelFileDescriptor.MODE_READ_ONLY);
                 ParcelFileDescriptor destination = ParcelFileDescriptor.open(
                         output,
                         ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE
                 )) {
                PdfDocument document = pdfiumCore.newDocument(input, password);
                try {
                    // A false result is treated the same as cancellation.
                    if (!pdfiumCore.exportPages(document, pageIndexes, destination, cancelled)) {
                        throw new CancellationException();
                    }
                    // The flag is checked again so a cancel that arrives after the page writes
                    // still discards the file.
                    throwIfCancelled(cancelled);
                    if (output.length() == 0L) {
                        throw new IOException("Empty PDF output");
                    }
                    return output;
                } finally {
                    // The document is closed here, before the try-with-resources closes both
                    // descriptors.
                    pdfiumCore.closeDocument(document);
                }
            }
        } catch (Throwable throwable) {
            output.delete();
            throw throwable;
        }
    }

    /**
     * Copies source into destinationUri, checking for cancellation before each 64 KiB chunk is
     * written. A null or non-content URI is logged and skipped without throwing. Any failure
     * deletes the destination document.
     */
    public static void copyToNewDocument(Context context, File source, Uri destinationUri,
                                         BooleanSupplier cancelled) throws IOException {
        if (destinationUri == null || !ContentResolver.SCHEME_CONTENT.equals(destinationUri.getScheme())) {
            Logger2.log("Expected a new SAF document");
            return;
        }
        try {
            throwIfCancelled(cancelled);
            try (FileInputStream input = new FileInputStream(source);
                 OutputStream output = context.getContentResolver().openOutputStream(destinationUri, "wt")) {
                if (output == null) {
                    throw new IOException("Unable to open PDF destination");
                }

                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    throwIfCancelled(cancelled);
                    output.write(buffer, 0, read);
                }
                throwIfCancelled(cancelled);
                output.flush();
            }
            throwIfCancelled(cancelled);
        } catch (Throwable throwable) {
            discardNewDocument(context, destinationUri);
            throw throwable;
        }
    }

    /**
     * Deletes a document at a content URI and ignores any failure, so it never throws. Null or
     * non-content URIs are left alone.
     */
    public static void discardNewDocument(Context context, Uri destinationUri) {
        if (destinationUri == null || !ContentResolver.SCHEME_CONTENT.equals(destinationUri.getScheme())) {
            return;
        }
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), destinationUri);
        } catch (Exception ignored) {
            // Best effort; a failed delete is ignored.
        }
    }

    /**
     * Throws the unchecked CancellationException when the thread is interrupted or the supplier
     * returns true; isInterrupted leaves the interrupt flag set.
     */
    public static void throwIfCancelled(BooleanSupplier cancelled) {
        if (Thread.currentThread().isInterrupted() || cancelled.getAsBoolean()) {
            throw new CancellationException();
        }
    }

    /**
     * Builds a destination name, e.g. "/sdcard/Report.v2.pdf" gives "Report.v2_pages.pdf". Because
     * the dot must be past index 0, ".hidden" keeps its name and gives ".hidden_pages.pdf".
     */
    public static String suggestedName(String documentPath) {
        String base = new File(documentPath).getName();
        int extension = base.lastIndexOf('.');
        if (extension > 0) {
            base = base.substring(0, extension);
        }
        // Control characters and both slash kinds become underscores; the base is then cut to 80
        // characters before the suffix is added.
        base = base.replaceAll("[\\p{Cntrl}/\\\\]", "_");
        if (base.length() > 80) {
            base = base.substring(0, 80);
        }
        if (base.isEmpty()) {
            base = "document";
        }
        return base + "_pages.pdf";
    }
}
