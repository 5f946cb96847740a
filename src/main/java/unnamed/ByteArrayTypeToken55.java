/*
 * Binds Gson's TypeToken to byte[], constructible only within this package.
 */
package unnamed;

class ByteArrayTypeToken55 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken55() {
    }
}
