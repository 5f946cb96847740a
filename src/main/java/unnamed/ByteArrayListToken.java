/*
 * Gson type token that captures byte[], so the array type is kept at runtime despite erasure.
 */
package unnamed;

class ByteArrayListToken extends com.google.gson.reflect.TypeToken<byte[]> {
}
