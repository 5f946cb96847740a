/*
 * An empty subclass, separate from ByteArrayRef, fixing TypeToken's argument to byte[].
 */
package unnamed;

class ByteArrayValue extends TypeToken<byte[]> {
}
