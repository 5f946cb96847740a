/*
 * Empty TypeToken subclass that records byte[] in its superclass signature.
 */
package unnamed;

class ByteArrayTypeToken51 extends com.google.gson.reflect.TypeToken<byte[]> {

}
