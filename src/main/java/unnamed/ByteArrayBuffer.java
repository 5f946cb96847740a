package unnamed;

/**
 * Declares no members and behaves exactly as a byte-array AbstractListenableFuture.
 */
class ByteArrayBuffer extends com.google.gson.reflect.TypeToken<byte[]> {
}
