/*
 * Fixes the type parameter of TypeToken to byte[] and adds no members of its own.
 */
package unnamed;

class ByteArrayTypeToken60 extends com.google.gson.reflect.TypeToken<byte[]> {
}
