/* Gestures on the notebook (kind 9) and MathML (kind 11) viewers' WebView: a long press marks text as selected, a one-finger tap clears that mark or toggles the reading chrome. */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final GestureTouchListener owner;
    public final byte kind;

    public WebViewGestureListener(GestureTouchListener owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        owner.activity.isTextSelected = true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        BaseViewerActivity activity = owner.activity;
        // A tap that belonged to a pinch does not toggle anything.
        if (owner.multiTouch) {
            return false;
        }
        if (activity.isTextSelected) {
            activity.isTextSelected = false;
        } else {
            activity.toggleSystemUI();
        }
        return false;
    }
}
