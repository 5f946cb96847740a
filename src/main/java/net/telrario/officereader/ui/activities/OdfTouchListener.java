package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import unnamed.TapDetector;

/// Touch listener for the ODF viewer's WebView. It clears the pinch state when a
/// gesture ends, tracks touch slop, and passes events to the reading chrome and a
/// lazily created [GestureDetector].
public final class OdfTouchListener implements View.OnTouchListener {
    public final ViewOdfActivity activity;
    public final WebView webView;
    /// Created on the first handled touch and reused afterwards.
    public GestureDetector gestureDetector;
    /// Tracks movement against the scaled touch slop.
    public final TapDetector slopTracker;

    public OdfTouchListener(ViewOdfActivity a, WebView wv) {
        activity = a;
        webView = wv;
        slopTracker = new TapDetector(ViewConfiguration.get(wv.getContext()).getScaledTouchSlop());
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final var action = event.getActionMasked();
        // Only when the low bit of pinchGeneration is set is the end of the pinch checked.
        // ACTION_POINTER_UP still counts the lifting pointer, so a count of 2 means one finger
        // stays down.
        if ((activity.pinchGeneration & 1L) != 0L) {
            // Leave the pinch state when the gesture ends, a new gesture starts,
            // or one of two pointers is lifted.
            if ((action == MotionEvent.ACTION_UP)
                || (action == MotionEvent.ACTION_CANCEL)
                || (action == MotionEvent.ACTION_DOWN)
                || ((action == MotionEvent.ACTION_POINTER_UP) && (event.getPointerCount() == 2))
               ) {
                activity.setPinching(false);
            }
        }
        // Before reading options are applied, or before the viewer is ready, nothing is tracked or
        // forwarded. The WebView still gets the event because false is returned below.
        if (activity.readingOptionsApplied && activity.isReadyForInteraction()) {
            // Movement is judged as horizontal while paging sideways or while a page or direction
            // change is in progress.
            final boolean horizontal =
                    activity.writerPageHorizontal
                        || activity.presentationHorizontal
                        || activity.writerPageChanging
                        || activity.presentationDirectionChanging;
            slopTracker.trackTouch(event, horizontal);

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                // Every new pointer, first or additional, increments the stamp.
                activity.lastReadingStamp = activity.lastReadingStamp + 1;
            }
            // A second pointer starts a pinch in the writer page view.
            if (action == MotionEvent.ACTION_POINTER_DOWN && activity.supportsWriterPageView()) {
                activity.setPinching(true);
            }
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(activity.mContext, new ViewerGestureListener((byte)1, this));
            }
            final var chrome = activity.readingChrome;
            if (chrome != null) {
                chrome.onTouch(event); 
            }
            gestureDetector.onTouchEvent(event);   
        }
        // Always false, so the WebView's own scrolling and zooming receive every event.
        return false;
    }
}
