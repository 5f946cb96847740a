/*
 * Subclass that fixes byte[] as the type argument of GenericTypeRef.
 */
package unnamed;

class ByteArrayHolder3 extends com.google.gson.reflect.TypeToken<byte[]> {
}
