/*
 * Empty TypeHolder subclass that fixes its type argument to byte[].
 */
package unnamed;

class ByteArrayType extends TypeHolder<byte[]> {
}
