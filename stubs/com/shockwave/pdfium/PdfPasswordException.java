// Stand-in for PDFium's exception for a missing or wrong password.
package com.shockwave.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
