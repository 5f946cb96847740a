/*
 * Immutable three-field options record whose two-argument constructor fixes kind at 2. Both
 * constructors narrow int arguments to bytes, so values outside -128 to 127 wrap around.
 */
package unnamed;

public final class CompactOptions {
    public final byte kind;
    public final byte level;
    public final boolean flag;

    public CompactOptions(int kind, int level, boolean flag) {
        this.kind = (byte) kind;
        this.level = (byte) level;
        this.flag = flag;
    }

    public CompactOptions(int level, boolean flag) {
        this.kind = (byte) 2;
        this.level = (byte) level;
        this.flag = flag;
    }
}
