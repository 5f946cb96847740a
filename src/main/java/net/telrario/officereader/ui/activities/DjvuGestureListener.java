// Gestures on the DjVu WebView: a lone tap that ended no selection shows or hides the reading chrome.
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class DjvuGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final DjvuTouchListener touch;

    public DjvuGestureListener(DjvuTouchListener touch) {
        this.touch = touch;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        ViewDjvuActivity activity = touch.activity;
        if (touch.multiTouch || !activity.viewerReady || activity.hasActiveSelection()
                || event.getEventTime() - touch.lastTouchTime < ViewConfiguration.getDoubleTapTimeout()) return false;
        activity.toggleSystemUI();
        return true;
    }
}
