/*
 * Draws one page of the editor's open PDF into a white ARGB bitmap at SCALE pixels per point on a
 * worker thread, then hands the image and page size to the session on its handler. renderSerial is
 * checked both before the work and again on the handler, so a request superseded or a session
 * cleared in between is dropped. A failed page sets the session's failed flag; an out-of-memory
 * error goes to reportError instead.
 */
package unnamed;

import android.graphics.Bitmap;

import net.telrario.officereader.viewmodels.PdfEditorSession;

/** Renders one page of the PDF editor's document off the UI thread; only the newest request is shown. */
public final class RenderTask implements Runnable {
    /** Pixels per point of the editor's page image (144 dpi). */
    private static final float SCALE = 2f;
    public final PdfEditorSession session;
    public final int serial;
    public final int page;
    public final byte kind;

    public RenderTask(PdfEditorSession session, int serial, int page, byte kind) {
        this.session = session;
        this.serial = serial;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        final PdfEditorSession s = session;
        if (serial != s.renderSerial.get() || s.cleared || s.pdfDocument == null) return;
        Bitmap bitmap = null;
        float width;
        float height;
        try {
            s.pdfiumCore.openPage(s.pdfDocument, page);
            width = s.pdfiumCore.getPageWidthPoint(s.pdfDocument, page);
            height = s.pdfiumCore.getPageHeightPoint(s.pdfDocument, page);
            // A zero or negative size would make createBitmap throw anyway; this sends it down the
            // normal failure path.
            if (width <= 0 || height <= 0) throw new IllegalStateException("Empty PDF page");
            // A 612 by 792 point page becomes a 1224 by 1584 pixel bitmap.
            bitmap = Bitmap.createBitmap(Math.round(width * SCALE), Math.round(height * SCALE), Bitmap.Config.ARGB_8888);
            // Filled opaque white first so areas the page leaves uncovered stay white.
            bitmap.eraseColor(0xFFFFFFFF);
            if (!s.pdfiumCore.renderPageBitmapWithResult(s.pdfDocument, bitmap, page, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), true, false)) {
                throw new IllegalStateException("PDF page render failed");
            }
        } catch (Exception e) {
            // The bitmap never reaches the session on this path, so it is freed at once.
            if (bitmap != null) bitmap.recycle();
            s.handler.post(() -> {
                if (serial != s.renderSerial.get() || s.cleared) return;
                s.rendering = false;
                s.failed = true;
                s.notifyChange();
            });
            return;
        } catch (OutOfMemoryError e) {
            s.reportError(e);
            return;
        }
        final Bitmap result = bitmap;
        final float pageWidth = width;
        final float pageHeight = height;
        s.handler.post(() -> {
            // A newer request or a cleared session owns the view now, so this bitmap is recycled
            // rather than leaked.
            if (serial != s.renderSerial.get() || s.cleared) {
                result.recycle();
                return;
            }
            s.image = result;
            s.renderedPage = page;
            s.pageWidthPoints = pageWidth;
            s.pageHeightPoints = pageHeight;
            s.rendering = false;
            s.notifyChange();
        });
    }
}
