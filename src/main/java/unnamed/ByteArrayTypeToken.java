/*
 * Empty subclass that fixes the type argument of TypeToken to byte[].
 */
package unnamed;

class ByteArrayTypeToken extends TypeToken<byte[]> {
}
