/*
 * Decides per touch gesture whether reading gestures are ignored: the selection state seen at
 * ACTION_DOWN holds for the whole gesture, even if selection ends midway, and resets on UP or
 * CANCEL.
 */
package net.telrario.officereader.ui.activities;

import android.view.MotionEvent;

public final class WebSelectionGestureGate {

    // Selection state latched at ACTION_DOWN for the whole gesture
    public boolean gestureActive;

    public boolean blocksReadingGesture(MotionEvent event, boolean selectionActionModeActive) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            gestureActive = selectionActionModeActive;
        }

        boolean blocked = gestureActive;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestureActive = false;
        }
        return blocked;
    }
}
