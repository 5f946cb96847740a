package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Follows one single-pointer touch gesture and classifies it: whether it is still being tracked,
 * whether it was cancelled (a second pointer or ACTION_CANCEL), whether it has moved past the
 * touch slop (dragging) and then mainly vertically, and whether it was held long enough to count
 * as a long press. Owners may also mark a gesture consumed. {@link #reset} forgets the gesture.
 */
public final class TouchTracker {

    private static final int DEFAULT_TOUCH_SLOP = 16;

    public final int touchSlop;
    public final long longPressTimeout;

    public boolean tracking;
    public boolean cancelled;
    public boolean dragging;
    public boolean vertical;
    public boolean longPressed;
    public boolean consumed;

    public float downX;
    public float downY;
    public long downTime;

    public TouchTracker() {
        this(DEFAULT_TOUCH_SLOP, ViewConfiguration.getLongPressTimeout());
    }

    public TouchTracker(int touchSlop, int longPressTimeout) {
        this.touchSlop = Math.max(0, touchSlop);
        this.longPressTimeout = Math.max(0, longPressTimeout);
    }

    public void reset() {
        tracking = false;
        cancelled = false;
        dragging = false;
        vertical = false;
        longPressed = false;
        consumed = false;
    }

    /** Feeds the next event of the gesture. */
    public void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                tracking = true;
                downX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                cancelled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking || cancelled) {
                    break;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging) {
                    if (!longPressed && event.getEventTime() - downTime >= longPressTimeout) {
                        longPressed = true;
                    }
                    if (dx * dx + dy * dy > (float) touchSlop * touchSlop) {
                        dragging = true;
                        vertical = Math.abs(dy) > Math.abs(dx);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking && !dragging && !cancelled
                        && event.getEventTime() - downTime >= longPressTimeout) {
                    longPressed = true;
                }
                tracking = false;
                break;
            default:
                break;
        }
    }
}
