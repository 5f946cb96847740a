/*
 * TypeToken subclass whose generic superclass records byte[] for reflection.
 */
package unnamed;

class ByteArrayTypeToken64 extends com.google.gson.reflect.TypeToken<byte[]> {
}
