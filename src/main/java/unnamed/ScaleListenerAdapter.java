/*
 * Drives the canvas's zoom, centre fractions and scaling flag from a ScaleGestureDetector. Begin
 * claims the touch stream, each scale step updates the fields and lays the page out again, and the
 * end reports the viewport once.
 */
package unnamed;

import android.view.ScaleGestureDetector;

import net.telrario.officereader.ui.edit.pdf.PdfEditorCanvasView;

/** Pinch zoom of the PDF editor's page (zoom 1 to 5), keeping the point between the fingers in place. */
public final class ScaleListenerAdapter implements ScaleGestureDetector.OnScaleGestureListener {
    public final PdfEditorCanvasView view;

    public ScaleListenerAdapter(PdfEditorCanvasView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The parent is stopped from intercepting so the pinch is not taken over as a scroll.
        view.scaling = true;
        if (view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The new zoom is clamped to 1..5, so 4.5 with a factor of 1.2 gives 5, and a step that
        // changes nothing returns early.
        float zoom = Math.max(1f, Math.min(5f, view.zoom * detector.getScaleFactor()));
        if (zoom == view.zoom || view.pageBounds.isEmpty()) return true;
        float focusX = detector.getFocusX();
        float focusY = detector.getFocusY();
        // The page point under the fingers, as page fractions, stays under them.
        float fractionX = (focusX - view.pageBounds.left) / view.pageBounds.width();
        float fractionY = (focusY - view.pageBounds.top) / view.pageBounds.height();
        float ratio = zoom / view.zoom;
        float width = view.pageBounds.width() * ratio;
        float height = view.pageBounds.height() * ratio;
        view.zoom = zoom;
        // The page becomes ratio times larger while the focus keeps its page fraction. For
        // example, with the focus at the view's centre the new centre fraction is fractionX. The
        // result is clamped to 0..1.
        view.centerXFraction = Math.max(0f, Math.min(1f, (0.5f * view.getWidth() - focusX) / width + fractionX));
        view.centerYFraction = Math.max(0f, Math.min(1f, (0.5f * view.getHeight() - focusY) / height + fractionY));
        view.layoutPage();
        view.invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The viewport is reported only when the gesture ends, not on each step.
        view.notifyViewport();
    }
}
