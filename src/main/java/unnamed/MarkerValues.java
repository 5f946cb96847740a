/*
 * Two shared marker constants, one for a null type, one for uninitialized.
 */
package unnamed;

public abstract class MarkerValues {
    public static final ByteStringHolder NULL_TYPE = new ByteStringHolder("NULL", (byte) 8);
    public static final ByteStringHolder UNINITIALIZED_TYPE = new ByteStringHolder("UNINITIALIZED", (byte) 8);
}
