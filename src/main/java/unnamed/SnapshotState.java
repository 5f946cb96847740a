/*
 * A mutable holder of a string id and two int states. toSnapshot copies them field by field into a
 * StateSnapshot.
 */
package unnamed;

public final class SnapshotState {
  public String stringId;
  public int savedState;
  public int keepUnhandled;

  public final StateSnapshot toSnapshot() {
    // Each call returns a new StateSnapshot.
    StateSnapshot snapshot = new StateSnapshot();
	snapshot.savedState = savedState;
	snapshot.keepUnhandled = keepUnhandled;
    snapshot.stringId = stringId;
    return snapshot;
  }

}
