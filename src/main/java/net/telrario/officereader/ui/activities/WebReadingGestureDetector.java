package net.telrario.officereader.ui.activities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

// Reading gestures (tap, fling …) on a viewer's WebView. A gesture that starts while the page has
// a text selection, or while the reading scrollbar is dragged, belongs to the selection or the
// scrollbar and is not seen as a reading gesture.
public final class WebReadingGestureDetector extends GestureDetector {
    public final BaseViewerActivity activity;
    public final WebView webView;
    private boolean ignoring;

    public WebReadingGestureDetector(BaseViewerActivity activity, Context context, GestureDetector.SimpleOnGestureListener listener,
                                     WebView webView) {
        super(context, listener);
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ignoring = activity.webSelectionAtGestureStart(webView, event) || activity.isScrollbarDragging();
        }
        boolean handled = !ignoring && super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) ignoring = false;
        return handled;
    }
}
