/*
 * Two-value protobuf enum that stores only whether its number is nonzero; getNumber rebuilds 0 or
 * 1 from that flag.
 */
package unnamed;

public enum EventType implements com.google.protobuf.Internal.EnumLite {
    EVENT_TYPE_UNKNOWN(0),
    SESSION_START(1);

    public final boolean sessionFlag;

    EventType(int number) {
        this.sessionFlag = number != 0;
    }

    @Override
    public final int getNumber() {
        return this.sessionFlag ? 1 : 0;
    }
}
