/*
 * Holds a shared TypedByteValue built from the byte 8 and a check that rejects stream lengths
 * above a given bound.
 */
package unnamed;

public abstract class BoundedLengths {
    public static final TypedByteValue DEFAULT_INSTANCE = new TypedByteValue((byte) 8);

    // Rejects a declared length that exceeds the available bound.
    public static void checkLength(long length, long maxLength) throws RuntimeCauseIOException {
        // Equality passes: length 8 with maxLength 8 returns normally, while 9 throws.
        if (length > maxLength) {
            throw new RuntimeCauseIOException(CodeUtils.newBuilderLong(length, "corrupted stream - out of bounds length found: ", " > ").append(maxLength).toString());
        }
    }
}
