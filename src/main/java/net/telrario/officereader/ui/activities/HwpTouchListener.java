/*
 * Watches touches on the HWP viewer's web view to keep the activity's touch and scroll flags
 * current, then feeds each event to a tap tracker and a gesture detector. It never consumes
 * events, so the web view still scrolls and selects text itself.
 */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import unnamed.TapDetector;

public final class HwpTouchListener implements View.OnTouchListener {
    public final ViewHwpActivity activity;
    public final WebView webView;
    public final TapDetector touchTracker;
    /**
     * Created on the first touch and reused for later events.
     */
    public GestureDetector gestureDetector;
    /**
     * -1 means no down time recorded; it is set only when a touch starts in horizontal mode while
     * text is selected.
     */
    public long downTime = -1L;

    public HwpTouchListener(ViewHwpActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.touchTracker = new TapDetector(ViewConfiguration.get(webView.getContext()).getScaledTouchSlop());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(activity.mContext, new ViewerGestureListener((byte) 8, this));
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (activity.horizontalMode && activity.isTextSelected) {
                downTime = event.getDownTime();
            }
            // A fresh touch resets the requested page and marks a single-finger touch in progress.
            activity.requestedPage = 0;
            activity.touchActive = true;
            activity.scrollActive = false;
            activity.resetGestureState();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
            activity.scrollActive = true;
            activity.resetGestureState();
        }

        touchTracker.trackTouch(event, activity.horizontalMode);
        gestureDetector.onTouchEvent(event);
        // Flags are cleared only after the detector has seen the up or cancel event, so its
        // callbacks still see them set.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            activity.touchActive = false;
            activity.scrollActive = false;
            activity.resetGestureState();
        }
        // Don't consume the event
        return false;
    }
}
