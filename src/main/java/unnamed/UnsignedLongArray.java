/* An array of unsigned long values, kept in a signed long[] (the collection helpers tell it apart from a plain array). */
package unnamed;

public final class UnsignedLongArray {
    public final long[] storage;

    public UnsignedLongArray(long[] storage) {
        this.storage = storage;
    }
}
