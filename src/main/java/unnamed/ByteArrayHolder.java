/*
 * Binds TypeToken to byte arrays and adds no members of its own.
 */
package unnamed;

class ByteArrayHolder extends com.google.gson.reflect.TypeToken<byte[]> {
}
