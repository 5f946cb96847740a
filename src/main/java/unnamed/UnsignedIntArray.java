/* An array of unsigned int values, kept in a signed int[] (the collection helpers tell it apart from a plain array). */
package unnamed;

public final class UnsignedIntArray {
    public final int[] storage;

    public UnsignedIntArray(int[] storage) {
        this.storage = storage;
    }
}
