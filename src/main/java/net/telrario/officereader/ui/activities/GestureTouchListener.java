/*
 * Feeds every touch on a viewer's WebView to a GestureDetector that is created on the first touch,
 * and keeps the public multiTouch flag telling whether the current gesture has used more than one
 * pointer. The detector's WebViewGestureListener is given this listener, so it has access to these
 * public fields. type decides which activity subclass activity is cast to and which type byte the
 * gesture listener gets. onTouch always returns false, so the WebView still handles the event
 * itself.
 */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public final class GestureTouchListener implements View.OnTouchListener {
    public GestureDetector gestureDetector;
    /**
     * Set when a second pointer appears and cleared by the next ACTION_DOWN; type 0 also clears it
     * on ACTION_UP or ACTION_CANCEL.
     */
    public boolean multiTouch;
    public final WebView webView;
    public final BaseViewerActivity activity;
    public final byte type;

    public GestureTouchListener(BaseViewerActivity activity, WebView webView, byte type) {
        this.type = type;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // type 0 serves the notebook viewer, any other type the MathML viewer
        switch (type) {
            case 0: {
                // ACTION_DOWN starts a new gesture, so a flag left over from the previous gesture
                // is cleared first.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    multiTouch = false;
                }

                // Checking the pointer count as well as ACTION_POINTER_DOWN also catches move
                // events that arrive while two fingers are down.
                if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    multiTouch = true;
                }

                // The cast needs activity to be a ViewIpynbActivity for type 0, or a
                // ViewMathmlActivity otherwise; a mismatch throws ClassCastException on the first
                // touch.
                if (gestureDetector == null) {
                    ViewIpynbActivity ipynbActivity = (ViewIpynbActivity) activity;
                    gestureDetector = new GestureDetector(ipynbActivity.mContext, new WebViewGestureListener(this, (byte) 9));
                }

                // The flag is updated before the detector runs, so anything its callbacks read
                // from this listener already reflects this event.
                gestureDetector.onTouchEvent(event);

                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    multiTouch = false;
                }

                return false;
            }
            case 1:
            default: {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    multiTouch = false;
                }

                if (event.getPointerCount() > 1 || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    multiTouch = true;
                }

                if (gestureDetector == null) {
                    ViewMathmlActivity mathmlActivity = (ViewMathmlActivity) activity;
                    gestureDetector = new GestureDetector(mathmlActivity.mContext, new WebViewGestureListener(this, (byte) 11));
                }

                gestureDetector.onTouchEvent(event);
                return false;
            }
        }
    }
}
