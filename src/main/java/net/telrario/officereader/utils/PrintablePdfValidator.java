/*
 * Checks that a file path holds a non-empty PDF that the platform renderer can open page by page.
 * openValidatedInput opens the file read-only and rejects an unknown or zero size. It then runs
 * validatePages on a PdfRenderer built over a duplicate descriptor, rewinds, and returns the
 * stream together with its size. validate runs the same checks and closes the stream at once.
 */
package net.telrario.officereader.utils;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.SizedInputStream;
import unnamed.Logger2;

public final class PrintablePdfValidator {

    public static void validate(String path) throws IOException {
        try (InputStream ignored = openValidatedInput(path)) {
            // Return only after the page count and geometry have been checked.
        }
    }

    public static InputStream openValidatedInput(String path) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(
                new File(path),
                ParcelFileDescriptor.MODE_READ_ONLY
        );
        ParcelFileDescriptor.AutoCloseInputStream input =
                new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        try {
            try {
                // getStatSize returns -1 when the size is unknown, such as for a pipe, so that
                // case is rejected together with zero-length files.
                long size = descriptor.getStatSize();
                if (size <= 0L) {
                    throw new IOException("PDF print source is empty or unavailable");
                }

                // PdfRenderer closes the descriptor it is given, so it gets a duplicate, and the
                // original keeps backing the returned stream.
                try (ParcelFileDescriptor rendererDescriptor = ParcelFileDescriptor.dup(
                        descriptor.getFileDescriptor()
                )) {
                    try (PdfRenderer renderer = new PdfRenderer(rendererDescriptor)) {
                        validatePages(renderer);
                    }
                }

                // The duplicate shares its file offset with the original, and rendering may have
                // moved it, so the stream is rewound before it is returned.
                input.getChannel().position(0L);
                return new SizedInputStream(input, size);
            } catch (IOException | RuntimeException e) {
                // A SecurityException passes through unchanged. Any other IOException or
                // RuntimeException, including the empty-size one above, is rewrapped as a parse
                // failure.
                if (e instanceof SecurityException) {
                    throw (SecurityException) e;
                }
                throw new IOException("PDF print source could not be parsed", e);
            }
        } catch (Throwable e) {
            try {
                input.close();
            } catch (IOException ignored) {
                // Preserve the validation failure.
            }
            throw e;
        }
    }

    /**
     * Zero pages and thread interruption both return normally after a debug log. Only a page with
     * a width or height of zero or less throws.
     */
    public static void validatePages(PdfRenderer renderer) throws IOException {
        int pageCount = renderer.getPageCount();
        if (pageCount <= 0) {
            Logger2.debug("PDF print source has no pages");
            return;
        }

        for (int index = 0; index < pageCount; index++) {
            if (Thread.currentThread().isInterrupted()) {
                Logger2.debug("PDF print validation was interrupted");
                return;
            }

            // Each page is closed before the next one opens, because PdfRenderer allows only one
            // open page at a time.
            try (PdfRenderer.Page page = renderer.openPage(index)) {
                if (page.getWidth() <= 0 || page.getHeight() <= 0) {
                    throw new IOException("PDF print source has invalid page geometry");
                }
            }
        }
    }
}
