// A copy of a SnapshotState's three values, taken at one moment.
package unnamed;

public final class StateSnapshot {
    public String stringId;
    public int savedState;
    public int keepUnhandled;
}
