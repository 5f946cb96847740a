/*
 * Subclass that fixes byte[] as the type argument of TypeToken.
 */
package unnamed;

class ByteArrayTypeToken37 extends com.google.gson.reflect.TypeToken<byte[]> {
}
