// Kind-tagged shared marker of PendingState (kind 0: its EMPTY marker).
package unnamed;

public final class PendingStateMarker {
    public final byte kind;

    public PendingStateMarker(byte kind) {
        this.kind = kind;
    }
}
