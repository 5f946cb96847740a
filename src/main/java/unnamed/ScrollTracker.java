// The XDW viewer's record of the page reporting reading scroll positions: baseline, start time and chrome move budgets.
package unnamed;

public final class ScrollTracker {
    public int page;
    public boolean started;
    public double lastPosition;
    public float forwardBudget;
    public float backwardBudget;
    public long startTime = -1L;
}
