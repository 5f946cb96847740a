package net.telrario.officereader.ui.activities;

import com.github.barteksc.pdfviewer.PDFView;

/** Hands the end of a PDF load on to the viewer's ActivityEventListener. */
public final class PdfLoadCompleteListener implements PDFView.OnLoadCompleteListener {
    public final ViewPdfActivity activity;
    public final byte kind;

    public PdfLoadCompleteListener(ViewPdfActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void loadComplete(int pageCount) {
        activity.setDocumentLoaded(true);
        new ActivityEventListener(activity, kind).onPdfLoaded(pageCount);
    }
}
