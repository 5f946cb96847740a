/*
 * Gson TypeToken for byte[], with an empty package-private constructor.
 */
package unnamed;

class ByteArrayTypeToken44 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken44() {
    }
}
