/*
 * Subclass of TypeToken that fixes its type argument to byte[], nothing more.
 */
package unnamed;

class ByteArrayTypeToken50 extends com.google.gson.reflect.TypeToken<byte[]> {
}
