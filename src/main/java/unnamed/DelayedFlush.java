/* A flush of a JsonReader's metrics (kind 4) posted after a delay; at most one is pending. */
package unnamed;

/**
 * Posted on the MetricsComponent's executor and removed from it again; the scheduled flag mirrors
 * whether that post is still waiting.
 */
public final class DelayedFlush implements Runnable {
    public final JsonReader reader;
    public final MetricsComponent component;
    public final byte kind;
    /**
     * Set by schedule and cleared by cancel or by run, so isScheduled reads false once the flush
     * has started or been withdrawn.
     */
    public boolean scheduled;

    public DelayedFlush(JsonReader reader, MetricsComponent component, byte kind) {
        this.reader = reader;
        this.component = component;
        this.kind = kind;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void schedule(long delayMillis) {
        scheduled = true;
        component.executor().postDelayed(this, delayMillis);
    }

    public void cancel() {
        scheduled = false;
        component.executor().removeCallbacks(this);
    }

    @Override
    public void run() {
        // Cleared before the flush, so the flag already reads false while flushMetrics runs.
        scheduled = false;
        reader.flushMetrics();
    }
}
