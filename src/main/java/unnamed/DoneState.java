// Whether a task has completed, guarded by lock.
package unnamed;

public final class DoneState {
    public final Object lock = new Object();
    public boolean completed;
}
