package unnamed;

/**
 * Subclass that fixes the TypeCapture type argument to byte[].
 */
class ByteArrayBucket extends com.google.gson.reflect.TypeToken<byte[]> {
}
