/*
 * Empty subclass whose generic superclass records byte[] for Gson's TypeToken.
 */
package unnamed;

class ByteArrayTypeToken28 extends com.google.gson.reflect.TypeToken<byte[]> {
}
