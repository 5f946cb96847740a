/*
 * Gives Gson a type token for byte[], read from the generic superclass.
 */
package unnamed;

class ByteArrayTypeToken8 extends com.google.gson.reflect.TypeToken<byte[]> {
}
