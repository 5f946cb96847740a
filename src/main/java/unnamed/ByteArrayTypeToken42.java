/*
 * Gson TypeToken subclass whose generic superclass names byte[].
 */
package unnamed;

class ByteArrayTypeToken42 extends com.google.gson.reflect.TypeToken<byte[]> {
}
