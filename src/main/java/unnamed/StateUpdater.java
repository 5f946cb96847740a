// Updates the pending state (set of seen failures, count of unfinished inputs) of an AtomicSetBase.
package unnamed;

public abstract class StateUpdater {
}
