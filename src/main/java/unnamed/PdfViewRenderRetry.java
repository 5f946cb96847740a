/* An older PDF view's render handler retry: reload when the handler is still current and not cancelled (RunnableDispatcher kind 14); no constructor reaches it, kept out of the build. */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

final class PdfViewRenderRetry {
    // RunnableDispatcher kind 14.
    static void kind14(Object target, Object argument) {
        g05 handler = (g05)target;
        PDFView pdfView = (PDFView)argument;
        if(handler == pdfView.b && !handler.c.get()) {
           pdfView.E(true);
        }
    }
}
