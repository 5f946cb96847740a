/*
 * Empty subclass that binds TypeToken's type parameter to byte[] in its generic superclass.
 */
package unnamed;

class ByteArrayTypeToken2 extends TypeToken<byte[]> {
}
