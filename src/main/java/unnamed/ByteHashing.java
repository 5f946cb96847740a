/* Content hashing of byte arrays. */
package unnamed;

public final class ByteHashing {
    public static final byte[] EMPTY = ByteConstants.EMPTY;

    /* Folds bytes[offset .. offset + length) into the hash h, 31 * h + b for each byte. */
    public static int hashRange(int h, int offset, byte[] bytes, int length) {
        for (int i = offset; i < offset + length; i++) {
            h = h * 31 + bytes[i];
        }
        return h;
    }
}
