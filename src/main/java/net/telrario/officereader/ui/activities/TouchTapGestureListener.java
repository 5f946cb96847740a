/* Gestures seen by a TouchGestureListener (kind is the viewer's tag): a long press marks text as selected, a tap clears that mark or toggles the reading chrome. */
package net.telrario.officereader.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TouchTapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final TouchGestureListener owner;
    public final byte kind;

    public TouchTapGestureListener(TouchGestureListener owner, byte kind) {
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
        if (activity.isTextSelected) {
            activity.isTextSelected = false;
        } else {
            activity.toggleSystemUI();
        }
        return false;
    }
}
