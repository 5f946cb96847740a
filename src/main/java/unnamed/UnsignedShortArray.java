/* An array of unsigned short values, kept in a signed short[] (the collection helpers tell it apart from a plain array). */
package unnamed;

public final class UnsignedShortArray {
    public final short[] storage;

    public UnsignedShortArray(short[] storage) {
        this.storage = storage;
    }
}
