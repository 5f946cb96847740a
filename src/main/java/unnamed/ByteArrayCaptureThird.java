/*
 * Third TypeToken subclass that captures the generic type byte[] for Gson at runtime.
 */
package unnamed;

class ByteArrayCaptureThird extends com.google.gson.reflect.TypeToken<byte[]> {
}
