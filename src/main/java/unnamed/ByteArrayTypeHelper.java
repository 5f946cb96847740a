/*
 * Fixes the type parameter of TypeToken to byte[] and adds no members of its own.
 */
package unnamed;

class ByteArrayTypeHelper extends com.google.gson.reflect.TypeToken<byte[]> {
}
