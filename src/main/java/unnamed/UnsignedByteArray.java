/* An array of unsigned byte values, kept in a signed byte[] (the collection helpers tell it apart from a plain array). */
package unnamed;

public final class UnsignedByteArray {
    public final byte[] storage;

    public UnsignedByteArray(byte[] storage) {
        this.storage = storage;
    }
}
