// Background read for ConfigStorageReader: kind 1 reads the config file store.
package unnamed;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final byte kind;
    /**
     * The object whose work call runs; the type it must have depends on kind.
     */
    public final Object target;

    public TaskCallable(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object call() throws Exception {
        // Only kind 1 is handled: target must then be a ConfigFileStore, and call returns whatever
        // its read gives. Any other kind throws an IllegalStateException naming the kind.
        if (kind == 1) return ((ConfigFileStore) target).read();
        throw new IllegalStateException("Unknown kind " + kind);
    }
}
