/* Options of the heap dump health metric: its trigger, whether collection is on, and whether a dump was made. */
package unnamed;

public final class HeapDumpOptions {
    public final int trigger;
    public final boolean isHeapDumpCollectionEnabled;
    public final boolean wasHeapDumpGenerated;

    public HeapDumpOptions(int trigger, boolean isHeapDumpCollectionEnabled, boolean wasHeapDumpGenerated) {
        this.trigger = trigger;
        this.isHeapDumpCollectionEnabled = isHeapDumpCollectionEnabled;
        this.wasHeapDumpGenerated = wasHeapDumpGenerated;
    }
}
