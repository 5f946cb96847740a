/*
 * Another subclass that binds TypeToken to byte[] as its type argument.
 */
package unnamed;

class ByteArrayTypeToken45 extends com.google.gson.reflect.TypeToken<byte[]> {
}
