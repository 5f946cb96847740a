/*
 * Empty subclass that records byte[] as TypeToken's type argument.
 */
package unnamed;

class ByteArrayTypeTokenAlt extends TypeToken<byte[]> {
}
