/*
 * Captures the byte[] type as a Gson TypeToken for typed lookups.
 */
package unnamed;

class ByteArrayTypeToken10 extends com.google.gson.reflect.TypeToken<byte[]> {
}
