/*
 * TypeToken subclass that fixes byte[] as its type argument.
 */
package unnamed;

class ByteArrayTypeToken53 extends com.google.gson.reflect.TypeToken<byte[]> {

}
