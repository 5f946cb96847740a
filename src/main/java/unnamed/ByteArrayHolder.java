/*
 * Binds sx6 to byte arrays and adds no members of its own.
 */
package unnamed;

class ByteArrayHolder extends sx6<byte[]> {
}
