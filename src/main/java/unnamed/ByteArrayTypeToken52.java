/*
 * Gson TypeToken subclass that captures the byte[] type argument.
 */
package unnamed;

class ByteArrayTypeToken52 extends com.google.gson.reflect.TypeToken<byte[]> {

}
