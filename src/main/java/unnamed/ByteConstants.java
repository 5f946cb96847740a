/* Shared byte array constants. */
package unnamed;

public abstract class ByteConstants {
    public static final byte[] EMPTY = new byte[0];
}
