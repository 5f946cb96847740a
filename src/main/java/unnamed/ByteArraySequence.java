/*
 * Subclass of TypeCapture that fixes its type argument to byte[], nothing more.
 */
package unnamed;

class ByteArraySequence extends com.google.gson.reflect.TypeToken<byte[]> {
}
