/*
 * Observes touches on the DjVu WebView without consuming them. Each event goes to a lazily created
 * GestureDetector, and per-gesture flags are kept here for DjvuGestureListener, which receives
 * this object.
 */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class DjvuTouchListener implements View.OnTouchListener {
    public final WebView webView;
    public final ViewDjvuActivity activity;
    /**
     * True once any event of the current gesture has more than one pointer; reset on down and
     * again on up or cancel.
     */
    public boolean multiTouch;
    public GestureDetector gestureDetector;
    /**
     * Event time of the last up or cancel that ended a gesture begun or ended with an active
     * selection.
     */
    public long lastTouchTime;
    public boolean pageScrollable;

    public DjvuTouchListener(ViewDjvuActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
            // Snapshot taken at gesture start, so a selection cleared during the gesture still
            // counts at its end.
            pageScrollable = activity.hasActiveSelection();
        }

        if (motionEvent.getPointerCount() > 1 || motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            multiTouch = true;
        }
        GestureDetector detector = gestureDetector;
        // The detector is created on the first touch, using the activity context.
        if (detector == null) {
            detector = new GestureDetector(activity.mContext, new DjvuGestureListener(this));
            gestureDetector = detector;
        }
        detector.onTouchEvent(motionEvent);

        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (pageScrollable || activity.hasActiveSelection()) {
                lastTouchTime = motionEvent.getEventTime();
            }
            multiTouch = false;
        }

        // Returning false leaves every event to the WebView's own handling.
        return false;
    }
}
