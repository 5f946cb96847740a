package unnamed;

import android.view.MotionEvent;

/**
 * Tracks whether an armed gesture is cancelled or leaves the touch slop.
 */
public final class TapDetector {
    public final int touchSlop;
    public float downX;
    public float downY;
    /**
     * The down time of the last armed gesture that was cancelled or moved beyond the touch slop.
     */
    public long lastDownTime = -1;

    /**
     * Set again on each ACTION_DOWN. Later events can switch it on but never off until the next
     * down.
     */
    public boolean armed;

    public TapDetector(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * Updates the tracking state for a motion event.
     *
     * @param event The motion event of the current gesture.
     * @param armed Whether the gesture should be tracked.
     */
    public final void trackTouch(MotionEvent event, boolean armed) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                this.armed = armed;
                return;
            default:
                break;
        }

        this.armed |= armed;
        if (this.armed) {
            boolean canceled = event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || event.getPointerCount() > 1
                    || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
            if (canceled) {
                // Stays -1 until the first cancel and is not cleared by later gestures.
                lastDownTime = event.getDownTime();
            }
        }
    }
}
