/*
 * Moves the PDF to match the reading scroll handle and renders once a drag ends. seek clamps the
 * handle position to 0..1 and scales it by the scrollable range along the swipe axis, moving only
 * that axis. onDragStateChanged loads pages and resyncs the handle when dragging stops.
 */
package unnamed;

import com.github.barteksc.pdfviewer.PDFView;

import net.telrario.officereader.ui.views.OfficeScrollHandle;
import net.telrario.officereader.ui.views.PdfReadingScrollHandle;
import net.telrario.officereader.ui.views.ReadingScrollHandle;

/** Moves the PDF to where the reading scroll handle is dragged, and renders once the drag ends. */
public final class PdfSeekListener implements ReadingScrollHandle.OnSeek, OfficeScrollHandle.OnDragStateChangedListener {
    public final PdfReadingScrollHandle handle;

    public PdfSeekListener(PdfReadingScrollHandle handle) {
        this.handle = handle;
    }

    @Override
    public void seek(float relativePosition) {
        PDFView pdfView = handle.pdfView;
        if (pdfView == null || pdfView.recycled || pdfView.pdfFile == null || !Float.isFinite(relativePosition)) return;
        float viewSize = pdfView.swipeVertical ? pdfView.getHeight() : pdfView.getWidth();
        float range = Math.max(0f, pdfView.pdfFile.getDocLength(pdfView.getZoom()) - viewSize);
        // The offset is negative because moving forward shifts the content up or left. For
        // example, a document length of 5000 and a view size of 1000 give a range of 4000, so
        // position 0.25 gives an offset of -1000.
        float offset = -Math.max(0f, Math.min(1f, relativePosition)) * range;
        if (pdfView.swipeVertical) pdfView.moveTo(pdfView.currentXOffset, offset, false);
        else pdfView.moveTo(offset, pdfView.currentYOffset, false);
    }

    @Override
    public void onDragStateChanged(boolean dragging) {
        PDFView pdfView = handle.pdfView;
        if (!dragging && pdfView != null) {
            pdfView.loadPages();
            // The handle is resynced after the pages load, so it matches the final position.
            handle.syncPosition();
        }
    }
}
