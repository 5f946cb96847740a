/*
 * Another subclass that binds GenericTypeRef to byte[] as its type argument.
 */
package unnamed;

class ByteArrayHolder22 extends com.google.gson.reflect.TypeToken<byte[]> {
}
