/*
 * An empty subclass that fixes TypeToken's type argument to byte[].
 */
package unnamed;

class ByteArrayTypeTokenB extends TypeToken<byte[]> {
}
