/* Completion flags of a task, guarded by lock, and the snapshot its listeners receive. */
package unnamed;

public final class CompletionRegistry {
    public final Object lock = new Object();
    public int flags;
    public Object value;

    public CompletionSnapshot snapshot() {
        synchronized (lock) {
            return new CompletionSnapshot(value);
        }
    }
}
