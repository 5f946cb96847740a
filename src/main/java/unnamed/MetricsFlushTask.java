/* Metrics work posted by kind: 12 flushes a JsonReader's collected metrics. */
package unnamed;

public final class MetricsFlushTask implements Runnable {
    /**
     * Chooses what run does; 12 is the only kind handled.
     */
    public final byte kind;
    /**
     * For kind 12 this must be a JsonReader, or run throws ClassCastException.
     */
    public final Object target;

    public MetricsFlushTask(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                ((JsonReader) target).flushMetrics();
                break;
            // Any other kind fails loudly with its value instead of doing nothing.
            default:
                throw new IllegalStateException("MetricsFlushTask kind " + kind);
        }
    }
}
