/*
 * An empty subclass that fixes TypeToken's type argument to byte[].
 */
package unnamed;

class ByteArrayRef extends TypeToken<byte[]> {
}
