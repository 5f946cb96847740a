package unnamed;

import android.view.MotionEvent;

// Whether scrolling the HTML page may hide and show the bars: on while enabled and auto-hide
// is on, held off (userLocked) for the rest of a gesture once a second finger (a pinch) comes down.
public final class ReadingDisplayState {
    public boolean enabled = true;
    public boolean autoHideEnabled = true;
    public boolean userLocked;

    public void handleTouch(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            userLocked = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() > 1) {
            userLocked = true;
        }
    }

    public void clear() {
        enabled = true;
        autoHideEnabled = true;
        userLocked = false;
    }
}
