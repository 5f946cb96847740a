/*
 * Gson reads byte[] from this empty subclass's generic superclass signature.
 */
package unnamed;

class ByteArrayTypeToken29 extends com.google.gson.reflect.TypeToken<byte[]> {
}
