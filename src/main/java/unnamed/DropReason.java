package unnamed;

/** Why analytics events were dropped; code is the value stored with the dropped-event count. */
public final class DropReason {
    public final byte code;

    public DropReason(byte code) {
        this.code = code;
    }
}
