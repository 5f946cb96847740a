/* A named constant of a kind: a key's output prefix type (TINK, LEGACY, RAW, CRUNCHY), or one of the marker values of MarkerValues. */
package unnamed;

public final class ByteStringHolder {
    public static final ByteStringHolder TINK = new ByteStringHolder("TINK", (byte) 0);
    public static final ByteStringHolder LEGACY = new ByteStringHolder("LEGACY", (byte) 0);
    public static final ByteStringHolder RAW = new ByteStringHolder("RAW", (byte) 0);
    public static final ByteStringHolder CRUNCHY = new ByteStringHolder("CRUNCHY", (byte) 0);

    public final String name;
    public final byte kind;

    public ByteStringHolder(String name, byte kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return name;
    }
}
