/*
 * Empty subclass that fixes TypeToken's type argument to byte[].
 */
package unnamed;

class ByteArrayTypeToken23 extends com.google.gson.reflect.TypeToken<byte[]> {
}
