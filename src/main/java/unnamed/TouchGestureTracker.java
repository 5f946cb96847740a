package unnamed;

// One touch gesture on the office viewer: whether it may be a chrome-toggling swipe, whether a
// second finger joined, and where it started and last was.
public final class TouchGestureTracker {
    public boolean potential;
    public boolean multiTouch;
    public float startX;
    public float startY;
    public float lastX;
    public float lastY;

    public void reset() {
        potential = false;
        multiTouch = false;
        startX = startY = lastX = lastY = 0f;
    }
}
