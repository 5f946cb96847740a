package net.telrario.officereader.ui.activities;

import com.github.barteksc.pdfviewer.PDFView;

/** Hands a failed PDF load on to PdfLoadErrorHandler (password prompt or error). */
public final class PdfLoadErrorListener implements PDFView.OnErrorListener {
    public final ViewPdfActivity activity;

    public PdfLoadErrorListener(ViewPdfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Throwable error) {
        new PdfLoadErrorHandler(activity).onLoadError(error);
    }
}
