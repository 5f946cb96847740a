/* The PDF view's render retry: renders the pages in view again when the render handle is still current and not cancelled. */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

public final class PdfViewRenderRetry {
    // RunnableDispatcher kind 14.
    public static void kind14(Object target, Object argument) {
        RenderingHandle handler = (RenderingHandle)target;
        PDFView pdfView = (PDFView)argument;
        if(handler == pdfView.renderHandle && !handler.isCancelled()) {
           pdfView.loadPages();
        }
    }
}
