package unnamed;

import java.util.function.BooleanSupplier;

/**
 * Work limit of one tablet preview parse (the UDF preview): it stays within budget while the
 * caller's "keep going" supplier answers true, the thread is not interrupted and fewer than
 * 500000 parse steps (elements and text chunks) were spent. Once exceeded it stays exceeded.
 */
public final class PreviewBudget {
    public static final int MAX_STEPS = 500000;

    public final BooleanSupplier keepGoing;
    private int steps;
    private boolean exceeded;

    public PreviewBudget(BooleanSupplier keepGoing) {
        this.keepGoing = keepGoing;
    }

    /** Counts one parse step; returns whether the parse may go on. */
    public boolean spend() {
        if (++steps > MAX_STEPS) {
            exceeded = true;
        }
        return isWithinBudget();
    }

    public boolean isWithinBudget() {
        if (!exceeded && ((keepGoing != null && !keepGoing.getAsBoolean())
                || Thread.currentThread().isInterrupted())) {
            exceeded = true;
        }
        return !exceeded;
    }
}
