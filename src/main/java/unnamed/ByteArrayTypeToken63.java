/*
 * Empty Gson TypeToken subclass that records byte[] as its argument.
 */
package unnamed;

class ByteArrayTypeToken63 extends com.google.gson.reflect.TypeToken<byte[]> {
}
