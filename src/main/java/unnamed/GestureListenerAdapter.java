// Taps on the PDF editor's page while panning (kind 0): a double tap zooms in to 2.5x at the tap, or back out to the whole page.
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.telrario.officereader.ui.edit.pdf.PdfEditorCanvasView;

public final class GestureListenerAdapter extends GestureDetector.SimpleOnGestureListener {
    public final byte kind;
    public final PdfEditorCanvasView view;

    public GestureListenerAdapter(byte kind, PdfEditorCanvasView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        PdfEditorCanvasView v = view;
        if (v.pageBounds.isEmpty()) return false;
        if (v.zoom > 1f) {
            v.zoom = 1f;
            v.centerXFraction = 0.5f;
            v.centerYFraction = 0.5f;
        } else {
            v.zoom = 2.5f;
            v.centerXFraction = PdfEditorCanvasView.clamp01((e.getX() - v.pageBounds.left) / v.pageBounds.width());
            v.centerYFraction = PdfEditorCanvasView.clamp01((e.getY() - v.pageBounds.top) / v.pageBounds.height());
        }
        v.layoutPage();
        v.invalidate();
        v.notifyViewport();
        return true;
    }
}
