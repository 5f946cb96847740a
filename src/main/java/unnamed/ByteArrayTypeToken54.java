/*
 * Empty TypeToken subclass for byte[] with a package-private constructor.
 */
package unnamed;

class ByteArrayTypeToken54 extends com.google.gson.reflect.TypeToken<byte[]> {
    ByteArrayTypeToken54() {
    }
}
