/*
 * Empty TypeToken subclass that fixes its type argument to byte[].
 */
package unnamed;

class ByteArrayType extends com.google.gson.reflect.TypeToken<byte[]> {
}
