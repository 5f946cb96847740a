// Custom keys waiting to be written for a crash report session: the pending write, the keys (marked when changed), the owner and the file they go to.
package unnamed;

import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class TextStorage {
    public final Object pendingTask = new AtomicReference<Runnable>();
    public final Object entries;
    public final Object owner;
    // The store file name: "keys" or "internal-keys".
    public final String flag;

    public TextStorage(StorageOwner owner, String flag, int maxEntries) {
        this.owner = owner;
        this.flag = flag;
        this.entries = new AtomicMarkableReference<>(new KeyMap(maxEntries), false);
    }
}
