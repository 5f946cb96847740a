// Stand-in for the ML Kit document scanner (not served): the PDF a scan produced, read from the result intent's data.
package com.google.mlkit.vision.documentscanner;

import android.content.Intent;
import android.net.Uri;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public final class GmsDocumentScanningResult {
    private final Pdf pdf;

    private GmsDocumentScanningResult(Pdf pdf) {
        this.pdf = pdf;
    }

    /** Null when the intent carries no scanned document. */
    public static GmsDocumentScanningResult fromActivityResultIntent(Intent data) {
        if (data == null || data.getData() == null) return null;
        return new GmsDocumentScanningResult(new Pdf(data.getData()));
    }

    public Pdf getPdf() {
        return pdf;
    }

    public static final class Pdf {
        private final Uri uri;

        Pdf(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        /** Pages of a scanned PDF on disk, read with PDFBox; 0 when it cannot be read. */
        public int getPageCount() {
            if (!"file".equals(uri.getScheme()) || uri.getPath() == null) return 0;
            try (PDDocument document = PDDocument.load(new File(uri.getPath()))) {
                return document.getNumberOfPages();
            } catch (IOException e) {
                return 0;
            }
        }
    }
}
