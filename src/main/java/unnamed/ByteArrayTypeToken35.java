/*
 * Binds TypeToken to byte arrays and adds no members of its own.
 */
package unnamed;

class ByteArrayTypeToken35 extends com.google.gson.reflect.TypeToken<byte[]> {
}
