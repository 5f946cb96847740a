/*
 * Captures the generic type byte[] at runtime through Gson's TypeToken subclassing.
 */
package unnamed;

class ByteArrayCapture extends com.google.gson.reflect.TypeToken<byte[]> {
    public ByteArrayCapture() {
    }
}
