/* Delivers a snapshot to one listener of a JsonReader listener registry (kind 3); mode 1 marks a late listener. */
package unnamed;

public final class DispatchTask2 implements Runnable {
    public final JsonReader registry;
    public final Object listener;
    public final CompletionSnapshot snapshot;
    public final byte mode;

    public DispatchTask2(JsonReader registry, Object listener, CompletionSnapshot snapshot, byte mode) {
        this.registry = registry;
        this.listener = listener;
        this.snapshot = snapshot;
        this.mode = mode;
    }

    @Override
    public void run() {
        ((ListenerInvoker) registry.source).invoke(listener, snapshot);
    }
}
