/* Layout probes of one WebView document: its generation and the pending waiters, slot 0 for regular and slot 1 for native-frame requests. */
package unnamed;

public final class LayoutRequests {
    public final long generation;
    public final MultiKindHolder[] pending = new MultiKindHolder[2];

    public LayoutRequests(long generation) {
        this.generation = generation;
    }
}
